/*
 * Handles the web screen's toolbar clicks: kind 0 hands off to the activity's back handling, and
 * any other kind opens the activity's url in an outside app.
 */
package webview

import android.content.Intent
import android.net.Uri
import android.view.View
import com.privifen.eyemagnifier.ui.webview.WebViewActivity

/**
 * kind 0 goes back (through the page history first); 1 opens the page in the browser.
 */
class WebActionClickListener(private val activity: WebViewActivity, private val kind: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        if (kind == 0) {
            activity.onBackPressed()
        } else {
            // With no url the click does nothing, and a missing viewer app is swallowed below.
            val url = activity.url ?: return
            try {
                activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
            } catch (e: Exception) {
                // 没有浏览器则忽略
            }
        }
    }
}
