/*
 * Drives the console tab by binding its views, showing AppLogger entries through a
 * ConsoleLogAdapter with level and tag filters, and posting entries to a dashboard endpoint on
 * demand or once a minute. Entries reach the adapter two ways: one at a time through the
 * AppLogger.onNewLog callback, and as full reloads when the tab is selected or verbose mode
 * changes. The persisted last-sent index in settingsPreferences is the shared state.
 * sendConsoleLogsToDashboard posts from that index to the end and advances it only on a 2xx reply,
 * while Clear resets it to 0. onDestroy cancels the auto-send loop and detaches the logger
 * callback.
 */
package com.fendalin.captureapp.tabs

import android.content.ClipData
import android.content.ClipboardManager
import android.content.res.ColorStateList
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.color.MaterialColors
import com.google.android.material.textfield.TextInputEditText
import com.fendalin.captureapp.R
import com.fendalin.captureapp.console.AppLogger
import com.fendalin.captureapp.console.ConsoleLogAdapter
import com.fendalin.captureapp.host.AppHost
import com.fendalin.captureapp.host.BaseTabController
import com.fendalin.captureapp.settings.DeviceIdProvider
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

/**
 * Controller for the Console tab: reactive log display, verbose toggle, copy, clear, and send to dashboard.
 */
class ConsoleTabController(internal val host: AppHost) : BaseTabController(host) {

    /**
     * Handle to the periodic auto-send coroutine, kept so the previous loop can be cancelled
     * before another starts or when the switch turns off.
     */
    private var consoleAutoSendJob: Job? = null
    private var consoleLogAdapter: ConsoleLogAdapter? = null
    /**
     * Remembered across rebinds, so applyFilter at bind time restores both the adapter filter and
     * the highlighted button.
     */
    private var activeFilterLevel: String? = null // null = show all

    private lateinit var recyclerView: RecyclerView
    private lateinit var clearBtn: Button
    private lateinit var copyAllBtn: Button
    internal lateinit var sendLogsBtn: Button
    /**
     * The nullable views are reached only through safe calls, so a layout without them leaves
     * those controls inactive instead of failing the bind.
     */
    private var autoSendSwitch: SwitchCompat? = null
    private var verboseSwitch: SwitchCompat? = null
    private var entryCountLabel: TextView? = null
    private var filterAllBtn: Button? = null
    private var filterErrorBtn: Button? = null
    private var filterWarnBtn: Button? = null
    private var filterInfoBtn: Button? = null
    private var filterDebugBtn: Button? = null

