/*
 * Shows one page in a WebView under a toolbar. The title and URL come from the open webTitle and
 * webUrl getters, which read the intent extras unless a subclass overrides them. onCreate sets up
 * the toolbar, turns on JavaScript, keeps navigation inside the view and drives the progress bar
 * from load progress. Back walks the page history before leaving the screen.
 */
package com.dornetec.resplash.ui.web

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import by.kirich1409.viewbindingdelegate.CreateMethod
import by.kirich1409.viewbindingdelegate.viewBinding
import com.dornetec.resplash.R
import com.dornetec.resplash.databinding.ActivityWebViewBinding
import com.dornetec.resplash.ui.base.BaseActivity
import com.dornetec.resplash.ui.base.BaseViewModel
import com.dornetec.resplash.util.setupActionBar

/** A web page: extras "extra_web_title" and "extra_web_url". */
open class WebViewActivity : BaseActivity(R.layout.activity_web_view) {

    override val binding: ActivityWebViewBinding by viewBinding(CreateMethod.BIND)
    override val viewModel: BaseViewModel? = null

    protected open val webTitle: String? get() = intent.getStringExtra(EXTRA_WEB_TITLE)
    protected open val webUrl: String? get() = intent.getStringExtra(EXTRA_WEB_URL)

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupActionBar(R.id.toolbar) {
            title = webTitle
            setDisplayHomeAsUpEnabled(true)
        }
        binding.webView.settings.javaScriptEnabled = true
        // With a WebViewClient set, links the page follows load in this view instead of being
        // handed to another app.
        binding.webView.webViewClient = WebViewClient()
        binding.webView.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView, newProgress: Int) {
                // The bar stays visible until progress reaches 100.
                binding.progressBar.visibility = if (newProgress < 100) View.VISIBLE else View.GONE
            }
        }
        // Without a URL nothing is loaded and the view stays blank.
        webUrl?.let { binding.webView.loadUrl(it) }
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        // Pages visited inside the view are popped one at a time; Back finishes the activity only
        // when there is no history left.
        if (binding.webView.canGoBack()) binding.webView.goBack() else super.onBackPressed()
    }

    companion object {
        const val EXTRA_WEB_TITLE = "extra_web_title"
        const val EXTRA_WEB_URL = "extra_web_url"
    }
}
