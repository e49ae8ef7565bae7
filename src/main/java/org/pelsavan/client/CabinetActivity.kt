/*
 * Shows the cabinet site in a WebView, with its address derived from the receiving address by
 * AdresKabineta.iz. onCreate wires the buttons, configures the WebView and cookies, and installs a
 * client that shows the progress bar while a page loads and switches to the offline view on
 * main-frame errors; it then calls load. load and showOffline only swap visibility between the
 * WebView and the offline view. onResume retries when the WebView has no URL, and the EXTRA_REPORT
 * intent extra adds a report query parameter to every load.
 */
package org.pelsavan.client

import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.webkit.CookieManager
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity

/**
 * Integrated cabinet: the site is loaded in a WebView from the address derived from the receiving address.
 * If the page can't be loaded, an offline view with a "Diagnostics" button is shown instead.
 */
class CabinetActivity : AppCompatActivity() {

    private lateinit var web: WebView
    private lateinit var offline: View
    private lateinit var progress: ProgressBar

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.cabinet)
        web = findViewById(R.id.web)
        offline = findViewById(R.id.offline)
        progress = findViewById(R.id.progress)

        findViewById<View>(R.id.settings).setOnClickListener {
            startActivity(Intent(this, MainActivity::class.java))
        }
        findViewById<View>(R.id.reload).setOnClickListener { load() }
        findViewById<Button>(R.id.retry).setOnClickListener { load() }
        findViewById<Button>(R.id.offline_diag).setOnClickListener {
            startActivity(Intent(this, DiagnostikaActivity::class.java))
        }

        val s = web.settings
        s.javaScriptEnabled = true
        s.domStorageEnabled = true
        s.cacheMode = WebSettings.LOAD_DEFAULT
        s.userAgentString = s.userAgentString + " SvoyMayakApp/1.7"
        s.builtInZoomControls = false
        s.displayZoomControls = false
        s.useWideViewPort = true
        s.loadWithOverviewMode = true

        // cookies are accepted and flushed to disk after each loaded page
        CookieManager.getInstance().setAcceptCookie(true)
        // Third-party cookies are enabled per WebView, separately from the global accept setting
        // above.
        CookieManager.getInstance().setAcceptThirdPartyCookies(web, true)

        web.webViewClient = object : WebViewClient() {
            override fun onPageStarted(v: WebView?, url: String?, favicon: Bitmap?) {
                progress.visibility = View.VISIBLE
            }
            override fun onPageFinished(v: WebView?, url: String?) {
                progress.visibility = View.GONE
                CookieManager.getInstance().flush()
            }
            override fun onReceivedError(v: WebView?, req: WebResourceRequest?, err: WebResourceError?) {
                // Only main-frame failures switch to the offline view; failed images, scripts and
                // other subresources leave the page on screen.
                if (req != null && req.isForMainFrame) showOffline()
            }
        }

        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                // Back walks the WebView history first, and the activity finishes only when there
                // is no earlier page.
                if (web.canGoBack()) web.goBack() else finish()
            }
        })

        load()
    }

    override fun onResume() {
        super.onResume()
        // Nothing loaded yet - load again on return
        if (web.url == null) load()
    }

    /**
     * Recomputed on every call rather than cached; an empty or blank receiving address yields an
     * empty string.
     */
    private fun cabinetUrl(): String =
        AdresKabineta.iz(MainFragment.adresPriema(this))

    private fun showOffline() {
        progress.visibility = View.GONE
        web.visibility = View.GONE
        offline.visibility = View.VISIBLE
        // Shows the exact address that was tried, so the user can check it.
        findViewById<TextView>(R.id.offline_address).text = cabinetUrl()
    }

    private fun load() {
        // Each attempt restores the WebView; if it fails again, onReceivedError hides it once
        // more.
        offline.visibility = View.GONE
        web.visibility = View.VISIBLE
        val report = intent.getBooleanExtra(EXTRA_REPORT, false)
        web.loadUrl(cabinetUrl() + if (report) "?report=1" else "")
    }

    companion object { const val EXTRA_REPORT = "otkryt_soobshchenie" }
}
