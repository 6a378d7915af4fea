/*
 * Shows a web page full screen on top of BaseWebViewActivity. It hides the toolbar views and the
 * progress indicator after the base onCreate has run. Back presses walk back through the WebView
 * history first, and every page start reports its URL through updateCurrentUrl.
 */
package via.rider.activities

import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient

import bubble.dan.R

class WebFullScreenActivity : BaseWebViewActivity() {
    override fun onBackPressed() {
        // While the WebView has history, the back press is consumed here; only on the first page
        // does the default activity back handling run.
        if (canGoBackInWebView()) {
            getWebView().goBack()
        } else {
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        hideToolbars()
        setProgressVisible(false)
    }

    override fun createWebViewClient() = object: WebViewClient() {
        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
            updateCurrentUrl(url)
        }
    }

    fun hideToolbars() {
        findViewById<View>(toolbarId).visibility = View.GONE
        findViewById<View>(R.id.toolbar_shade).visibility = View.GONE
    }

    override fun hasToolbar(): Boolean = true
    override fun isFullScreen(): Boolean = true
    override fun canHandleWebViewBack(): Boolean = false
    override fun isJavascriptEnabled(): Boolean = true
}
