/*
 * Drives the calculator screen by clicking its keys and reading the expression and result views,
 * plus one direct check of tokenize. JUnit builds a new instance per test, so each test starts
 * with a fresh activity.
 */
package com.privifen.eyemagnifier.ui

import com.privifen.eyemagnifier.ui.calculator.CalculatorActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.math.BigDecimal

@RunWith(RobolectricTestRunner::class)
class CalculatorTest {

    private val activity = Robolectric.buildActivity(CalculatorActivity::class.java).setup().get()
    private val b = activity.binding

    /** Presses the keys as written: digits, '.', '%', + - × ÷, '=', 'D' delete, 'C' clear. */
    private fun press(keys: String) {
        val digits = listOf(b.btn0, b.btn1, b.btn2, b.btn3, b.btn4, b.btn5, b.btn6, b.btn7, b.btn8, b.btn9)
        for (k in keys) {
            // Any unlisted character, 'C' among them, presses clear.
            when (k) {
                in '0'..'9' -> digits[k - '0']
                '.' -> b.btnDecimal
                '%' -> b.btnPercent
                '+' -> b.btnAdd
                '-' -> b.btnSubtract
                '×' -> b.btnMultiply
                '÷' -> b.btnDivide
                '=' -> b.btnEquals
                'D' -> b.btnDelete
                else -> b.btnClear
            }.performClick()
        }
    }

    private fun result() = b.tvResult.text.toString()
    private fun expression() = b.tvExpression.text.toString()

    @Test
    fun multiplicationBindsTighterThanAddition() {
        // 3×4 is 12, plus 12 gives 24; strict left-to-right order would give 60.
        press("12+3×4=")
        assertEquals("24", result())
    }

    @Test
    fun divisionByZeroShowsNoResult() {
        press("1÷0=")
        assertEquals("", result())
        assertEquals("1÷0", expression())
    }

    @Test
    fun anOperatorAfterAResultChainsFromIt() {
        press("5÷2=")
        assertEquals("2.5", result())
        press("×2=")
        assertEquals("5", result())
        // A digit after a result starts a new expression instead of extending 5.
        press("7")
        assertEquals("7", expression())
    }

    @Test
    fun operatorsReplaceEachOtherAndDeleteExposesThem() {
        press("5+×")
        assertEquals("5×", expression())
        // Deleting the 3 leaves a trailing operator, so = computes nothing.
        press("3D=")
        assertEquals("5×", expression())
        assertEquals("", result())
        press("C")
        assertEquals("0", expression())
        // An operator on the cleared 0 is ignored.
        press("+")
        assertEquals("0", expression())
    }

    @Test
    fun pointAndPercentWorkOnTheLastNumber() {
        // A point with no digits before it becomes 0., and the repeated point is dropped.
        press("3+..5")
        assertEquals("3+0.5", expression())
        // 50% turns only the last number into 50 / 100 = 0.5.
        press("C12+50%")
        assertEquals("12+0.5", expression())
    }

    @Test
    fun tokenizerReadsSignsAfterOperators() {
        // A minus at the start or right after an operator is read as the number's sign, not as
        // subtraction.
        assertEquals(listOf(BigDecimal("-2"), "×", BigDecimal("-3")), CalculatorActivity.tokenize("-2×-3"))
        assertEquals(listOf(BigDecimal("5"), "-", BigDecimal("-3")), CalculatorActivity.tokenize("5--3"))
    }
}
