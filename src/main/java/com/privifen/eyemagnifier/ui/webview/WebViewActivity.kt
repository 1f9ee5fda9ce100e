/*
 * Shows a web page inside the app: onCreate reads the page address and title from the launching
 * intent, configures the WebView and its clients, then loads the address. Back presses walk the
 * page history before closing the screen, and onDestroy stops and destroys the WebView.
 */
package com.privifen.eyemagnifier.ui.webview

import android.os.Bundle
import android.webkit.WebSettings
import androidx.appcompat.app.AppCompatActivity
import com.privifen.eyemagnifier.databinding.ActivityWebviewBinding
import webview.WebActionClickListener
import webview.WebChromeClientImpl
import webview.WebPageClient

/**
 * WebView 页面：标题由启动 Intent 的 extra_title 传入并显示，
 * URL 由 extra_url 传入并加载。
 */
class WebViewActivity : AppCompatActivity() {

    lateinit var binding: ActivityWebviewBinding
    var url: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityWebviewBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Null when the intent has no such extra; in that case the null check at the end of
        // onCreate means no page is loaded.
        url = intent.getStringExtra("extra_url")
        binding.tvTitle.text = intent.getStringExtra("extra_title")

        binding.btnBack.setOnClickListener(WebActionClickListener(this, 0))

        binding.web.settings.apply {
            javaScriptEnabled = true
            domStorageEnabled = true
            loadWithOverviewMode = true
            useWideViewPort = true
            builtInZoomControls = false
            displayZoomControls = false
            cacheMode = WebSettings.LOAD_DEFAULT
            // Compatibility mode lets the WebView decide which insecure subresources a secure page
            // may still load.
            mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        }

        binding.web.webViewClient = WebPageClient(this)
        binding.web.webChromeClient = WebChromeClientImpl(this)
        binding.btnOpenInBrowser.setOnClickListener(WebActionClickListener(this, 1))
        // Loading happens only after both clients are attached, so they see this first navigation.
        url?.let { binding.web.loadUrl(it) }
    }

    override fun onBackPressed() {
        // Back goes to the previous page while the WebView has history, and closes the screen only
        // on the first page.
        if (binding.web.canGoBack()) {
            binding.web.goBack()
        } else {
            super.onBackPressed()
        }
    }

    override fun onDestroy() {
        // The WebView is stopped, emptied and destroyed before super.onDestroy runs.
        binding.web.apply {
            stopLoading()
            clearHistory()
            removeAllViews()
            destroy()
        }
        super.onDestroy()
    }


    companion object {
        const val DEFAULT_FLAG = 0

    }
}