    override fun bindTabContent(tabView: View) {
        try {
            // IDs are looked up from the root view, not tabView, so the controls may sit anywhere
            // in the window's hierarchy.
            val rootView = tabView.rootView

            recyclerView = rootView.findViewById(R.id.consoleLogRecyclerView)
            clearBtn = rootView.findViewById(R.id.consoleClearBtn)
            copyAllBtn = rootView.findViewById(R.id.consoleCopyAllBtn)
            sendLogsBtn = rootView.findViewById(R.id.consoleSendLogsBtn)
            autoSendSwitch = rootView.findViewById(R.id.consoleAutoSendSwitch)
            verboseSwitch = rootView.findViewById(R.id.consoleVerboseSwitch)
            entryCountLabel = rootView.findViewById(R.id.consoleEntryCountLabel)
            filterAllBtn = rootView.findViewById(R.id.consoleFilterAll)
            filterErrorBtn = rootView.findViewById(R.id.consoleFilterError)
            filterWarnBtn = rootView.findViewById(R.id.consoleFilterWarn)
            filterInfoBtn = rootView.findViewById(R.id.consoleFilterInfo)
            filterDebugBtn = rootView.findViewById(R.id.consoleFilterDebug)

            // Initialize adapter with reference to AppLogger's list
            val verboseMode = host.settingsPreferences.isConsoleVerbose()
            // The adapter gets a lambda instead of a fixed flag, so each render reads the switch's
            // current state and falls back to the saved preference when the switch is absent.
            val adapter = ConsoleLogAdapter(AppLogger.getLogs()) { verboseSwitch?.isChecked ?: verboseMode }
            consoleLogAdapter = adapter

            // Update entry count when logs change
            adapter.onCountChanged = { total, shown ->
                host.activity.runOnUiThread {
                    // The callback may arrive off the main thread, hence runOnUiThread. 120 total
                    // with 120 shown reads "120 entries", while 120 total with 15 matching the
                    // filter reads "15 / 120 entries".
                    entryCountLabel?.text = if (total == shown) {
                        "$total entries"
                    } else {
                        "$shown / $total entries"
                    }
                }
            }

            // Setup RecyclerView
            val layoutManager = LinearLayoutManager(host.activity)
            // The list starts at the top, and the newest row is brought into view by explicit
            // scrolls in onNewLog and onTabSelected.
            layoutManager.stackFromEnd = false
            recyclerView.layoutManager = layoutManager
            recyclerView.adapter = adapter

            // Log level filter buttons (update tints to match theme)
            filterAllBtn?.setOnClickListener { applyFilter(adapter, null) }
            // The level strings here must match the literals applyFilter compares against, or the
            // right button will not be tinted.
            filterErrorBtn?.setOnClickListener { applyFilter(adapter, "ERROR") }
            filterWarnBtn?.setOnClickListener { applyFilter(adapter, "WARN") }
            filterInfoBtn?.setOnClickListener { applyFilter(adapter, "INFO") }
            filterDebugBtn?.setOnClickListener { applyFilter(adapter, "DEBUG") }
            // Null selects "All", which is the state on the first bind.
            applyFilter(adapter, activeFilterLevel)

            // Tag-based search filter
            val tagSearchInput = rootView.findViewById<TextInputEditText>(R.id.consoleTagSearchInput)
            // Only afterTextChanged acts, passing the whole current text each time; clearing the
            // field sends an empty keyword.
            tagSearchInput?.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

                override fun afterTextChanged(s: Editable?) {
                    adapter.setTagKeyword(s?.toString() ?: "")
                }
            })

            // Verbose mode toggle
            verboseSwitch?.isChecked = verboseMode
            // Persists "verbose" or "brief", then reloads every entry so existing rows re-render
            // in the new mode, which the adapter reads through its lambda.
            verboseSwitch?.setOnCheckedChangeListener { _, isChecked ->
                try {
                    host.settingsPreferences.setConsoleDetail(if (isChecked) "verbose" else "brief")
                    adapter.updateLogs(AppLogger.getLogs())
                } catch (e: Exception) {
                    Log.e("ConsoleTabController", "verbose switch: ${e.message}", e)
                }
            }

            // Clear button
            clearBtn.setOnClickListener {
                try {
                    // The order matters: the logger and adapter are emptied and the last-sent
                    // index returns to 0 because indices restart. The "Logs cleared" entry then
                    // becomes index 0 of the new list and is the first one sent next.
                    AppLogger.clearEntries()
                    adapter.updateLogs(emptyList())
                    host.settingsPreferences.setConsoleLastSentIndex(0)
                    AppLogger.info("ConsoleTabController", "Logs cleared")
                } catch (e: Exception) {
                    Log.e("ConsoleTabController", "Clear: ${e.message}", e)
                    AppLogger.error("ConsoleTabController", "Clear: ${e.message}")
                }
            }

