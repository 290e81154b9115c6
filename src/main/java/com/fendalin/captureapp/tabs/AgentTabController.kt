/*
 * Drives a tab that shows a chat web page from a server the user types in or discovers on the
 * network. The entered address is normalized to a base URL, the chat UI path is appended, and the
 * result is loaded into a WebView whose callbacks turn load outcomes into status text. bind stores
 * the tab view once and calls setupAgentTab, which looks up the views, restores the saved collapse
 * state and URL, installs the WebView client, and wires the buttons and the spinner. Those
 * listeners, onTabSelected and handleBackPress share the view fields and the flags hasLoadedPage,
 * mainFrameFailed, currentBaseUrl, isFullScreen and isConnectionCardCollapsed. Discovery and chat
 * creation run in coroutines on the host's lifecycle scope and post their results back to the UI
 * thread.
 */
package com.fendalin.captureapp.tabs

import android.content.Context
import android.util.Log
import android.view.View
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import com.fendalin.captureapp.R
import com.fendalin.captureapp.console.AppLogger
import com.fendalin.captureapp.host.AppHost
import com.fendalin.captureapp.host.TabController
import com.fendalin.captureapp.integration.NetworkDiscoveryService
import com.fendalin.captureapp.integration.NetworkDiscoveryService.DiscoveredService
import com.fendalin.captureapp.notes.NotesPreferences
import java.io.OutputStreamWriter
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * AgentTabController — Agent Tab Implementation
 * Displays the agent-coms chat interface in a WebView.
 */
class AgentTabController(private val host: AppHost) : TabController {

    /**
     * Holds the services in the same order as the spinner's display names, so onItemSelected can
     * turn a position back into its service; it is replaced only inside updateSpinnerWithServices.
     */
    private val discoveredServices = mutableListOf<DiscoveredService>()
    /**
     * Created on the first search, so binding the tab does no discovery setup; that single
     * instance is reused for every later search.
     */
    private val discoveryService by lazy { NetworkDiscoveryService(host.appContext) }
    companion object {
        private const val TAG = "AgentTabController"
        private const val CHAT_UI_PATH = "/api/plugins/github_chat/ui"
        /**
         * POST target used by createAndOpenChat; only a 200 or 201 reply counts as success.
         */
        private const val CHATS_API_PATH = "/api/plugins/github_chat/chats"
    }

    // Tab-level view handles
    private var tabView: View? = null
    /**
     * Set before setupAgentTab runs, so a second bind returns early even if the first setup failed
     * partway.
     */
    override var isBound = false

    // Connection UI views
    internal var webView: WebView? = null
    /**
     * Hidden by both the collapse toggle and full-screen mode; leaving full screen defers to the
     * collapse flag to decide its visibility.
     */
    private var connectionCard: View? = null
    private var urlInput: EditText? = null
    private var servicesSpinner: Spinner? = null
    private var searchBtn: Button? = null
    private var statusText: TextView? = null
    private var toggleConnectionBtn: Button? = null
    private var statusRow: View? = null
    private var fullScreenBtn: Button? = null
    private var exitFullScreenBtn: Button? = null

    // State
    private var isConnectionCardCollapsed = false
    /**
     * Checked first by handleBackPress, so Back leaves full screen before it navigates the
     * WebView's history.
     */
    private var isFullScreen = false
    /**
     * True only after a main-frame load finishes without error; while it is false, setupAgentTab
     * and onTabSelected start a load from the saved URL.
     */
    private var hasLoadedPage = false
    /**
     * Cleared in onPageStarted and set by the error callbacks, so that an onPageFinished arriving
     * after a failed load does not replace the error text with a connected message.
     */
    private var mainFrameFailed = false
    /**
     * Normalized base of the last load or of the last successful chat creation; when it is empty,
     * the new-chat button falls back to normalizing the text field.
     */
    private var currentBaseUrl = ""

    /**
     * Bind the tab controller with its view.
     * Does nothing if already bound.
     */
    override fun bind(tabView: View) {
        try {
            if (isBound) {
                return
            }

            this.tabView = tabView
            isBound = true

            // Setup all tab-level functionality with the explicitly passed view
            setupAgentTab()
        } catch (e: Exception) {
            Log.e(TAG, "bind: ${e.message}", e)
            AppLogger.error(TAG, "bind: ${e.message}")
            host.showCrashScreen(e, "Agent Tab bind")
        }
    }

