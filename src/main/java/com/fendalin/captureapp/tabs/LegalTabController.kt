/*
 * Shows one legal page in a WebView that is configured at bind time but only fetched the first
 * time the tab is selected. bind caches the WebView and the error label, then installs a client
 * that keeps navigation inside the view and turns main-frame load errors into a visible message
 * plus log entries. onTabSelected loads the page once, guarded by pageLoaded. onDestroy destroys
 * the WebView and drops both view references, after which the load and error paths find null and
 * do nothing.
 */
package com.fendalin.captureapp.tabs

import android.util.Log
import android.view.View
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView
import com.fendalin.captureapp.R
import com.fendalin.captureapp.console.AppLogger
import com.fendalin.captureapp.host.AppHost
import com.fendalin.captureapp.host.TabController

/**
 * Legal tab: WebView showing the legal page.
 * Lazy load on first tab open via onTabSelected().
 */
class LegalTabController(private val host: AppHost) : TabController {
    override var isBound: Boolean = false
        private set
    /**
     * Set as soon as loadUrl is issued, not when the page finishes, so a failed load is not
     * retried on later selections of the tab.
     */
    private var pageLoaded = false
    private var legalWebView: WebView? = null
    private var legalErrorText: TextView? = null

    override fun bind(tabView: View) {
        if (isBound) return
        try {
            // Either lookup may give null, and setupLegalTab and loadLegalPage then return early
            // instead of throwing.
            legalWebView = tabView.findViewById(R.id.legalWebView)
            legalErrorText = tabView.findViewById(R.id.legalErrorText)
            setupLegalTab()
            isBound = true
        } catch (e: Exception) {
            Log.e(TAG, "bind: ${e.message}", e)
            AppLogger.error(TAG, "bind: ${e.message}")
            host.showCrashScreen(e, "Legal Tab Bind")
        }
    }

    override fun onTabSelected() {
        try {
            if (!pageLoaded) loadLegalPage()
        } catch (e: Exception) {
            Log.e(TAG, "onTabSelected: ${e.message}", e)
            AppLogger.error(TAG, "onTabSelected: ${e.message}")
        }
    }

    override fun onDestroy() {
        try {
            legalWebView?.destroy()
            legalWebView = null
            legalErrorText = null
        } catch (e: Exception) {
            Log.e(TAG, "onDestroy: ${e.message}", e)
            AppLogger.error(TAG, "onDestroy: ${e.message}")
        }
    }

    private fun setupLegalTab() {
        try {
            val wv = legalWebView ?: return
            wv.settings?.apply {
                // The page renders with scripts and DOM storage off, so it has to work as static
                // HTML.
                javaScriptEnabled = false
                domStorageEnabled = false
            }
            wv.webViewClient = object : WebViewClient() {
                // Returning false lets the WebView follow links itself instead of handing them to
                // another app. The deprecated overload below does the same for older API levels.
                override fun shouldOverrideUrlLoading(
                    view: WebView?,
                    request: WebResourceRequest?
                ): Boolean = false

                @Deprecated("Deprecated in API")
                override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                    return false
                }

                override fun onReceivedError(
                    view: WebView?,
                    request: WebResourceRequest?,
                    error: WebResourceError?
                ) {
                    // Only main-frame failures count, so a broken image or stylesheet inside the
                    // page leaves the content showing. A null error is logged as code 0.
                    if (request?.isForMainFrame == true) {
                        val code = error?.errorCode ?: 0
                        val msg = when (code) {
                            ERROR_FILE_NOT_FOUND, ERROR_UNKNOWN -> "Page not found."
                            else -> "Unable to load. Check connection."
                        }
                        showLegalError(msg)
                        AppLogger.error("Legal", "Load error: $code - $msg")
                        host.sendLog("Legal load error: $msg", "error")
                    }
                }

                @Deprecated("Deprecated in API")
                override fun onReceivedError(
                    view: WebView?,
                    errorCode: Int,
                    description: String?,
                    failingUrl: String?
                ) {
                    // Errors are handled by the request-based overload
                }

                override fun onPageFinished(view: WebView?, url: String?) {
                    // Hides any earlier error label once a load finishes.
                    legalErrorText?.visibility = View.GONE
                }
            }
        } catch (e: Exception) {
            Log.e(TAG, "setupLegalTab: ${e.message}", e)
            AppLogger.error(TAG, "setupLegalTab: ${e.message}")
            host.showCrashScreen(e, "Legal Tab Setup")
        }
    }

    private fun loadLegalPage() {
        try {
            val wv = legalWebView ?: return
            // Clears an error left by an earlier attempt before starting the request.
            legalErrorText?.visibility = View.GONE
            wv.loadUrl(LEGAL_URL)
            pageLoaded = true
        } catch (e: Exception) {
            Log.e(TAG, "loadLegalPage: ${e.message}", e)
            AppLogger.error(TAG, "loadLegalPage: ${e.message}")
        }
    }

    private fun showLegalError(message: String) {
        // Posts the update with runOnUiThread so the label is changed only on the main thread,
        // whatever thread the client callback runs on.
        host.activity.runOnUiThread {
            legalErrorText?.apply {
                text = message
                visibility = View.VISIBLE
            }
        }
    }

    companion object {
        private const val TAG = "LegalTabController"
        private const val LEGAL_URL = "https://legal.example/tools/ftt/legal.html"
    }
}