            // Copy All button
            copyAllBtn.setOnClickListener {
                try {
                    // Copies every entry regardless of the active filter, one line each, with an
                    // indented Detail line only when detail is non-blank.
                    val textToCopy = AppLogger.getLogs().joinToString("\n") { entry ->
                        if (!entry.detail.isNullOrBlank()) {
                            "${entry.timestamp} [${entry.level}] ${entry.tag}: ${entry.message}\n  Detail: ${entry.detail}"
                        } else {
                            "${entry.timestamp} [${entry.level}] ${entry.tag}: ${entry.message}"
                        }
                    }
                    // An empty joined string means the logger holds no entries at all.
                    if (textToCopy.isEmpty()) {
                        Toast.makeText(host.activity, "No logs to copy", Toast.LENGTH_SHORT).show()
                        return@setOnClickListener
                    }

                    val clipboard = host.activity.getSystemService(android.content.Context.CLIPBOARD_SERVICE) as? ClipboardManager
                    clipboard?.setPrimaryClip(ClipData.newPlainText("FTT Console Log", textToCopy))
                    Toast.makeText(host.activity, "Copied ${AppLogger.getLogs().size} lines", Toast.LENGTH_SHORT).show()
                } catch (e: Exception) {
                    Log.e("ConsoleTabController", "Copy: ${e.message}", e)
                    AppLogger.error("ConsoleTabController", "Copy: ${e.message}")
                    Toast.makeText(host.activity, "Copy failed: ${e.message}", Toast.LENGTH_SHORT).show()
                }
            }

            // Send Logs button (sends only new logs since last send)
            sendLogsBtn.setOnClickListener {
                try {
                    // Disabling the button first prevents overlapping manual sends; the finally
                    // block re-enables it on the UI thread whether the send succeeded or threw.
                    sendLogsBtn.isEnabled = false
                    host.hostLifecycleScope.launch(Dispatchers.IO) {
                        try {
                            // The saved index is read at send time, so only entries after the last
                            // successful send go out.
                            sendConsoleLogsToDashboard(host.settingsPreferences.getConsoleLastSentIndex(), isManualSend = true)
                        } catch (e: Exception) {
                            Log.e("ConsoleTabController", "Send logs: ${e.message}", e)
                            AppLogger.error("ConsoleTabController", "Send logs: ${e.message}")
                        } finally {
                            host.activity.runOnUiThread {
                                sendLogsBtn.isEnabled = true
                            }
                        }
                    }
                } catch (e: Exception) {
                    Log.e("ConsoleTabController", "Send Logs click: ${e.message}", e)
                    // Reached only if launch itself throws, in which case the coroutine's finally
                    // block never runs.
                    sendLogsBtn.isEnabled = true
                }
            }

            // Reactive updates: when new logs are added, append them to the RecyclerView
            AppLogger.onNewLog = { entry ->
                host.activity.runOnUiThread {
                    try {
                        // Appends the single entry instead of reloading the list, then
                        // smooth-scrolls to the last row. onNewLog holds one listener, so this
                        // assignment replaces any earlier one.
                        adapter.appendEntry(entry)
                        recyclerView.smoothScrollToPosition(adapter.itemCount - 1)
                    } catch (e: Exception) {
                        Log.e("ConsoleTabController", "onNewLog: ${e.message}", e)
                    }
                }
            }

            // Auto-send toggle: load current setting and handle changes
            autoSendSwitch?.isChecked = host.settingsPreferences.isConsoleAutoSendLogs()
            // Persists the choice, then starts or cancels the loop. The loop also rechecks the
            // preference on each pass.
            autoSendSwitch?.setOnCheckedChangeListener { _, isChecked ->
                try {
                    host.settingsPreferences.setConsoleAutoSendLogs(isChecked)
                    if (isChecked) {
                        startConsoleAutoSendJob()
                    } else {
                        consoleAutoSendJob?.cancel()
                    }
                    AppLogger.info("ConsoleTabController", "Auto-send to dashboard: $isChecked")
                } catch (e: Exception) {
                    Log.e("ConsoleTabController", "Auto-send switch: ${e.message}", e)
                }
            }

