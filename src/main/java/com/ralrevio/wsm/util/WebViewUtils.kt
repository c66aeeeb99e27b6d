/*
 * Wires a layout WebView to a chrome client and a page client, and enables JavaScript, DOM storage
 * and zoom. Page start, page finish and URL interception are forwarded to a replaceable Listener.
 * The owner should call onPause, onResume and onDestroy from its own lifecycle. Once onDestroy
 * clears the WebView and ProgressBar, loadUrl, onPause and onResume do nothing. mailto: links
 * become an e-mail send intent instead of a page load.
 */
package com.ralrevio.wsm.util

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.MailTo
import android.net.http.SslError
import android.os.Message
import android.view.View
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import android.widget.Toast
import com.ralrevio.common.log.Log

/**
 * Helper to set up & navigate a WebView that is embedded in an Activity.
 *
 * Drop the following into a layout file -
 *
 * <WebView
android:id="@+id/webView"
android:layout_width="match_parent"
android:layout_height="match_parent" />
 *
 */
class WebViewUtils(context: Context, webView: WebView, progressBar: ProgressBar) {

    /**
     * listener starts as a no-op object that intercepts nothing. A newly assigned listener takes
     * effect at the next page event, because the clients read the property each time.
     */
    interface Listener {
        fun onPageStarted()
        fun onPageFinished()

        /**
         * Callback to intercept a URL load
         * @param url
         * @return true to intercept the load false otherwise (the load will continue).
         */
        fun handleUrlLoad(url: String) : Boolean
    }

    private val context : Context
    private var webView: WebView?
    private var progressBar: ProgressBar?
    var listener: Listener = object : Listener {
        override fun onPageStarted() {}
        override fun onPageFinished() {}
        override fun handleUrlLoad(url: String) : Boolean {return false}
    }

    /**
     * onCreateWindow hands a new-window request a fresh WebView that is never attached to any
     * layout, and returns true to accept the request.
     */
    private val webChromeClient: WebChromeClient = object : WebChromeClient() {
        override fun onCreateWindow(view: WebView, dialog: Boolean, userGesture: Boolean,
                                    resultMsg: Message): Boolean {
            val tmpView = WebView(context)
            val transport = resultMsg.obj as WebView.WebViewTransport?
            transport?.webView = tmpView
            resultMsg.sendToTarget()
            return true
        }

        override fun onProgressChanged(view: WebView, progress: Int) {
            // Nothing in this class makes the bar visible again, so once the first load passes 50
            // percent it stays hidden for all later loads.
            if (progress > 50) {
                progressBar.visibility = View.GONE
            }
        }
    }

    private val webViewClient : WebViewClient = object : WebViewClient() {

        override fun onReceivedError(view: WebView, errorCode: Int, description: String, failingUrl: String) {
            Log.e(TAG, "Received error", description)
            val toast = Toast.makeText(context, description, Toast.LENGTH_SHORT)
            toast?.show()
        }

        override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
            listener.onPageStarted()
            Log.i(TAG,"Loading URL", url)
        }

        override fun onPageFinished(view: WebView, url: String) {
            super.onPageFinished(view, url)
            listener.onPageFinished()
            Log.i(TAG,"Loaded URL", url)
        }

        // The base implementation cancels the load, so a page with a certificate error does not
        // continue; only its URL is logged here.
        override fun onReceivedSslError(view: WebView, handler: SslErrorHandler, error: SslError) {
            super.onReceivedSslError(view, handler, error)
            Log.e(TAG,"Received SSL error", error.url)
        }

        override fun onLoadResource(view: WebView, url: String) {
            super.onLoadResource(view, url)
            Log.i(TAG,"Load resource", url)
        }

        // mailto: links are checked before the listener, so a listener never sees them. Returning
        // true stops the WebView from loading the link itself, and false lets it load normally.
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            if (url.startsWith("mailto:")) {
                // Hand mailto links to an e-mail app instead of loading them
                val uri: MailTo = MailTo.parse(url)
                val intent: Intent = Intent(Intent.ACTION_SEND)
                intent.setType("text/plain")
                intent.putExtra(Intent.EXTRA_EMAIL, arrayOf(uri.to))
                intent.putExtra(Intent.EXTRA_SUBJECT, uri.subject)
                intent.putExtra(Intent.EXTRA_CC, uri.cc)
                intent.putExtra(Intent.EXTRA_TEXT, uri.body)
                context.startActivity(intent)
                view.reload()
                return true
            } else if (listener.handleUrlLoad(url)) {
                return true
            } else {
                return false
            }
        }
    }

    init {
        this.context = context
        this.webView = webView
        this.progressBar = progressBar

        webView.webChromeClient = webChromeClient
        webView.webViewClient = webViewClient

        val webSettings = webView.settings
        webSettings.javaScriptEnabled = true
        webSettings.domStorageEnabled = true
        webSettings.loadWithOverviewMode = true
        webSettings.useWideViewPort = true
        webSettings.builtInZoomControls = true
        webSettings.setSupportMultipleWindows(false)

        Log.i(TAG, "Created")
    }

    companion object {
        private const val TAG = "UIWebView"
    }

    fun loadUrl(url: String) {
        Log.i(TAG,"Load", url)
        // The local copy lets the null check smart-cast the mutable field and makes this a no-op
        // after onDestroy. Asking for the page already shown reloads it instead of starting a new
        // load.
        val webView = this.webView
        if (webView != null) {
            if (url == webView.url) {
                webView.reload()
            } else {
                webView.loadUrl(url)
            }
        }
    }

    /**
     * The WebView is detached from its chrome client and destroyed before the fields are cleared.
     * Later lifecycle calls then find null and skip their work.
     */
    fun onDestroy() {
        this.webView?.removeAllViews()
        this.webView?.clearHistory()
        this.webView?.clearCache(true)
        this.webView?.loadUrl("about:blank")
        this.webView?.stopLoading()
        this.webView?.webChromeClient = null
        this.webView?.destroy()
        this.webView = null
        this.progressBar = null
        Log.i(TAG,"Destroyed")
    }

    /**
     * pauseTimers applies to every WebView in the process, not just this one, so each call here
     * needs a matching onResume.
     */
    fun onPause() {
        val webView = this.webView
        if (webView != null) {
            webView.onPause()
            webView.pauseTimers()
            Log.i(TAG,"Paused")
        }
    }

    fun onResume() {
        val webView = this.webView
        if (webView != null) {
            webView.onResume()
            webView.resumeTimers()
            Log.i(TAG,"Resumed")
        }
    }

}
