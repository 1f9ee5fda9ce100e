/*
 * Runs a four-function calculator screen that builds an infix expression string from button taps
 * and evaluates it with BigDecimal when equals is pressed. Four mutable fields carry the state
 * between taps: the expression text, the last result, whether the next digit starts over, and
 * whether the text ends in an operator. Operators go through appendInput, which swaps a trailing
 * operator instead of stacking a second one. Equals tokenizes the text, folds × and ÷ first and
 * then + and −, and writes the result under the expression, which stays as typed.
 */
package com.privifen.eyemagnifier.ui.calculator

import android.os.Bundle
import android.view.HapticFeedbackConstants
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.privifen.eyemagnifier.databinding.ActivityCalculatorBinding
import java.math.BigDecimal
import java.math.BigInteger
import java.math.MathContext

class CalculatorActivity : AppCompatActivity() {
    lateinit var binding: ActivityCalculatorBinding

    /**
     * Holds digits, '.', '+', '-', and the × and ÷ characters exactly as shown on screen.
     */
    var expression = StringBuilder()

    /**
     * Set only by a successful equals and cleared only by clear; an operator tapped straight after
     * equals continues from this value.
     */
    var lastResult: BigDecimal? = null

    /**
     * True at start, after equals and after clear: the next digit or decimal point discards the
     * expression and begins a new one.
     */
    var freshInput = true

    /**
     * True when the text ends in an operator added by appendInput. A further operator then
     * replaces it and equals is ignored. Digits reset it; delete recomputes it.
     */
    var replaceLastChar = false

    /**
     * Walks back from the end until an operator or '(' and returns the trailing number, e.g.
     * "12+3.5" gives "3.5". It returns "" when the text is empty or ends in an operator.
     */
    fun currentNumber(): String {
        if (expression.isEmpty()) return ""
        val sb = StringBuilder()
        var i = expression.length - 1
        while (i >= 0) {
            val ch = expression[i]
            if (isOperator(ch) || ch == '(') break
            sb.insert(0, ch)
            i--
        }
        return sb.toString()
    }

    fun appendInput(value: String, view: View) {
        view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY)
        // An operator cannot open an empty expression unless there is a previous result to
        // continue from.
        if (expression.isEmpty() && lastResult == null) return

        if (replaceLastChar) {
            // Swaps the trailing operator, e.g. "3+" then × gives "3×".
            expression.deleteCharAt(expression.length - 1)
            expression.append(value)
        } else if (freshInput && lastResult != null) {
            // Continues from the shown result, e.g. a result of 2.50 followed by + gives "2.5+".
            expression = StringBuilder(formatDecimal(lastResult!!))
            expression.append(value)
            freshInput = false
        } else {
            expression.append(value)
        }

