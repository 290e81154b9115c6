/*
 * Shows a web-based tasks UI inside a WebView, loaded from a base URL that the user types in or
 * that was saved in preferences. bind stores the tab view once and runs setup, which finds the
 * views, fills the URL field, configures the WebView and wires the buttons. connectToTasks
 * normalizes the URL through buildBaseUrl and loads the base URL plus a fixed path. The client
 * callbacks, connectToTasks and the refresh button share the flags hasLoadedPage and
 * mainFrameFailed, which decide the status text and whether onTabSelected auto-loads. The
 * full-screen toggle hides the connection controls and resizes the WebView.
 */
package com.fendalin.captureapp.tabs

import android.util.Log
import android.view.View
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import com.fendalin.captureapp.R
import com.fendalin.captureapp.console.AppLogger
import com.fendalin.captureapp.host.AppHost
import com.fendalin.captureapp.host.TabController
import com.fendalin.captureapp.notes.NotesPreferences

/**
 * TasksTabController
 *
 * Controls the Tasks tab UI.
 * Loads the tasks UI from coms system.
 */
class TasksTabController(private val host: AppHost) : TabController {

    companion object {
        private const val TAG = "TasksTabController"
        private const val TASKS_UI_PATH = "/api/plugins/unified_tasks/ui"
        /**
         * Used whenever the saved URL is blank, both in setup and in onTabSelected.
         */
        private const val DEFAULT_TASKS_URL = "http://127.0.0.1:8027"
    }

    override var isBound: Boolean = false

    private var tabView: View? = null

    private var urlInput: EditText? = null
    private var statusText: TextView? = null
    private var webView: WebView? = null
    private var connectionCard: View? = null
    private var bottomBar: View? = null
    private var fullScreenBtn: Button? = null

    /**
     * Last normalized base URL passed to connectToTasks, shown in the status text once a page
     * finishes.
     */
    private var currentBaseUrl: String = ""
    /**
     * Gates auto-loading in onTabSelected: set by a finished page and cleared by an error.
     */
    private var hasLoadedPage = false
    private var isFullScreen = false
    /**
     * Set by the error callbacks and cleared by connect and refresh, so a finish callback that
     * follows a failed load leaves the error text in place.
     */
    private var mainFrameFailed = false

    override fun bind(tabView: View) {
        try {
            if (isBound) return

            this.tabView = tabView
            // Set before setup runs, and setupTasksTab catches its own exceptions, so a failed
            // setup still leaves the tab bound and a later bind will not retry.
            isBound = true

            setupTasksTab()
        } catch (e: Exception) {
            Log.e(TAG, "bind: ${e.message}", e)
            AppLogger.error(TAG, "bind: ${e.message}")
            // Bind failures go to the host crash screen rather than being only logged.
            host.showCrashScreen(e, "Tasks Tab bind")
        }
    }

    override fun onConfigRefreshed() {
    }

    override fun onDestroy() {
        try {
            // Nulled after destroy so later calls such as handleBackPress and the button handlers
            // skip the WebView through their null-safe access; isBound is not reset.
            webView?.destroy()
            webView = null
        } catch (e: Exception) {
            Log.e(TAG, "onDestroy: ${e.message}", e)
            AppLogger.error(TAG, "onDestroy: ${e.message}")
        }
    }

    /**
     * Handle back press in WebView history.
     * Returns: true if WebView handled it, false otherwise.
     */
    fun handleBackPress(): Boolean {
        return try {
            // With no WebView, returns false so the caller handles the back press itself.
            val wv = webView ?: return false
            if (wv.canGoBack()) {
                wv.goBack()
                true
            } else {
                false
            }
        } catch (e: Exception) {
            Log.e(TAG, "handleBackPress: ${e.message}", e)
            AppLogger.error(TAG, "handleBackPress: ${e.message}")
            false
        }
    }

