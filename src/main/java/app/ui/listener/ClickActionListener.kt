/*
 * Handles two unrelated clicks chosen by the type code: a calculator digit key and the save button
 * of a drug-account dialog. Digits edit the CalculatorActivity expression and flags that the other
 * calculator keys also use. The dialog path reads the binding's fields, validates them, prepends a
 * new DrugAccountRecord to the store and refreshes the LifeAccountFragment. target, extra and view
 * are untyped and cast per branch, so the caller must pass objects that match the type.
 */
package app.ui.listener

import android.app.Dialog
import android.view.HapticFeedbackConstants
import android.view.KeyEvent
import android.view.View
import android.widget.Button
import android.widget.Toast
import com.privifen.eyemagnifier.R
import com.privifen.eyemagnifier.databinding.DialogAddRaldeRiaBinding
import com.privifen.eyemagnifier.ui.calculator.CalculatorActivity
import com.privifen.eyemagnifier.ui.lifeaccount.LifeAccountFragment
import app.ralderia.DrugAccountRecord
import app.ralderia.DrugAccountStore
import java.util.Calendar

/**
 * For digits target is the activity, extra the digit text and view the button; otherwise target is
 * the dialog binding, extra the fragment and view the dialog.
 */
class ClickActionListener(
    val target: Any,
    val extra: Any,
    val view: KeyEvent.Callback,
    val type: Int
) : View.OnClickListener {

    override fun onClick(v: View) {
        when (type) {
            ACTION_CALCULATOR_DIGIT -> {
                val activity = target as CalculatorActivity
                val sourceButton = view as Button
                sourceButton.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY)
                // A digit after a result or clear starts a fresh expression instead of extending
                // the result.
                if (activity.freshInput) {
                    activity.expression = StringBuilder()
                    activity.freshInput = false
                }
                // Input stops at 32 characters; further keys are silently ignored.
                if (activity.expression.length >= 32) return
                val digit = extra as String
                // A lone "0" is replaced by the digit so numbers gain no leading zero, while "."
                // is appended to give "0.".
                if (activity.expression.toString() == "0" && digit != ".") {
                    activity.expression = StringBuilder(digit)
                } else {
                    activity.expression.append(digit)
                }
                activity.replaceLastChar = false
                activity.updateDisplay()
            }

            else -> {
                val binding = target as DialogAddRaldeRiaBinding
                val name = binding.etName.text.toString().trim()
                val amountText = binding.etAmount.text.toString().trim()
                val note = binding.etNote.text.toString().trim()
                val category = binding.etCategory.text.toString().trim().ifEmpty { "药品" }
                val dailyDosesText = binding.etDate.text.toString().trim()
                val fragment = extra as LifeAccountFragment
                // The date is typed as yyyyMMdd and taken at 23:59:59 of that day; anything else gives 0
                var dailyDoses = 0L
                if (dailyDosesText.isNotEmpty()) {
                    // Separators are dropped before the length check, so any input with exactly
                    // eight digits is accepted whatever its punctuation.
                    val digits = dailyDosesText.filter { it.isDigit() }
                    if (digits.length == 8) {
                        val year = digits.substring(0, 4).toIntOrNull()
                        val month = digits.substring(4, 6).toIntOrNull()
                        val day = digits.substring(6, 8).toIntOrNull()
                        if (year != null && month != null && day != null) {
                            val calendar = Calendar.getInstance()
                            // Calendar months are zero-based, hence month - 1; a lenient calendar
                            // rolls out-of-range months or days over instead of failing.
                            calendar.set(year, month - 1, day, 23, 59, 59)
                            dailyDoses = calendar.timeInMillis
                        }
                    }
                }
                // The date is parsed first, but nothing is saved until name and amount pass.
                if (name.isEmpty()) {
                    binding.etName.error = fragment.getString(R.string.life_account_error_drug_name)
                    return
                }
                if (amountText.isEmpty()) {
                    binding.etAmount.error = fragment.getString(R.string.life_account_error_amount)
                    return
                }
                val amount = amountText.toDoubleOrNull()
                // Zero, negative and unparsable amounts are rejected with an inline error.
                if (amount == null || amount <= 0) {
                    binding.etAmount.error = "请输入有效金额"
                    return
                }
                val record = DrugAccountRecord(
                    name = name,
                    amount = amount,
                    timestamp = System.currentTimeMillis(),
                    note = note,
                    category = category,
                    expiryMillis = dailyDoses
                )
                // The whole list is loaded, the record inserted at index 0 so the newest comes
                // first, and the full list saved back.
                val records = DrugAccountStore.loadAll().toMutableList()
                records.add(0, record)
                DrugAccountStore.saveAll(records)
                (view as Dialog).dismiss()
                // The refresh is called only after saveAll has stored the new record.
                fragment.refreshSummary()
                Toast.makeText(fragment.requireContext(), "添加成功", Toast.LENGTH_SHORT).show()
            }
        }
    }

    companion object {
        const val ACTION_CALCULATOR_DIGIT = 0
    }
}