        replaceLastChar = true
        updateDisplay()
    }

    fun updateDisplay() {
        // Clears any shown result so that it does not sit next to an edited expression. An empty
        // expression is displayed as "0".
        binding.tvResult.text = ""
        binding.tvExpression.text = if (expression.isEmpty()) "0" else expression.toString()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityCalculatorBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.ivBack.setOnClickListener { finish() }

        mapOf(
            binding.btn0 to "0",
            binding.btn1 to "1",
            binding.btn2 to "2",
            binding.btn3 to "3",
            binding.btn4 to "4",
            binding.btn5 to "5",
            binding.btn6 to "6",
            binding.btn7 to "7",
            binding.btn8 to "8",
            binding.btn9 to "9",
        ).forEach { (view, value) ->
            view.setOnClickListener {
                view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY)
                // A digit after a shown result starts a new expression
                if (freshInput) {
                    expression = StringBuilder()
                    freshInput = false
                }
                expression.append(value)
                // The text now ends in a digit, so the next operator is appended rather than
                // replacing.
                replaceLastChar = false
                updateDisplay()
            }
        }

        binding.btnDecimal.setOnClickListener {
            it.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY)
            if (freshInput) {
                expression = StringBuilder()
                freshInput = false
            }
            // Allows one point per number. An empty number gets a leading zero, e.g. "5+" becomes
            // "5+0.".
            val number = currentNumber()
            if (number.contains('.')) return@setOnClickListener
            expression.append(if (number.isEmpty()) "0." else ".")
            replaceLastChar = false
            updateDisplay()
        }
        binding.btnPercent.setOnClickListener {
            it.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY)
            val number = currentNumber()
            if (number.isEmpty()) return@setOnClickListener
            // Cuts the trailing number off and puts it back divided by 100, e.g. "12+8" becomes
            // "12+0.08".
            expression.setLength(expression.length - number.length)
            expression.append(formatDecimal(BigDecimal(number).movePointLeft(2)))
            updateDisplay()
        }
        binding.btnDivide.setOnClickListener { appendInput("\u00f7", it) }
        binding.btnEquals.setOnClickListener {
            it.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY)
            // Nothing to evaluate while the expression is empty or ends with an operator
            if (expression.isEmpty() || replaceLastChar) return@setOnClickListener
            // A null result means division by zero; nothing is shown and the state stays as it
            // was.
            val result = findCalculationResult() ?: return@setOnClickListener
            lastResult = result
            freshInput = true
            binding.tvResult.text = formatDecimal(result)
        }
        binding.btnClear.setOnClickListener {
            it.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY)
            expression = StringBuilder()
            lastResult = null
            freshInput = true
            replaceLastChar = false
            updateDisplay()
        }
        binding.btnDelete.setOnClickListener {
            it.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY)
            if (expression.isEmpty()) return@setOnClickListener
            expression.deleteCharAt(expression.length - 1)
            // Recomputes the flag from the new last character, e.g. deleting from "3+4" leaves
            // "3+" and sets it to true.
            replaceLastChar = expression.isNotEmpty() && isOperator(expression[expression.length - 1])
            updateDisplay()
        }
        binding.btnAdd.setOnClickListener { appendInput("+", it) }
        binding.btnSubtract.setOnClickListener { appendInput("-", it) }
        binding.btnMultiply.setOnClickListener { appendInput("\u00d7", it) }
    }

    /**
     * Evaluates in two passes. The first pass collapses each run of × and ÷ into a single number;
     * the second folds + and − from left to right. Example: "2+3×4÷2" gives tokens
     * [2,+,3,×,4,÷,2], then [2,+,6], then 8. Only a division by zero returns null.
     */
    private fun findCalculationResult(): BigDecimal? {
        if (expression.isEmpty()) return BigDecimal.ZERO
        val tokens = tokenize(expression.toString())
        if (tokens.isEmpty()) return BigDecimal.ZERO

        val intermediate = ArrayList<Any>()

        var i = 0
        while (i < tokens.size) {
            val tok = tokens[i]
            when {
                tok is BigDecimal -> {
                    intermediate.add(tok)
                    i++
                }
                tok is String && (tok == "\u00d7" || tok == "\u00f7") -> {
                    // Process consecutive multiplication and division left to right
                    var result = intermediate.removeAt(intermediate.size - 1) as BigDecimal
                    while (i < tokens.size && tokens[i] is String &&
                            (tokens[i] as String == "\u00d7" ||
                                    tokens[i] as String == "\u00f7")
                    ) {
                        val op = tokens[i] as String
                        val rhs = (tokens[i + 1] as BigDecimal)
                        if (op == "\u00d7") {
                            result = result.multiply(rhs)
                        } else {
                            // compareTo is used so that zeros with any scale, such as 0.00, count
                            // as zero; BigDecimal.equals would also compare the scale.
                            if (rhs.compareTo(BigDecimal.ZERO) == 0) {
                                return null
                            }
                            // DECIMAL64 keeps 16 significant digits, so 1÷3 gives
                            // 0.3333333333333333.
                            result = result.divide(rhs, MathContext.DECIMAL64)
                        }
                        i += 2
                    }
                    intermediate.add(result)
                }
                else -> {
                    intermediate.add(tok)
                    i++
                }
            }
        }

        // Process addition and subtraction left to right
        var result = intermediate[0] as BigDecimal
        // At this point intermediate holds number, "+" or "-", number, and so on; each step
        // consumes one operator and its right operand.
        i = 1
        while (i < intermediate.size) {
            val op = intermediate[i] as String
            val rhs = intermediate[i + 1] as BigDecimal
            result = if (op == "+") {
                result.add(rhs)
            } else {
                result.subtract(rhs)
            }
            i += 2
        }
        return result
    }

    companion object {

        /**
         * '~' and '(' are not operators here, so they stay part of a number.
         */
        fun isOperator(c: Char): Boolean =
                c == '+' ||
                        c == '-' ||
                        c == '\u00d7' ||
                        c == '\u00f7'

        /**
         * The first pass marks a sign minus as '~' so the split does not treat it as subtraction.
         * The second pass splits on operators into BigDecimal and String tokens. Example: "-3+2"
         * becomes "~3+2" and then [-3,"+",2].
         */
        fun tokenize(expr: String): ArrayList<Any> {
            val tokens = ArrayList<Any>()
            val sb = StringBuilder()

            // A minus at the start or after an operator is a sign, marked as '~'
            var unary = true
            val mapped = java.lang.StringBuilder()
            for (c in expr) {
                if (c == '-' && unary) {
                    mapped.append('~')
                } else {
                    mapped.append(c)
                }
                // The flag starts true, so a leading minus is a sign. It stays true right after
                // any operator and becomes false after any other character.
                unary = isOperator(c)
            }

            for (i in 0 until mapped.length) {
                val c = mapped[i]
                if (isOperator(c)) {
                    if (sb.isNotEmpty()) {
                        val tempStr = sb.toString()
                        // A sign with no digits after it becomes zero instead of failing to parse.
                        tokens.add(if (tempStr == "-") BigDecimal.ZERO else BigDecimal(tempStr))
                        sb.setLength(0)
                    }
                    tokens.add(c.toString())
                } else {
                    if (c == '~') {
                        sb.append('-')
                    } else {
                        sb.append(c)
                    }
                }
            }
            // Flushes the final number, which no operator follows.
            if (sb.isNotEmpty()) {
                val tempStr = sb.toString()
                tokens.add(if (tempStr == "-") BigDecimal.ZERO else BigDecimal(tempStr))
            }
            return tokens
        }

        fun formatDecimal(value: BigDecimal): String {
            val normalized =
                    if (value.signum() == 0) BigDecimal(BigInteger.ZERO, 0)
                    else value.stripTrailingZeros()

            // stripTrailingZeros can leave a negative scale (1200 becomes 1.2E+3). setScale(0)
            // brings the value back to 1200, and toPlainString avoids exponent notation.
            val scaled = if (normalized.scale() < 0) normalized.setScale(0) else normalized
            return scaled.toPlainString()
        }
    }
}
