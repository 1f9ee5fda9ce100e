/*
 * Fills the screen's title view from the titles the WebView reports.
 */
package webview

import android.webkit.WebChromeClient
import android.webkit.WebView
import com.privifen.eyemagnifier.ui.webview.WebViewActivity

/**
 * Without a title in the intent, the page's own title is shown.
 */
class WebChromeClientImpl(private val activity: WebViewActivity) : WebChromeClient() {
    override fun onReceivedTitle(view: WebView, title: String?) {
        // Checked on every callback because pages can report titles more than once; a null title
        // empties the view.
        if (activity.intent.getStringExtra("extra_title").isNullOrEmpty()) {
            activity.binding.tvTitle.text = title
        }
    }
}