    /**
     * Wires the whole tab in one pass; an exception anywhere stops the remaining wiring and opens
     * the host crash screen, while views found before the failure stay assigned.
     */
    private fun setupAgentTab() {
        try {
        val view = tabView ?: return

        // Initialize connection UI views from tab layout
        urlInput = view.findViewById(R.id.agentComsUrlInput)
        statusText = view.findViewById(R.id.agentConnectionStatus)
        servicesSpinner = view.findViewById(R.id.agentServicesSpinner)
        searchBtn = view.findViewById(R.id.agentDiscoverBtn)
        toggleConnectionBtn = view.findViewById(R.id.agentToggleConnectionBtn)
        statusRow = view.findViewById(R.id.agentStatusRow)
        fullScreenBtn = view.findViewById(R.id.agentFullScreenBtn)
        exitFullScreenBtn = view.findViewById(R.id.agentExitFullScreenBtn)
        
        // These three buttons are used only by their own listeners, so they are kept local instead
        // of as fields.
        val connectBtn = view.findViewById<Button>(R.id.agentConnectBtn)
        val refreshBtn = view.findViewById<Button>(R.id.agentRefreshBtn)
        val newChatBtn = view.findViewById<Button>(R.id.agentNewChatBtn)
        webView = view.findViewById(R.id.agentChatWebView)
        connectionCard = view.findViewById(R.id.agentConnectionCard)

        val notesPrefs = NotesPreferences(host.appContext)
        val agentPrefs = host.appContext.getSharedPreferences("AgentTabPrefs", Context.MODE_PRIVATE)
        
        // Load collapse state
        isConnectionCardCollapsed = agentPrefs.getBoolean("", false)
        // Applied before any listener exists, so the card first appears in its saved state;
        // full-screen mode is not saved and starts off on every bind.
        applyConnectionCardCollapseState()

        // Toggle button for showing/hiding connection card
        toggleConnectionBtn?.setOnClickListener {
            try {
                isConnectionCardCollapsed = !isConnectionCardCollapsed
                // Saved right away with apply(), which writes asynchronously, so the choice is
                // still there when the tab is built again.
                agentPrefs.edit().putBoolean("", isConnectionCardCollapsed).apply()
                applyConnectionCardCollapseState()
            } catch (e: Exception) {
                // Each handler logs to Logcat and to AppLogger and then returns; state changed
                // before the failure, such as the flipped flag here, is kept.
                Log.e(TAG, "toggleConnectionBtn click: ${e.message}", e)
                AppLogger.error(TAG, "toggleConnectionBtn click: ${e.message}")
            }
        }

        // Full screen button
        fullScreenBtn?.setOnClickListener {
            try {
                isFullScreen = true
                applyFullScreenState()
            } catch (e: Exception) {
                Log.e(TAG, "fullScreenBtn click: ${e.message}", e)
                AppLogger.error(TAG, "fullScreenBtn click: ${e.message}")
            }
        }

        // Exit full screen button
        exitFullScreenBtn?.setOnClickListener {
            try {
                isFullScreen = false
                applyFullScreenState()
            } catch (e: Exception) {
                Log.e(TAG, "exitFullScreenBtn click: ${e.message}", e)
                AppLogger.error(TAG, "exitFullScreenBtn click: ${e.message}")
            }
        }

        // Load saved URL
        val savedUrl = notesPrefs.agentComsUrl
        urlInput?.setText(savedUrl)

        // Auto-load if there's a saved URL and no page has loaded yet
        if (savedUrl.isNotEmpty() && !hasLoadedPage) {
            val baseUrl = if (savedUrl.startsWith("http")) savedUrl else "http://$savedUrl"
            currentBaseUrl = baseUrl
            webView?.loadUrl(buildChatUiUrl(baseUrl))
            statusText?.text = "Connecting to $savedUrl..."
        }

        // Configure WebView settings
        webView?.settings?.apply {
            javaScriptEnabled = true
            domStorageEnabled = true
            mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
        }

        // Set up WebView client for error handling and page load detection
        webView?.webViewClient = object : WebViewClient() {
            override fun onPageStarted(view: WebView?, url: String?, favicon: android.graphics.Bitmap?) {
                // Each new navigation clears the failure flag, so a retry that succeeds can report
                // Connected again.
                mainFrameFailed = false
            }

            /**
             * Called when a page finishes loading.
             * Marks the page as loaded and updates the status text.
             */
            override fun onPageFinished(view: WebView?, url: String?) {
                try {
                    // A failed main frame keeps its error text and leaves hasLoadedPage false, so
                    // the next tab selection tries again.
                    if (mainFrameFailed) return
                    statusText?.text = "Connected to $currentBaseUrl"
                    hasLoadedPage = true
                } catch (e: Exception) {
                    Log.e(TAG, "onPageFinished: ${e.message}", e)
                    AppLogger.error(TAG, "onPageFinished: ${e.message}")
                }
            }
            
            /**
             * Called when WebView encounters an error.
             * Displays error message to user for main-frame failures.
             */
            override fun onReceivedError(
                view: WebView?,
                request: WebResourceRequest?,
                error: WebResourceError?
            ) {
                try {
                    // Failures of subresources, such as a missing image, are ignored; only a
                    // failure of the page itself changes the status and the flags.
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
            
            /**
             * Called when WebView encounters an error (legacy callback).
             * Displays error message to user.
             */
            @Suppress("DEPRECATION")
            override fun onReceivedError(
                view: WebView?,
                errorCode: Int,
                description: String?,
                failingUrl: String?
            ) {
                try {
                    // This callback carries no frame information, so every error it reports is
                    // treated as a failure of the page.
                    statusText?.text = "Error: $description"
                    hasLoadedPage = false
                    mainFrameFailed = true
                } catch (e: Exception) {
                    Log.e(TAG, "onReceivedError (legacy): ${e.message}", e)
                    AppLogger.error(TAG, "onReceivedError (legacy): ${e.message}")
                }
            }
        }

        // Connect button
        connectBtn?.setOnClickListener {
            try {
                val rawUrl = urlInput?.text?.toString()?.trim() ?: ""
                if (rawUrl.isEmpty()) {
                    Toast.makeText(host.activity, "Enter the agent-coms URL", Toast.LENGTH_SHORT).show()
                    return@setOnClickListener
                }
                // The text is stored as typed, not normalized; connectToAgentComs normalizes it
                // each time it is used.
                NotesPreferences(host.appContext).agentComsUrl = rawUrl
                connectToAgentComs(rawUrl)
            } catch (e: Exception) {
                Log.e(TAG, "connectBtn click: ${e.message}", e)
                AppLogger.error(TAG, "connectBtn click: ${e.message}")
            }
        }

        // Discover button
        searchBtn?.setOnClickListener {
            try {
                statusText?.text = "Discovering agent-coms instances..."
                // Re-enabled by updateSpinnerWithServices or by the empty-result and exception
                // branches of performDiscovery; the onError callback passes false to updateStatus
                // and leaves the button as it is.
                searchBtn?.isEnabled = false

                // Discovery suspends, so it runs in a coroutine bound to the host's lifecycle
                // instead of blocking the click.
                host.hostLifecycleScope.launch {
                    performDiscovery()
                }
            } catch (e: Exception) {
                Log.e(TAG, "searchBtn click: ${e.message}", e)
                AppLogger.error(TAG, "searchBtn click: ${e.message}")
                // Only an exception thrown before the coroutine starts reaches this catch;
                // failures inside performDiscovery are handled there.
                searchBtn?.isEnabled = true
            }
        }

        // Services spinner selection listener
        servicesSpinner?.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                try {
                    // The position indexes discoveredServices directly, and the bounds check keeps
                    // an out-of-range position from throwing.
                    if (position >= 0 && position < discoveredServices.size) {
                        val selectedService = discoveredServices[position]
                        urlInput?.setText(selectedService.baseUrl)
                    }
                } catch (e: Exception) {
                    Log.e(TAG, "onItemSelected: ${e.message}", e)
                    AppLogger.error(TAG, "onItemSelected: ${e.message}")
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }

        // Refresh button
        refreshBtn?.setOnClickListener {
            try {
                webView?.reload()
            } catch (e: Exception) {
                Log.e(TAG, "refreshBtn click: ${e.message}", e)
                AppLogger.error(TAG, "refreshBtn click: ${e.message}")
            }
        }

        // New chat button
        newChatBtn?.setOnClickListener {
            try {
                val chatBaseUrl = currentBaseUrl.ifBlank {
                    val rawUrl = urlInput?.text?.toString()?.trim() ?: ""
                    buildBaseUrl(rawUrl)
                }
                // buildBaseUrl returns an empty string only for blank input, so this branch
                // catches an empty text field.
                if (chatBaseUrl.isEmpty()) {
                    Toast.makeText(host.activity, "Connect first", Toast.LENGTH_SHORT).show()
                    return@setOnClickListener
                }
                statusText?.text = "Opening new chat..."
                createAndOpenChat(chatBaseUrl)
            } catch (e: Exception) {
                Log.e(TAG, "newChatBtn click: ${e.message}", e)
                AppLogger.error(TAG, "newChatBtn click: ${e.message}")
            }
        }
        } catch (e: Exception) {
            Log.e(TAG, "setupAgentTab: ${e.message}", e)
            AppLogger.error(TAG, "setupAgentTab: ${e.message}")
            host.showCrashScreen(e, "Agent Tab Setup")
        }
    }

    /**
     * Apply the connection card collapse state.
     * When collapsed, hides the connection card; when expanded, shows it.
     * Also updates the toggle button text.
     */
    private fun applyConnectionCardCollapseState() {
        try {
            // Collapse and button label are derived from the one flag, so calling this again with
            // the same flag changes nothing.
            connectionCard?.visibility = if (isConnectionCardCollapsed) View.GONE else View.VISIBLE
            toggleConnectionBtn?.text = if (isConnectionCardCollapsed) "Show Controls" else "Hide Controls"
        } catch (e: Exception) {
            Log.e(TAG, "applyConnectionCardCollapseState: ${e.message}", e)
            AppLogger.error(TAG, "applyConnectionCardCollapseState: ${e.message}")
        }
    }

    /**
     * Apply the full screen state.
     * When in full screen mode, hides all connection controls and show exit button.
     * When exiting, restores normal state with collapse state preserved.
     */
    private fun applyFullScreenState() {
        try {
            // Full screen hides the card whatever the collapse flag says, and it leaves that flag
            // untouched.
            if (isFullScreen) {
                connectionCard?.visibility = View.GONE
                statusRow?.visibility = View.GONE
                fullScreenBtn?.visibility = View.GONE
                exitFullScreenBtn?.visibility = View.VISIBLE
            } else {
                // Leaving full screen reapplies the collapse flag instead of forcing the card to
                // show, so a card that was collapsed stays hidden.
                applyConnectionCardCollapseState()
                statusRow?.visibility = View.VISIBLE
                fullScreenBtn?.visibility = View.VISIBLE
                exitFullScreenBtn?.visibility = View.GONE
            }
        } catch (e: Exception) {
            Log.e(TAG, "applyFullScreenState: ${e.message}", e)
            AppLogger.error(TAG, "applyFullScreenState: ${e.message}")
        }
    }

    /**
     * Performs network service discovery.
     * Queries the NetworkDiscoveryService for available agent-coms instances.
     * Updates the spinner and status text accordingly.
     */
    private suspend fun performDiscovery() {
        try {
            // Only onDiscoveryComplete and onError change the UI; found and lost events are only
            // logged.
            val discoveryCallback = object : NetworkDiscoveryService.DiscoveryCallback {
                override fun onServiceFound(service: DiscoveredService) {
                    Log.d(TAG, "Service found: ${service.host}:${service.port}")
                }

                override fun onServiceLost(service: DiscoveredService) {
                    Log.d(TAG, "Service lost: ${service.host}:${service.port}")
                }

                override fun onDiscoveryComplete(services: List<DiscoveredService>) {
                    updateSpinnerWithServices(services)
                }

                override fun onError(error: String) {
                    Log.e(TAG, "Discovery error: $error")
                    AppLogger.error(TAG, "Discovery error: $error")
                    updateStatus("Discovery failed: $error", false)
                }
            }

            // The returned list is used here only for the empty case; the spinner itself is filled
            // only from onDiscoveryComplete.
            val services = discoveryService.discoverServices(discoveryCallback)
            if (services.isEmpty()) {
                withContext(Dispatchers.Main) {
                    statusText?.text = "No agent-coms instances found"
                    searchBtn?.isEnabled = true
                }
            }
        } catch (e: Exception) {
            Log.e(TAG, "performDiscovery: ${e.message}", e)
            AppLogger.error(TAG, "performDiscovery: ${e.message}")
            // Discovery errors are shown in the status text and the search button is enabled
            // again, so the user can retry.
            withContext(Dispatchers.Main) {
                statusText?.text = "Discovery error: ${e.message}"
                searchBtn?.isEnabled = true
            }
        }
    }

    /**
     * Updates the services spinner with discovered agent-coms instances.
     * Runs the update on the UI thread.
     * @param services The list of discovered services
     */
    private fun updateSpinnerWithServices(services: List<DiscoveredService>) {
        try {
            // The list, adapter and status are changed together on the UI thread; when
            // host.activity is null, the whole update is skipped.
            host.activity?.runOnUiThread {
            // Replacing the list inside this block keeps it aligned with the new adapter, which
            // onItemSelected relies on when it maps positions.
            discoveredServices.clear()
            discoveredServices.addAll(services)

            val displayNames = services.map { 
                "${it.host}:${it.port} (${it.discoveryMethod})" 
            }

            val adapter = ArrayAdapter(
                host.appContext,
                android.R.layout.simple_spinner_item,
                displayNames
            )
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
            servicesSpinner?.adapter = adapter

            statusText?.text = "Found ${services.size} agent-coms instance${if (services.size != 1) "" else ""}"
            searchBtn?.isEnabled = true

            // The first service's base URL fills the field, so Connect works without picking
            // anything from the spinner.
            if (services.isNotEmpty()) {
                urlInput?.setText(services[0].baseUrl)
            }
            }
        } catch (e: Exception) {
            Log.e(TAG, "updateSpinnerWithServices: ${e.message}", e)
            AppLogger.error(TAG, "updateSpinnerWithServices: ${e.message}")
        }
    }

    /**
     * Updates the status text on the main thread.
     * @param message The status message to display
     * @param enableSearch Whether to re-enable the search button
     */
    private fun updateStatus(message: String, enableSearch: Boolean = true) {
        try {
            // Callers may be on any thread, such as the discovery onError callback, so the write
            // is posted to the UI thread; when the activity is null, nothing is shown.
            host.activity?.runOnUiThread {
                statusText?.text = message
                if (enableSearch) {
                    searchBtn?.isEnabled = true
                }
            }
        } catch (e: Exception) {
            Log.e(TAG, "updateStatus: ${e.message}", e)
        }
    }

    override fun onTabSelected() {
        try {
        // Load agent-coms URL on entry if not already loaded
        if (!hasLoadedPage) {
            // Runs only until a page has loaded, so switching back to a working chat does not
            // reload it, while after a failure each selection retries the saved URL.
            val notesPrefs = NotesPreferences(host.appContext)
            val savedUrl = notesPrefs.agentComsUrl
            if (savedUrl.isNotBlank()) {
                urlInput?.setText(savedUrl)
                connectToAgentComs(savedUrl)
            }
        }
        } catch (e: Exception) {
            Log.e(TAG, "onTabSelected: ${e.message}", e)
            AppLogger.error(TAG, "onTabSelected: ${e.message}")
        }
    }

    /**
     * Config refreshes leave this tab unchanged.
     */
    override fun onConfigRefreshed() {
    }

    override fun onDestroy() {
        try {
        // With the field cleared, later loads, reloads and back handling become no-ops through the
        // null checks.
        webView?.destroy()
        webView = null
        } catch (e: Exception) {
            Log.e(TAG, "onDestroy: ${e.message}", e)
            AppLogger.error(TAG, "onDestroy: ${e.message}")
        }
    }

    /**
     * Handle back press.
     * Returns true if the tab consumed the back event (full screen exited or WebView navigated back).
     */
    fun handleBackPress(): Boolean {
        return try {
            // Exiting full screen uses up the Back press before any history navigation is tried.
            if (isFullScreen) {
                isFullScreen = false
                applyFullScreenState()
                return true
            }
            val wv = webView ?: return false
            // Returning false lets the host handle Back when the WebView has no history to go back
            // to.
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

    /**
     * No-op; all parameters are ignored.
     */
    fun applyServerConfig(enabled: Boolean, baseUrl: String, timeoutSeconds: Int) {
    }

    // ── Connection logic ─────────────────────────────────────────────────────

    private fun connectToAgentComs(rawUrl: String) {
        try {
            val baseUrl = buildBaseUrl(rawUrl)
            // Empty only for blank input, because buildBaseUrl otherwise always returns a value
            // with a scheme.
            if (baseUrl.isEmpty()) {
                statusText?.text = "Invalid URL"
                return
            }
            // Stored before the load so that onPageFinished can name the server it reached.
            currentBaseUrl = baseUrl
            statusText?.text = "Connecting..."
            webView?.loadUrl(buildChatUiUrl(baseUrl))
        } catch (e: Exception) {
            Log.e(TAG, "connectToAgentComs: ${e.message}", e)
            AppLogger.error(TAG, "connectToAgentComs: ${e.message}")
        }
    }

    private fun buildBaseUrl(raw: String): String {
        if (raw.isBlank()) return ""
        val withScheme = if (!raw.startsWith("http://") && !raw.startsWith("https://"))
            "http://${raw.trim()}" else raw.trim()
        return try {
            val url = URL(withScheme)
            "${url.protocol}://${url.host}${if (url.port > 0) ":${url.port}" else ""}"
        } catch (_: Exception) {
            // When the text cannot be parsed as a URL, everything from the chat plugin path onward
            // is cut instead, and the added scheme stays.
            withScheme.substringBefore("/api/plugins/github_chat")
        }
    }

    /**
     * Plain concatenation; a base from buildBaseUrl has no trailing slash, so the result has a
     * single slash before the path.
     */
    private fun buildChatUiUrl(baseUrl: String) =
        "$baseUrl$CHAT_UI_PATH"

    /**
     * Creates a new chat via /chats POST, then opens the chat UI in the WebView.
     */
    private fun createAndOpenChat(baseUrl: String) {
        try {
            // The network request runs on Dispatchers.IO, and every status or WebView change
            // switches to Dispatchers.Main.
            host.hostLifecycleScope.launch(Dispatchers.IO) {
            try {
                val url = URL("$baseUrl$CHATS_API_PATH")
                val conn = (url.openConnection() as HttpURLConnection).apply {
                    requestMethod = "POST"
                    setRequestProperty("Content-Type", "application/json")
                    // doOutput allows a request body, and writing that body before responseCode is
                    // read sends the POST with it.
                    doOutput = true
                    val body = JSONObject()
                        .put("title", "Chat from FTT App")
                    // use closes the writer and with it the output stream, so the body is complete
                    // before the response is read.
                    OutputStreamWriter(outputStream).use { writer ->
                        writer.write(body.toString())
                        writer.flush()
                    }
                }
                // Reading the code blocks until the server answers or the connection fails, which
                // is why this runs on the IO dispatcher.
                val code = conn.responseCode
                // Any other status, such as 204 or a redirect, is shown as a failure, and the
                // WebView and currentBaseUrl stay as they were.
                if (code != 200 && code != 201) {
                    withContext(Dispatchers.Main) { statusText?.text = "Failed to create chat (HTTP $code)" }
                    conn.disconnect()
                    return@launch
                }
                // Recorded only after a successful create, so a failed request keeps the earlier
                // connection target.
                currentBaseUrl = baseUrl
                withContext(Dispatchers.Main) {
                    statusText?.text = "Chat created. Loading..."
                    // The reply body is never read; after success the WebView loads the chat UI
                    // path on the same base.
                    webView?.loadUrl(buildChatUiUrl(baseUrl))
                }
                conn.disconnect()
            } catch (e: Exception) {
                // Failures to connect, to write the body or to read the response all land here,
                // and their message is shown in the status text.
                Log.e(TAG, "createAndOpenChat: ${e.message}", e)
                AppLogger.error(TAG, "createAndOpenChat: ${e.message}")
                withContext(Dispatchers.Main) { statusText?.text = "Error: ${e.message}" }
            }
            }
        } catch (e: Exception) {
            // Reached only if launching the coroutine fails; errors inside the coroutine are
            // caught by the inner handler.
            Log.e(TAG, "createAndOpenChat outer: ${e.message}", e)
            AppLogger.error(TAG, "createAndOpenChat outer: ${e.message}")
        }
    }
}