    private fun setupTasksTab() {
        try {
            // Returns silently if bind has not stored a view yet.
            val view = tabView ?: return

            urlInput = view.findViewById(R.id.tasksComsUrlInput)
            statusText = view.findViewById(R.id.tasksConnectionStatus)

            val connectBtn: Button? = view.findViewById(R.id.tasksConnectBtn)
            val refreshBtn: Button? = view.findViewById(R.id.tasksRefreshBtn)
            fullScreenBtn = view.findViewById(R.id.tasksFullScreenBtn)

            webView = view.findViewById(R.id.tasksWebView)

            connectionCard = view.findViewById(R.id.tasksConnectionCard)
            bottomBar = view.findViewById(R.id.tasksBottomBar)

            // Load saved URL (fall back to localhost:8027)
            val prefs = NotesPreferences(host.appContext)
            // A blank or whitespace-only saved value falls back to the default URL.
            val savedUrl = prefs.agentComsUrl.takeIf { it.isNotBlank() } ?: DEFAULT_TASKS_URL
            urlInput?.setText(savedUrl)

            // Configure WebView
            webView?.settings?.apply {
                javaScriptEnabled = true
                domStorageEnabled = true
                // Lets an https page load http subresources.
                mixedContentMode = android.webkit.WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
            }

            // WebView client — page load + error handling
            webView?.webViewClient = object : WebViewClient() {
                override fun onPageFinished(view: WebView?, url: String?) {
                    try {
                        if (mainFrameFailed) return
                        statusText?.text = "Connected to $currentBaseUrl"
                        hasLoadedPage = true
                    } catch (e: Exception) {
                        Log.e(TAG, "onPageFinished: ${e.message}", e)
                        AppLogger.error(TAG, "onPageFinished: ${e.message}")
                    }
                }

                override fun onReceivedError(
                    view: WebView?,
                    request: WebResourceRequest?,
                    error: WebResourceError?
                ) {
                    try {
                        // Only main-frame failures change the status; a failed subresource such as
                        // an image leaves the page counted as loaded.
                        if (request?.isForMainFrame == true) {
                            statusText?.text = "Error loading page"
                            hasLoadedPage = false
                            mainFrameFailed = true
                        }
                    } catch (e: Exception) {
                        Log.e(TAG, "onReceivedError: ${e.message}", e)
                        AppLogger.error(TAG, "onReceivedError: ${e.message}")
                    }
                }

                // Legacy callback: any error reported here is treated as a main-frame failure,
                // whatever the failing URL.
                @Deprecated("Deprecated in Java")
                override fun onReceivedError(
                    view: WebView?,
                    errorCode: Int,
                    description: String?,
                    failingUrl: String?
                ) {
                    try {
                        statusText?.text = "Error: $description"
                        hasLoadedPage = false
                        mainFrameFailed = true
                    } catch (e: Exception) {
                        Log.e(TAG, "onReceivedError (legacy): ${e.message}", e)
                        AppLogger.error(TAG, "onReceivedError (legacy): ${e.message}")
                    }
                }
            }

            connectBtn?.setOnClickListener {
                try {
                    // An empty trimmed value shows a toast and neither saves nor connects.
                    val url = urlInput?.text?.toString()?.trim().orEmpty()
                    if (url.isEmpty()) {
                        Toast.makeText(host.activity, "Enter the tasks URL", Toast.LENGTH_SHORT).show()
                        return@setOnClickListener
                    }

                    val prefs = NotesPreferences(host.appContext)
                    prefs.agentComsUrl = url

                    connectToTasks(url)
                } catch (e: Exception) {
                    Log.e(TAG, "connectBtn click: ${e.message}", e)
                    AppLogger.error(TAG, "connectBtn click: ${e.message}")
                }
            }

            refreshBtn?.setOnClickListener {
                try {
                    // Cleared first so the finish callback of the reload can report Connected
                    // again.
                    mainFrameFailed = false
                    webView?.reload()
                } catch (e: Exception) {
                    Log.e(TAG, "refreshBtn click: ${e.message}", e)
                    AppLogger.error(TAG, "refreshBtn click: ${e.message}")
                }
            }

            fullScreenBtn?.setOnClickListener {
                try {
                    // Toggles the flag first; applyFullScreenState reads it to choose every
                    // visibility and size.
                    isFullScreen = !isFullScreen
                    applyFullScreenState()
                } catch (e: Exception) {
                    Log.e(TAG, "fullScreenBtn click: ${e.message}", e)
                    AppLogger.error(TAG, "fullScreenBtn click: ${e.message}")
                }
            }
        } catch (e: Exception) {
            Log.e(TAG, "setupTasksTab: ${e.message}", e)
            AppLogger.error(TAG, "setupTasksTab: ${e.message}")
            host.showCrashScreen(e, "Tasks Tab Setup")
        }
    }

