/*
 * A click listener that runs its callback only for kind 1; other kinds ignore clicks.
 */
package m1

import android.view.View
import callbacks.Callback

/**
 * kind 1 runs the callback when the view is clicked.
 */
class ClickHandler(private val kind: Int, private val callback: Callback) : View.OnClickListener {
    override fun onClick(v: View) {
        if (kind == 1) callback.invoke()
    }
}
