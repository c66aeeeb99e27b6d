/*
 * Shows a web page in a WebView. launch packs a URL and optional title into an Intent, and
 * onCreate reads them back, finishing if the URL is missing. It then sets the toolbar and hands
 * the WebView and progress bar to WebViewUtils, whose listener keeps the back and forward menu
 * items enabled only when the WebView history allows that move. Pause, resume and destroy are
 * forwarded to WebViewUtils, and the back key walks the WebView history before closing. Entry
 * slides in from the right, and the overridden navigation direction makes the exit a horizontal
 * slide too.
 */
package com.ralrevio.wsm.ui

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Menu
import android.view.MenuItem
import com.ralrevio.common.log.Log
import com.ralrevio.wsm.R
import com.ralrevio.wsm.databinding.BrowserActivityBinding
import com.ralrevio.wsm.util.WebViewUtils

class BrowserActivity : BaseActivity() {

    private lateinit var binding: BrowserActivityBinding

    /**
     * This is created in onCreate only on the branch where the intent carries a URL.
     */
    private lateinit var webViewUtils: WebViewUtils

    /**
     * These stay null until onCreateOptionsMenu runs, so arrow updates before then are skipped by
     * the safe calls.
     */
    private var menuItemBack: MenuItem? = null

    private var menuItemForward: MenuItem? = null

    /**
     * A new Handler is assigned on each page start; onDestroy clears pending callbacks on
     * whichever one is current.
     */
    private var updateBrowserArrowsHandler: Handler? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = BrowserActivityBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.baToolbar.initializeToolbar(this, true)

        val url = intent.getStringExtra(BROWSER_URL_KEY)

        // Without a URL there is nothing to load, so the activity logs the problem and closes.
        if (url == null) {
            Log.e(TAG, "onCreate URL is null")
            finish()
        } else {
            val title = intent.getStringExtra(BROWSER_TITLE)
            // When no title extra was passed, overrideTitle is not called and the toolbar keeps
            // what initializeToolbar set.
            if (title != null) {
                binding.baToolbar.overrideTitle(this, title)
            }

            webViewUtils = WebViewUtils(this,
                binding.baWebview,
                binding.baProgressbar)
            webViewUtils.listener = webViewListener
            webViewUtils.loadUrl(url)
        }
    }

    override fun onPause() {
        super.onPause()
        webViewUtils.onPause()
    }

    override fun onResume() {
        super.onResume()
        webViewUtils.onResume()
    }

    override fun onDestroy() {
        // Pending delayed arrow refreshes are dropped before WebViewUtils is torn down, so none
        // runs against a destroyed activity.
        updateBrowserArrowsHandler?.removeCallbacksAndMessages(null)
        webViewUtils.onDestroy()
        super.onDestroy()
    }

    override fun TAG(): String = TAG

    private fun goBack() {
        if (binding.baWebview.canGoBack()) {
            binding.baWebview.goBack()
        }
    }

    private fun goForward() {
        if (binding.baWebview.canGoForward()) {
            binding.baWebview.goForward()
        }
    }

    private fun updateBrowserBackForwardButtons() {
        // Each arrow is enabled exactly when the WebView can move that way; e.g. on the first page
        // loaded, back is disabled and forward too until the user has gone back once.
        menuItemBack?.setEnabled(binding.baWebview.canGoBack())
        menuItemForward?.setEnabled(binding.baWebview.canGoForward())
    }

    private val webViewListener: WebViewUtils.Listener =
        object : WebViewUtils.Listener {
            override fun handleUrlLoad(url: String): Boolean = false

            override fun onPageStarted() {
                updateBrowserBackForwardButtons()

                updateBrowserArrowsHandler = Handler(Looper.getMainLooper())

                // Refresh the arrows again once the navigation history has settled
                updateBrowserArrowsHandler?.postDelayed(
                    {
                        updateBrowserBackForwardButtons()
                    },
                    BROWSER_ARROW_UPDATE_DELAY,
                )
            }

            override fun onPageFinished() {
                // Refreshing again when loading ends covers pages that finish before the delayed
                // refresh fires.
                updateBrowserBackForwardButtons()
            }
        }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.browser_activity_menu, menu)

        menuItemBack = menu.findItem(R.id.action_browser_back)
        menuItemForward = menu.findItem(R.id.action_browser_forward)

        // Returning true is what makes the inflated menu show.
        return true
    }

    @SuppressLint("MissingSuperCall")
    override fun onBackPressed() {
        // The back key steps back through page history first; only with no history left does it
        // fall through to the normal activity back handling.
        if (binding.baWebview.canGoBack()) {
            binding.baWebview.goBack()
        } else {
            super.onBackPressed()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val wasHandled: Boolean
        val id = item.itemId

        when (id) {
            R.id.action_browser_back -> {
                goBack()
                wasHandled = true
            }

            R.id.action_browser_forward -> {
                goForward()
                wasHandled = true
            }

            // The toolbar's home arrow closes the whole browser rather than stepping back in
            // history.
            android.R.id.home -> {
                finish()
                wasHandled = true
            }

            else -> wasHandled = super.onOptionsItemSelected(item)
        }

        return wasHandled
    }

    /**
     * Selects the horizontal slide in BaseActivity.finish, instead of the top-to-bottom default.
     */
    override fun getNavigationDirection(): Int = BaseActivity.NAV_DIRECTION_LEFT_RIGHT

    companion object {
        private const val TAG = "BrowserActivity"

        /**
         * launch writes and onCreate reads these extras, so both sides must use the same
         * constants.
         */
        private const val BROWSER_URL_KEY = "com.ralrevio.support.ui.utils.web.browser_url_key"

        private const val BROWSER_TITLE = "com.ralrevio.support.ui.utils.web.title"

        /**
         * This is the delay in milliseconds before the second arrow refresh after a page starts
         * loading.
         */
        private const val BROWSER_ARROW_UPDATE_DELAY = 3000L

        fun launch(activity: Activity, url: String) {
            launch(activity, url, null)
        }

        fun launch(activity: Activity?, url: String, title: String?) {
            // With a null activity, launch does nothing.
            activity ?: return
            val intent = Intent(activity, BrowserActivity::class.java)
            intent.putExtra(BROWSER_URL_KEY, url)
            // A null title is stored as such, and onCreate then leaves the toolbar title
            // unchanged.
            intent.putExtra(BROWSER_TITLE, title)

            activity?.startActivity(intent)
            // The new screen slides in from the right while the caller slides out.
            activity?.overridePendingTransition(
                R.anim.slide_right_to_left_in,
                R.anim.slide_left_to_right_out,
            )
        }
    }
}
