/*
 * Mirrors the edited text into the activity's ledText and its tvLedText view, but only for an
 * instance built with kind 2; other kinds ignore every callback.
 */
package textwatcher

import android.text.Editable
import android.text.TextWatcher
import com.privifen.eyemagnifier.ui.lannera.LanneRaActivity

/**
 * Puts the typed text on the sign. kind 2 acts after the text changes, as the activity's own
 * watcher does.
 */
class LedInputTextWatcher(private val activity: LanneRaActivity, private val kind: Int) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable?) {
        if (kind != 2) return
        // A null Editable is stored as the empty string, so ledText never becomes null.
        activity.ledText = s?.toString().orEmpty()
        activity.tvLedText.text = activity.ledText
    }
}