            // Start auto-send job if enabled
            if (host.settingsPreferences.isConsoleAutoSendLogs()) {
                // Resumes the loop on bind when the saved setting is on.
                startConsoleAutoSendJob()
            }
        } catch (e: Exception) {
            // Any bind failure is logged and routed to the crash screen; listeners attached before
            // the failure stay attached.
            AppLogger.error("ConsoleTabController", "bind: ${e.message}")
            host.showCrashScreen(e, "Console Tab Bind")
        }
    }

    /**
     * Sets the adapter filter, then tints only the matching button with the theme's colorSecondary
     * and sets the others to transparent (0). For example, "WARN" highlights filterWarnBtn, and
     * null highlights the All button.
     */
    private fun applyFilter(adapter: ConsoleLogAdapter, level: String?) {
        activeFilterLevel = level
        adapter.setFilter(level)

        // The colour is resolved from filterAllBtn's context, or from recyclerView when that
        // button is missing; the literal is used when the theme lacks the attribute.
        val highlightColor = MaterialColors.getColor(
            filterAllBtn ?: recyclerView,
            com.google.android.material.R.attr.colorSecondary,
            0xFFBB86FC.toInt()
        )
        fun tint(btn: Button?, active: Boolean) {
            btn?.setBackgroundTintList(
                ColorStateList.valueOf(if (active) highlightColor else 0)
            )
        }

        tint(filterAllBtn, level == null)
        tint(filterErrorBtn, level == "ERROR")
        tint(filterWarnBtn, level == "WARN")
        tint(filterInfoBtn, level == "INFO")
        tint(filterDebugBtn, level == "DEBUG")
    }

    /**
     * Does nothing before bind, since the adapter and the lateinit recyclerView are unset.
     * Otherwise it reloads the full list from AppLogger and jumps, without animation, to the last
     * row.
     */
    override fun onTabSelected() {
        try {
            if (!isBound) return
            val adapter = consoleLogAdapter ?: return
            adapter.updateLogs(AppLogger.getLogs())
            if (adapter.itemCount > 0) {
                recyclerView.scrollToPosition(adapter.itemCount - 1)
            }
        } catch (e: Exception) {
            AppLogger.error("ConsoleTabController", "onTabSelected: ${e.message}")
        }
    }

    override fun onDestroy() {
        try {
            // Nulling the job after cancelling means a later start has nothing stale to cancel.
            consoleAutoSendJob?.cancel()
            consoleAutoSendJob = null
            // Clear the new-log callback
            AppLogger.onNewLog = null
        } catch (e: Exception) {
            Log.w("ConsoleTabController", "onDestroy: ${e.message}")
        }
    }

    /**
     * Cancelling first keeps a single loop alive. Each pass waits 60 s before sending, so the
     * first send comes a minute after start. The loop ends when the job is cancelled or the
     * preference is off, checked after each send. A failed send is caught inside the loop, so the
     * loop keeps going.
     */
    private fun startConsoleAutoSendJob() {
        consoleAutoSendJob?.cancel()
        consoleAutoSendJob = host.hostLifecycleScope.launch {
            while (isActive && host.settingsPreferences.isConsoleAutoSendLogs()) {
                delay(60_000)
                try {
                    // Runs the blocking network call on the IO dispatcher while the loop itself
                    // stays on the scope's dispatcher.
                    withContext(Dispatchers.IO) {
                        sendConsoleLogsToDashboard(host.settingsPreferences.getConsoleLastSentIndex(), isManualSend = false)
                    }
                } catch (e: Exception) {
                    Log.e("ConsoleTabController", "Auto-send: ${e.message}", e)
                    AppLogger.error("ConsoleTabController", "Auto-send: ${e.message}")
                }
            }
        }
    }

    /**
     * Callers run this on Dispatchers.IO because it does blocking HTTP I/O; toasts are posted to
     * the UI thread only for manual sends. It posts the entries from fromIndex to the end of the
     * log as one JSON batch and advances the saved index only on success.
     */
    internal fun sendConsoleLogsToDashboard(fromIndex: Int, isManualSend: Boolean) {
        // A lookup failure counts as a blank ID, which aborts silently for auto-send and with a
        // toast for a manual send.
        val deviceId = try {
            DeviceIdProvider.getDeviceId(host.activity)
        } catch (e: Exception) {
            ""
        }
        if (deviceId.isBlank()) {
            if (isManualSend) {
                host.activity.runOnUiThread {
                    Toast.makeText(host.activity, "Device ID not available", Toast.LENGTH_SHORT).show()
                }
            }
            return
        }

        val allEntries = AppLogger.getLogs()
        // For example, an index of 40 with 40 entries means there is nothing new. An index left
        // larger than the list also stops here.
        if (fromIndex >= allEntries.size) {
            if (isManualSend) {
                host.activity.runOnUiThread {
                    Toast.makeText(host.activity, "No new logs to send", Toast.LENGTH_SHORT).show()
                }
            }
            return
        }

        // With fromIndex 40 and 55 entries, subList(40, 55) yields the 15 newest entries.
        val newEntries = allEntries.subList(fromIndex, allEntries.size)
        // Each entry becomes a JSON object. Its level is lowercased and "warn" is renamed, so
        // "WARN" becomes "warning" and "ERROR" becomes "error"; a null detail is sent as "".
        val logs = newEntries.map { entry ->
            mapOf(
                "message" to entry.message,
                "type" to entry.level.lowercase().let { if (it == "warn") "warning" else it },
                "tag" to entry.tag,
                "detail" to (entry.detail ?: "")
            )
        }

        val url = URL("${host.apiBaseUrl}/add_log_batch.php")
        val conn = url.openConnection() as HttpURLConnection
        conn.requestMethod = "POST"
        conn.setRequestProperty("Content-Type", "application/json; charset=utf-8")
        conn.doOutput = true
        // Connecting may take up to 15 s and reading the reply up to 30 s before the call throws.
        conn.connectTimeout = 15000
        conn.readTimeout = 30000

        val body = JSONObject().apply {
            put("device_id", deviceId)
            put("logs", JSONArray(logs.map { JSONObject(it) }))
        }
        // The body has the shape {"device_id": ..., "logs": [...]} and is written as UTF-8; use
        // closes the stream even if the write fails.
        conn.outputStream.use { out ->
            out.write(body.toString().toByteArray(Charsets.UTF_8))
        }

        // Reading responseCode completes the request. A non-2xx reply body comes from errorStream
        // and falls back to "".
        val code = conn.responseCode
        val responseStr = if (code in 200..299) {
            conn.inputStream?.use { stream -> stream.bufferedReader().readText() }
        } else {
            conn.errorStream?.use { stream -> stream.bufferedReader().readText() } ?: ""
        }
        conn.disconnect()

        if (code in 200..299) {
            // The index moves to the size captured before the request, for example 55. Entries
            // logged during the send, including this method's own success entry, therefore go in
            // the next batch.
            host.settingsPreferences.setConsoleLastSentIndex(allEntries.size)
            val inserted = try {
                // Uses the server's "inserted" count when the reply is JSON containing that key;
                // otherwise it falls back to the number of entries sent.
                JSONObject(responseStr).optInt("inserted", logs.size)
            } catch (e: Exception) {
                logs.size
            }
            if (isManualSend) {
                host.activity.runOnUiThread {
                    Toast.makeText(host.activity, "Sent $inserted log(s) to dashboard", Toast.LENGTH_SHORT).show()
                }
            }
            AppLogger.info("ConsoleTabController", "Sent $inserted logs to dashboard (device: $deviceId)")
        } else {
            if (isManualSend) {
                host.activity.runOnUiThread {
                    Toast.makeText(host.activity, "Send failed: $responseStr", Toast.LENGTH_LONG).show()
                }
            }
            // The saved index is unchanged on failure, so the same entries are sent again on the
            // next attempt.
            AppLogger.error("ConsoleTabController", "add_log_batch failed: $code $responseStr")
        }
    }

    companion object {
        private const val TAG = "ConsoleTabController"
    }
}
