/*
 * Shows one web page with a title bar and close button, set up from the starting intent's url,
 * name and orientation extras. onCreate inflates the layout, then initView finds the views, sizes
 * the status bar spacer and configures the WebView, and only then does bindIntentData load the
 * url. Back first steps through the page history, and onDestroy tears the WebView down.
 */
package nova.priv.hand.easypluto

import android.annotation.SuppressLint
import android.app.Activity
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.util.Log
import android.view.View
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.TextView

class CustomWebViewActivity : Activity() {

    companion object {
        private const val tag = "CustomWebViewActivity"
        private const val extraName = "name"
        private const val extraUrl = "url"
        private const val extraOrientation = "orientation"
    }

    private lateinit var webView: WebView
    private lateinit var closeImageView: ImageView
    private lateinit var titleTextView: TextView
    private lateinit var statusBarSpacer: View

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_custom_web)
        // Requests dark status bar icons; assigning the flag replaces any other system UI
        // visibility flags.
        window.decorView.systemUiVisibility =
            View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        // Must run before bindIntentData, which writes to the lateinit titleTextView and webView
        // and would throw if they were unassigned.
        initView()
        bindIntentData()
    }

    private fun initView() {
        webView = findViewById(R.id.webView)
        closeImageView = findViewById(R.id.iv_close)
        titleTextView = findViewById(R.id.tv_title)
        statusBarSpacer = findViewById(R.id.status_bar_spacer)
        updateStatusBarSpacer()
        closeImageView.setOnClickListener {
            Log.i(tag, "close protocol web page by toolbar")
            finish()
        }
        initWebView()
    }

    private fun bindIntentData() {
        val url = intent.getStringExtra(extraUrl) ?: ""
        val name = intent.getStringExtra(extraName) ?: ""
        // Falls back to portrait when the extra is missing.
        requestedOrientation = intent.getIntExtra(
            extraOrientation,
            ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        )
        titleTextView.text = name
        Log.i(tag, "open protocol web page name=$name url=$url")
        // A missing or empty url closes the page without loading anything, although the title and
        // orientation have already been applied.
        if (url.isEmpty()) {
            Log.w(tag, "protocol url is empty, close page")
            finish()
            return
        }
        webView.loadUrl(url)
    }

    private fun initWebView() {
        val settings = webView.settings
        settings.blockNetworkImage = false
        settings.blockNetworkLoads = false
        settings.javaScriptEnabled = true
        settings.javaScriptCanOpenWindowsAutomatically = true
        settings.cacheMode = WebSettings.LOAD_DEFAULT
        settings.useWideViewPort = true
        settings.loadWithOverviewMode = true
        settings.domStorageEnabled = true
        settings.builtInZoomControls = false
        settings.setSupportZoom(false)
        settings.displayZoomControls = false
        settings.allowFileAccess = true
        settings.databaseEnabled = true
        // Pages loaded over https cannot pull subresources over http.
        settings.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
        webView.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(
                view: WebView,
                request: android.webkit.WebResourceRequest
            ): Boolean {
                // Returning false lets the WebView load every navigation itself rather than
                // handing the link to another app.
                return false
            }
        }
    }

    private fun updateStatusBarSpacer() {
        val height = resolveStatusBarHeight()
        val layoutParams = statusBarSpacer.layoutParams
        layoutParams.height = height
        statusBarSpacer.requestLayout()
        Log.i(tag, "update status bar spacer height=$height")
    }

    /**
     * getIdentifier returns 0 when the platform dimension is not found, which yields a zero-height
     * spacer.
     */
    private fun resolveStatusBarHeight(): Int {
        val statusBarHeightResIdentifier = resources.getIdentifier(
            "status_bar_height",
            "dimen",
            "android"
        )
        if (statusBarHeightResIdentifier <= 0) return 0
        return resources.getDimensionPixelSize(statusBarHeightResIdentifier)
    }

    override fun onBackPressed() {
        // Back navigates within the page history before falling back to closing the activity.
        if (webView.canGoBack()) {
            Log.i(tag, "go back inside protocol web page")
            webView.goBack()
        } else {
            super.onBackPressed()
        }
    }

    override fun onDestroy() {
        Log.i(tag, "destroy protocol web page")
        webView.stopLoading()
        // Swaps in a plain client before destroy so the anonymous client is no longer attached to
        // the view.
        webView.webViewClient = WebViewClient()
        webView.destroy()
        super.onDestroy()
    }
}
