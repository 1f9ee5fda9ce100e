/*
 * Dispatches clicks on RaldeRiaFragment by kind and reads and changes the fragment's fields
 * directly. The kinds pick an image, toggle or restart reading of the drug names, switch text
 * size, save the current text as an account record, set one of three speech speeds, or take a
 * photo. The speechPaused flag is shared with RaldeRiaProgressAction, which moves to the next
 * entry only while the flag is set.
 */
package lannelix.actions

import android.view.View
import android.widget.Toast
import androidx.core.content.ContextCompat
import app.ralderia.DrugAccountRecord
import app.ralderia.DrugAccountStore
import com.privifen.eyemagnifier.R
import com.privifen.eyemagnifier.ui.ralderia.RaldeRiaFragment
import parser.DrugTextParser

class RaldeRiaClickListener(@JvmField val fragment: RaldeRiaFragment, @JvmField val kind: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        val self = kind
        val ctx = fragment
        when (self) {
            0 -> {
                ctx.openGallery()
            }

            1 -> {
                // With no names, only a hint is shown. Otherwise, if speechPaused is set, speech
                // stops and the flag is cleared. If it is clear, the flag is set and the current
                // entry is spoken.
                if (ctx.drugNames.isEmpty()) {
                    Toast.makeText(ctx.requireContext(), R.string.ralde_ria_empty_hint, Toast.LENGTH_SHORT).show()
                } else {
                    if (ctx.speechPaused) {
                        ctx.ttsManager?.stop()
                        ctx.speechPaused = false
                    } else {
                        ctx.speechPaused = true
                        ctx.speakCurrent()
                    }
                }
            }

            2 -> {
                // Restarts the current entry. Clearing speechPaused means RaldeRiaProgressAction
                // kind 0 will not move past this entry.
                if (ctx.drugNames.isNotEmpty()) {
                    ctx.ttsManager?.stop()
                    ctx.speechPaused = false
                    ctx.speakCurrent()
                }
            }

            3 -> {
                // Here recognitionBusy only chooses between 26 sp and 22 sp text, and the button
                // then offers the other size.
                ctx.recognitionBusy = !ctx.recognitionBusy
                val binding = ctx.binding!!
                binding.tvRecognizedText.setTextSize(if (ctx.recognitionBusy) 26f else 22f)
                binding.btnFontSize.setText(
                    ctx.getString(
                        if (ctx.recognitionBusy) {
                            R.string.ralde_ria_font_normal
                        } else {
                            R.string.ralde_ria_font_large
                        },
                    ),
                )
            }

            4 -> {
                // Blank text saves nothing. Otherwise the parsed name, or a default name, is saved
                // with amount 0.0 and up to 500 characters of the text as its note, at index 0 so
                // the newest record comes first.
                if (!ctx.currentText.isBlank()) {
                    val parsed = DrugTextParser.parse(ctx.currentText)
                    val drugName = parsed.name ?: ctx.getString(R.string.ralde_ria_default_drug_name)
                    val amount = 0.0
                    val record = DrugAccountRecord(
                        name = drugName,
                        amount = amount,
                        timestamp = System.currentTimeMillis(),
                        note = ctx.currentText.take(500),
                    )
                    val records = DrugAccountStore.loadAll().toMutableList()
                    records.add(0, record)
                    DrugAccountStore.saveAll(records)
                    Toast.makeText(ctx.requireContext(), R.string.ralde_ria_saved_to_account, Toast.LENGTH_SHORT).show()
                }
            }

            5 -> {
                ctx.highlightSpeedButton(ctx.binding!!.chipSpeedSlow, 0.8f)
            }

            6 -> {
                ctx.highlightSpeedButton(ctx.binding!!.chipSpeedNormal, 1.0f)
            }

            7 -> {
                ctx.highlightSpeedButton(ctx.binding!!.chipSpeedFast, 1.2f)
            }

            else -> {
                // Without camera permission, the permission request is launched instead of the
                // camera.
                if (ContextCompat.checkSelfPermission(ctx.requireContext(), android.Manifest.permission.CAMERA) == android.content.pm.PackageManager.PERMISSION_GRANTED) {
                    ctx.takePictureLauncher.launch(null)
                } else {
                    ctx.cameraPermissionLauncher.launch(android.Manifest.permission.CAMERA)
                }
            }
        }
    }
}