    private fun applyFullScreenState() {
        try {
            // Hide connection card in full screen
            connectionCard?.visibility = if (isFullScreen) View.GONE else View.VISIBLE
            statusText?.visibility = if (isFullScreen) View.GONE else View.VISIBLE
            fullScreenBtn?.text = if (isFullScreen) "Exit Full Screen" else "Full Screen"

            // Stretch the WebView to fill the screen above the bottom bar
            val targetHeight = if (isFullScreen) {
                // In full screen the height is screen pixels minus the bar, with a floor of 400
                // pixels; otherwise it is 400 dp in pixels. For example, a 2400 px screen with a
                // 160 px bar gives 2240, and a density of 2.75 gives 1100 when not full screen.
                val screenH = host.activity.resources.displayMetrics.heightPixels
                // Falls back to 96 pixels when the bar is missing or has not been laid out yet,
                // when its height is 0.
                val barH = bottomBar?.height?.takeIf { it > 0 } ?: 96
                (screenH - barH).coerceAtLeast(400)
            } else {
                (400 * host.activity.resources.displayMetrics.density).toInt()
            }

            // Assigning the params back, rather than only changing their fields, is what makes the
            // view request a new layout.
            webView?.layoutParams = webView?.layoutParams?.apply {
                height = targetHeight
                width = android.view.ViewGroup.LayoutParams.MATCH_PARENT
            }
        } catch (e: Exception) {
            Log.e(TAG, "applyFullScreenState: ${e.message}", e)
            AppLogger.error(TAG, "applyFullScreenState: ${e.message}")
        }
    }

    /**
     * Called when the Tasks tab becomes visible.
     * Automatically loads the saved (or default) tasks UI if we haven't loaded anything yet.
     */
    override fun onTabSelected() {
        try {
            // Retries on every selection until a page loads, including after an error, because the
            // error callbacks clear hasLoadedPage.
            if (!hasLoadedPage) {
                val prefs = NotesPreferences(host.appContext)
                val savedUrl = prefs.agentComsUrl.takeIf { it.isNotBlank() } ?: DEFAULT_TASKS_URL
                if (savedUrl.isNotBlank()) {
                    urlInput?.setText(savedUrl)
                    connectToTasks(savedUrl)
                }
            }
        } catch (e: Exception) {
            Log.e(TAG, "onTabSelected: ${e.message}", e)
            AppLogger.error(TAG, "onTabSelected: ${e.message}")
        }
    }

    private fun connectToTasks(rawUrl: String) {
        try {
            // Empty only when the input is blank after trimming.
            val base = buildBaseUrl(rawUrl)
            if (base.isEmpty()) {
                statusText?.text = "Invalid URL format"
                return
            }

            currentBaseUrl = base
            // Reset before loading so that this load's finish callback can set Connected.
            mainFrameFailed = false
            statusText?.text = "Loading tasks..."

            val fullUrl = base + TASKS_UI_PATH
            Log.d(TAG, "Loading tasks from: $fullUrl")
            webView?.loadUrl(fullUrl)
        } catch (e: Exception) {
            Log.e(TAG, "connectToTasks: ${e.message}", e)
            AppLogger.error(TAG, "connectToTasks: ${e.message}")
            statusText?.text = "Error: ${e.message}"
        }
    }

    private fun buildBaseUrl(rawUrl: String): String {
        try {
            val trimmed = rawUrl.trim()
            if (trimmed.isEmpty()) return ""

            val withScheme =
                when {
                    trimmed.startsWith("http://") || trimmed.startsWith("https://") -> trimmed
                    else -> "http://$trimmed"
                }

            // Trailing slashes are removed so that appending the UI path, which starts with "/",
            // gives no double slash.
            return withScheme.trimEnd('/')
        } catch (e: Exception) {
            Log.e(TAG, "buildBaseUrl: ${e.message}", e)
            return ""
        }
    }
}
