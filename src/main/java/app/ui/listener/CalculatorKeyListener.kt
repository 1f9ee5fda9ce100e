/*
 * Turns calculator button presses into edits of the CalculatorActivity's shared state: the
 * expression buffer, lastResult, and the freshInput and replaceLastChar flags. One listener is
 * built per button with an action code, and onClick switches on that code to clear, evaluate, edit
 * the trailing number, or hand operator keys to appendInput. Evaluation tokenizes the expression
 * and applies × and ÷ before + and -. It then writes the formatted result back as the new
 * expression, so later keys continue from it.
 */
package app.ui.listener

import android.view.HapticFeedbackConstants
import android.view.View
import com.privifen.eyemagnifier.ui.calculator.CalculatorActivity
import java.math.BigDecimal
import java.math.RoundingMode

/**
 * The action is fixed when the listener is built; any code not listed in the companion, including
 * unknown ones, falls through to the division key.
 */
class CalculatorKeyListener(val activity: CalculatorActivity, val action: Int) : View.OnClickListener {

    override fun onClick(view: View) {
        when (action) {
            ACTION_BACK -> activity.onBackPressedDispatcher.onBackPressed()
            ACTION_CLEAR -> {
                view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY)
                // All state fields are reset together, so the next digit neither extends the old
                // expression nor reuses the last result.
                activity.expression = StringBuilder()
                activity.lastResult = null
                activity.freshInput = true
                activity.replaceLastChar = false
                activity.binding.tvExpression.text = ""
                activity.binding.tvResult.text = "0"
            }

            ACTION_CALCULATE -> {
                view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY)
                if (activity.expression.isEmpty()) return
                // Trailing operators are dropped before evaluation, so "5+×" is evaluated as "5";
                // an expression made only of operators empties out and the key does nothing.
                while (activity.expression.isNotEmpty() && CalculatorActivity.isOperator(activity.expression.last())) {
                    activity.expression.deleteCharAt(activity.expression.length - 1)
                }
                if (activity.expression.isEmpty()) return
                val value: BigDecimal? = try {
                    run evaluate@{
                        val tokens = CalculatorActivity.tokenize(activity.expression.toString())
                        if (tokens.isEmpty()) return@evaluate null
                        // First pass resolves × and ÷, second pass applies + and - from left to right
                        val terms = ArrayList<Any>()
                        var index = 0
                        while (index < tokens.size) {
                            val token = tokens[index]
                            if (token != "×" && token != "÷") {
                                terms.add(token)
                                index++
                                continue
                            }
                            // For 2+3×4 the tokens are 2,+,3,×,4: the × pops the 3 already in
                            // terms, multiplies it by 4 and stores 12, so the second pass sees
                            // 2,+,12 and gives 14; a leading × or ÷ finds terms empty and throws,
                            // which the catch turns into the error display.
                            val left = terms.removeAt(terms.size - 1) as BigDecimal
                            // The right operand is read straight from tokens and skipped by index
                            // += 2, so a chain like 2×3÷4 keeps folding into the last term.
                            val right = tokens.getOrNull(index + 1) as? BigDecimal ?: return@evaluate null
                            val combined = if (token == "×") {
                                left.multiply(right)
                            } else {
                                if (right.signum() == 0) return@evaluate null
                                // Division keeps ten decimal places with HALF_UP, so 1÷3 gives
                                // 0.3333333333 before formatting.
                                left.divide(right, 10, RoundingMode.HALF_UP)
                            }
                            terms.add(combined)
                            index += 2
                        }
                        // Starting at zero with a pending "+" lets the first number be added
                        // without a special case.
                        var result = BigDecimal(0)
                        var operator = "+"
                        for (term in terms) {
                            if (term is BigDecimal) {
                                result = when (operator) {
                                    "+" -> result.add(term)
                                    "-" -> result.subtract(term)
                                    else -> return@evaluate null
                                }
                                continue
                            }
                            if (term != "+" && term != "-") return@evaluate null
                            operator = term as String
                        }
                        result
                    }
                } catch (e: Exception) {
                    null
                }
                if (value == null) {
                    // On failure the expression and flags stay as they were, so editing can
                    // continue.
                    activity.binding.tvResult.text = "错误"
                    return
                }
                activity.binding.tvExpression.text = "${activity.expression} ="
                activity.binding.tvResult.text = CalculatorActivity.formatDecimal(value)
                activity.lastResult = value
                // The result replaces the expression and freshInput is set, so an operator
                // continues from the result while a digit key starts over.
                activity.expression = StringBuilder(CalculatorActivity.formatDecimal(value))
                activity.freshInput = true
                activity.replaceLastChar = false
            }

            ACTION_DECIMAL -> {
                view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY)
                // After a result or clear the point starts a new number from "0", producing "0."
                // instead of extending the old result.
                if (activity.freshInput) {
                    activity.expression = StringBuilder("0")
                    activity.freshInput = false
                }
                val current = activity.currentNumber()
                // A second point in the number being typed is ignored.
                if (current.contains(".")) return
                activity.expression.append(if (activity.expression.isEmpty() || activity.replaceLastChar) "0." else ".")
                activity.replaceLastChar = false
                activity.updateDisplay()
            }

            ACTION_TOGGLE_SIGN -> {
                view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY)
                // Sign toggling is refused right after a result or clear.
                if (activity.expression.isEmpty() || activity.freshInput) return
                val current = activity.currentNumber()
                if (current.isEmpty()) return
                // currentNumber() is used as the tail of expression: with "5+3" and current "3",
                // start is 2 and the tail becomes "-3", giving "5+-3"; toggling again strips the
                // minus.
                val start = activity.expression.length - current.length
                val replacement = if (current.startsWith("-")) current.substring(1) else "-$current"
                activity.expression.replace(start, activity.expression.length, replacement)
                activity.updateDisplay()
            }

            ACTION_PERCENT -> {
                view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY)
                if (activity.expression.isEmpty()) return
                val current = activity.currentNumber()
                if (current.isEmpty()) return
                val start = activity.expression.length - current.length
                // A tail that does not parse, such as a lone "-", leaves the expression untouched.
                val number = current.toBigDecimalOrNull()
                if (number == null) return
                // 50 becomes 0.5000000000, which goes through formatDecimal before it replaces the
                // typed number.
                val result = number.divide(BigDecimal(100), 10, RoundingMode.HALF_UP)
                activity.expression.replace(start, activity.expression.length, CalculatorActivity.formatDecimal(result))
                activity.updateDisplay()
            }

            ACTION_PLUS -> activity.appendInput("+", view)
            ACTION_MINUS -> activity.appendInput("-", view)
            ACTION_MULTIPLY -> activity.appendInput("×", view)
            else -> activity.appendInput("÷", view)
        }
    }

    companion object {
        /**
         * The divide key has no constant and is reached only through the else branch.
         */
        const val ACTION_BACK = 0
        const val ACTION_CLEAR = 3
        const val ACTION_CALCULATE = 1
        const val ACTION_DECIMAL = 2
        const val ACTION_TOGGLE_SIGN = 4
        const val ACTION_PERCENT = 5
        const val ACTION_PLUS = 6
        const val ACTION_MINUS = 7
        const val ACTION_MULTIPLY = 8
    }
}
