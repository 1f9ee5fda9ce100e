/*
 * Decides for each navigation whether the WebView loads the URL itself or passes it to another app
 * through an ACTION_VIEW intent.
 */
package webview

import android.content.Intent
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import com.privifen.eyemagnifier.ui.webview.WebViewActivity

/**
 * Web and local pages stay in the app's WebView; any other scheme (tel:, mailto:, an app link)
 * is handed to the system.
 */
class WebPageClient(private val activity: WebViewActivity) : WebViewClient() {
    override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
        val scheme = request.url.scheme
        // Returning false lets the WebView load it; a URL without a scheme has a null scheme and
        // goes to the intent path.
        if (scheme == "http" || scheme == "https" || scheme == "file") return false
        try {
            activity.startActivity(Intent(Intent.ACTION_VIEW, request.url))
        } catch (e: Exception) {
            // 没有可处理的应用则忽略
        }
        // True stops the WebView loading the URL, whether or not an app took it.
        return true
    }
}
