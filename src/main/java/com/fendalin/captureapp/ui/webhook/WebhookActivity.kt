/*
 * Runs a three-tab webhook screen. The Send tab edits and saves outgoing webhook settings and
 * fires a test POST. The Receive tab runs a local CaptureServer on a chosen port and lists the
 * requests it captures. The History tab shows entries from WebhookHistoryRepository in both
 * directions. onCreate binds views before wiring the tabs, so each setup method finds its fields
 * assigned. Captured requests and test-send results reach the UI only through the main-looper
 * handler, which updates the live list, notifications and history together.
 */
package com.fendalin.captureapp.ui.webhook

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SwitchCompat
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.app.NotificationCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.chip.ChipGroup
import com.google.android.material.color.MaterialColors
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.tabs.TabLayout
import com.fendalin.captureapp.R
import com.fendalin.captureapp.camera.CameraOptionsPreferences
import com.fendalin.captureapp.console.AppLogger
import com.fendalin.captureapp.logging.ActivityLogger
import com.fendalin.captureapp.notes.LocalNotesRepository
import com.fendalin.captureapp.notes.QuickNoteBottomSheet
import com.fendalin.captureapp.settings.FeatureLockPreferences
import com.fendalin.captureapp.theme.FttThemedAppCompatActivity
import com.fendalin.captureapp.theme.FttToolbarHelper
import java.io.OutputStreamWriter
import java.net.HttpURLConnection
import java.net.Inet4Address
import java.net.NetworkInterface
import java.net.URL
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class WebhookActivity : FttThemedAppCompatActivity() {

    /**
     * Log tag shared by every Log.e and AppLogger call in this class, so all failures from this
     * screen can be found under one name.
     */
    private val TAG = "WebhookActivity"

    /**
     * Channel id used both when the channel is created and when each notification is built; the
     * two must match or notifications post to a channel that does not exist.
     */
    private val CHANNEL_ID = "ftt_webhook_v2"
    private val CHANNEL_NAME = "Webhook Captured"

    /**
     * Incremented after each notify, so every captured request gets its own notification id (1000,
     * 1001, …) instead of replacing the previous one.
     */
    private var notifId = 1000

    /**
     * Set in onCreate and subtracted in onDestroy to report how long the screen was open.
     */
    private var openedAtMs = 0L
    private lateinit var rootLayout: CoordinatorLayout
    private lateinit var historyRepository: WebhookHistoryRepository
    private lateinit var historyAdapter: WebhookHistoryAdapter
    private lateinit var bulkActionBar: LinearLayout
    private lateinit var bulkSelectionCount: TextView
    private lateinit var addressesContainer: LinearLayout

    /**
     * Formats the test-send timestamp as hours, minutes, seconds and milliseconds. It is only
     * called inside handler.post, so this shared SimpleDateFormat is used from the main thread
     * alone.
     */
    private val tsFormatter = SimpleDateFormat("HH:mm:ss.SSS", Locale.getDefault())

    private lateinit var recycler: RecyclerView

    private lateinit var statusText: TextView

    private lateinit var urlText: TextView

    private lateinit var portInput: EditText

    private lateinit var startStopBtn: Button

    private lateinit var clearBtn: Button

    private lateinit var autoScrollCheck: CheckBox
    private lateinit var enableSwitch: SwitchCompat

    private lateinit var typeSpinner: Spinner

    /**
     * Built again in setupReceiveTab. The instance that lasts is the one attached to the recycler
     * there, so later calls act on the adapter the list actually shows.
     */
    private var adapter = WebhookAdapter { showDetail(it) }

    private lateinit var webhookUrlInput: EditText

    private lateinit var sendModeSpinner: Spinner

    private lateinit var saveConfigBtn: Button

    private lateinit var testSendBtn: Button

    /**
     * Main-looper handler used to return to the UI thread from the capture callback and from the
     * test-send thread.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Order matters: the spinner index maps to these entries, and the lowercase name is what gets
     * saved, so index 0 is Discord, 1 Teams and 2 Custom.
     */
    private val webhookTypeOptions = arrayOf("Discord", "Teams", "Custom")
    /**
     * Index 1 is stored as "auto" and anything else as "manual" by saveWebhookConfig, and
     * setupSendTab reverses that mapping.
     */
    private val webhookSendModeOptions = arrayOf("Manual", "Auto After Capture")

    private var server: CaptureServer? = null
    /**
     * Decides whether the start/stop button starts or stops the server. It is set true only after
     * start returns without throwing.
     */
    private var isRunning = false

    /**
     * Any exception thrown during setup skips the remaining setup steps and shows a toast instead
     * of crashing the screen.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        try {
            setContentView(R.layout.activity_webhook)
            openedAtMs = System.currentTimeMillis()
            ActivityLogger.trackOpen(this, "webhookTab")
            rootLayout = findViewById(R.id.webhookRootLayout)
            val toolbar = findViewById<Toolbar>(R.id.webhookToolbar)
            FttToolbarHelper.setup(this, toolbar, "Webhooks")
            toolbar.setNavigationOnClickListener { finish() }

            // Created before setupHistoryTab, which loads its list from this repository, and
            // before any capture or test send writes to it.
            historyRepository = WebhookHistoryRepository(this)

            bindReceiveViews()
            bindSendViews()
            setupTabLayout()
            setupReceiveTab()
            setupSendTab()
            setupHistoryTab()
            // Runs after setupReceiveTab so the feature lock can override the start/stop button's
            // enabled state.
            applyFeatureToggles()
            setupQuickAddFab("Webhook")

        } catch (ex: Exception) {
            Log.e(TAG, "onCreate: ${ex.message}", ex)
            AppLogger.error(TAG, "onCreate: ${ex.message}")
            ActivityLogger.trackError(this, "webhookTab", "onCreate failed", ex)
            Toast.makeText(this, "Webhook error: ${ex.message}", Toast.LENGTH_SHORT).show()
        }
    }

    private fun bindReceiveViews() {
        recycler          = findViewById(R.id.webhookRecycler)
        statusText        = findViewById(R.id.webhookStatus)
        urlText           = findViewById(R.id.webhookUrl)
        portInput         = findViewById(R.id.webhookPort)
        startStopBtn      = findViewById(R.id.webhookStartStop)
        clearBtn          = findViewById(R.id.webhookClear)
        autoScrollCheck   = findViewById(R.id.webhookAutoScroll)
        addressesContainer = findViewById(R.id.addressesContainer)
    }

    private fun bindSendViews() {
        enableSwitch    = findViewById(R.id.webhookEnableSwitch)
        typeSpinner     = findViewById(R.id.webhookTypeSpinner)
        webhookUrlInput = findViewById(R.id.webhookSendUrlInput)
        sendModeSpinner = findViewById(R.id.webhookSendModeSpinner)
        saveConfigBtn   = findViewById(R.id.saveWebhookConfigBtn)
        testSendBtn     = findViewById(R.id.testSendBtn)
    }

    private fun setupTabLayout() {
        val tabLayout      = findViewById<TabLayout>(R.id.webhookTabLayout)
        val sendContainer  = findViewById<View>(R.id.sendContainer)
        val recvContainer  = findViewById<View>(R.id.receiveContainer)
        // Assigns the lateinit historyContainer declared near the end of the class. Only the send
        // container starts visible, matching tab 0.
        historyContainer   = findViewById(R.id.historyContainer)
        sendContainer.visibility = View.VISIBLE
        recvContainer.visibility = View.GONE
        historyContainer.visibility = View.GONE
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            // Hides all three containers and then shows the one for the selected position. A
            // position outside 0–2 leaves everything hidden.
            override fun onTabSelected(tab: TabLayout.Tab) {
                try {
                    sendContainer.visibility = View.GONE
                    recvContainer.visibility = View.GONE
                    historyContainer.visibility = View.GONE
                    when (tab.position) {
                        0 -> sendContainer.visibility = View.VISIBLE
                        1 -> recvContainer.visibility = View.VISIBLE
                        2 -> historyContainer.visibility = View.VISIBLE
                    }
                } catch (ex: Exception) {
                    Log.e(TAG, "onTabSelected: ${ex.message}", ex)
                }
            }
            override fun onTabUnselected(tab: TabLayout.Tab) {}
            override fun onTabReselected(tab: TabLayout.Tab) {}
        })
    }

    private fun setupReceiveTab() {
        adapter = WebhookAdapter { showDetail(it) }
        recycler.layoutManager = LinearLayoutManager(this)
        recycler.adapter = adapter
        // Prefills port 9000, so the address list and the first start use 9000 unless the user
        // edits the field.
        portInput.setText("9000")
        startStopBtn.setOnClickListener { if (isRunning) stopServer() else startServer() }
        // Clears both the server's stored entries, when a server exists, and the visible list.
        // History entries are kept.
        clearBtn.setOnClickListener { server?.clearEntries(); adapter.clear(); statusText.text = "Cleared" }

        findViewById<View>(R.id.webhookCopyUrl).setOnClickListener {
            // Copies the primary URL shown in urlText, which populateAddresses sets to the first
            // detected address. A blank text is ignored.
            val url = urlText.text.toString(); if (url.isNotBlank()) copyToClipboard("webhook_url", url)
        }

        // Falls back to 9000 if the field does not parse as an integer.
        val initPort = portInput.text.toString().toIntOrNull() ?: 9000
        populateAddresses(initPort)
    }

    /**
     * Reads the port, creates the notification channel, builds a CaptureServer whose callback
     * feeds the UI, starts it, and then flips the button to its stop state. On failure the state
     * is left as not running and the error is shown in the status text and a toast.
     */
    private fun startServer() {
        try {
            // Non-numeric or empty input becomes 9000; for example "90a0" parses to null and the
            // server uses 9000.
            val port = portInput.text.toString().trim().toIntOrNull() ?: 9000
            // Created before the server starts so the channel exists by the time the first capture
            // posts a notification.
            createNotificationChannel()
            server = CaptureServer(port).apply {
                onCapture = { entry ->
                    handler.post {
                        try {
                            // Everything in this block touches views, so it runs inside
                            // handler.post on the main thread, whatever thread the server calls
                            // onCapture from.
                            adapter.addEntry(entry)
                            statusText.text = "${adapter.itemCount} request(s) captured"
                            // Scrolls to the last item, index itemCount - 1, only when auto-scroll
                            // is ticked.
                            if (autoScrollCheck.isChecked) recycler.scrollToPosition(adapter.itemCount - 1)
                            postWebhookNotification(entry)
                            // Received requests are stored with responseCode 0, because no
                            // response code is recorded for them, and with the capture's own
                            // timestamp text as the label.
                            val histEntry = WebhookHistoryEntry(
                                direction = "received",
                                method = entry.method,
                                url = entry.path,
                                headers = entry.headers,
                                body = entry.body,
                                responseCode = 0,
                                remoteIp = entry.remoteIp,
                                timestampMs = System.currentTimeMillis(),
                                timestampLabel = entry.timestamp
                            )
                            historyRepository.addEntry(histEntry)
                            // Keeps the on-screen history in step with the repository without
                            // reloading the whole list.
                            historyAdapter.prependEntry(histEntry)
                            // Shows at most the first 30 characters of the path. The History
                            // action selects tab 2, which triggers the tab listener that reveals
                            // the history container.
                            Snackbar.make(rootLayout, "Webhook: ${entry.method} ${entry.path.take(30)}",
                                Snackbar.LENGTH_SHORT
                            ).setAction("History") {
                                val tabLayout = findViewById<TabLayout>(R.id.webhookTabLayout)
                                tabLayout.getTabAt(2)?.select()
                            }.show()
                        } catch (e: Exception) { Log.e(TAG, "onCapture post: ${e.message}", e) }
                    }
                }
            }
            server!!.start()
            isRunning = true
            startStopBtn.text = "⏹ Stop"
            // Colors the button with the theme's error color. The third argument is the fallback
            // MaterialColors uses when the attribute is not defined in the theme.
            startStopBtn.backgroundTintList = ColorStateList.valueOf(
                MaterialColors.getColor(startStopBtn, com.google.android.material.R.attr.colorError, Color.parseColor("#F44336")))
            // Refreshes the address rows so the URLs carry the port actually used, which may
            // differ from the field text if it did not parse.
            populateAddresses(port)
            statusText.text = "Webhook server running on port $port"
            AppLogger.info(TAG, "Webhook server started on port $port")
        } catch (ex: Exception) {
            Log.e(TAG, "startServer: ${ex.message}", ex)
            ActivityLogger.trackError(this, "webhookTab", "startServer failed", ex)
            statusText.text = "Start failed: ${ex.message}"
            isRunning = false
            Toast.makeText(this, "Start failed: ${ex.message}", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Stops and drops any running server, then resets the button and status. With no server the
     * stop call is skipped, but the UI still resets.
     */
    private fun stopServer() {
        try {
            server?.stop(); server = null; isRunning = false
            startStopBtn.text = "▶ Start"
            startStopBtn.backgroundTintList = ColorStateList.valueOf(
                MaterialColors.getColor(startStopBtn, R.attr.fttColorSuccess, Color.parseColor("#4CAF50")))
            statusText.text = "Server stopped"; AppLogger.info(TAG, "Webhook server stopped")
        } catch (ex: Exception) {
            Log.e(TAG, "stopServer: ${ex.message}", ex)
            ActivityLogger.trackError(this, "webhookTab", "stopServer failed", ex)
        }
    }

    /**
     * Collects IPv4 addresses from interfaces that are up and not loopback, each paired with a
     * label. Any exception gives an empty list, which populateAddresses treats as no addresses.
     */
    private fun getAllIps(): List<Pair<String, String>> {
        val result = mutableListOf<Pair<String, String>>()
        try {
            val ifaces = NetworkInterface.getNetworkInterfaces() ?: return result
            for (iface in ifaces) {
                if (!iface.isUp || iface.isLoopback) continue
                for (addr in iface.inetAddresses) {
                    if (addr !is Inet4Address || addr.isLoopbackAddress) continue
                    val ip = addr.hostAddress ?: continue
                    // Prefix checks run in order. 192.168.x is WiFi; 10.x and 172.16–172.31 are
                    // LAN; 100.x is VPN / Tailscale. Anything else uses the interface's display
                    // name.
                    val label = when {
                        ip.startsWith("192.168.") -> "WiFi"
                        ip.startsWith("10.") -> "LAN"
                        ip.startsWith("172.") && ip.split(".").getOrNull(1)?.toIntOrNull()?.let { it in 16..31 } == true -> "LAN"
                        ip.startsWith("100.") -> "VPN / Tailscale"
                        else -> iface.displayName
                    }
                    result += label to ip
                }
            }
        } catch (ex: Exception) { Log.e(TAG, "getAllIps: ${ex.message}", ex); return emptyList() }
        return result
    }

    /**
     * Rebuilds the address list from scratch, one row per address with a label, a selectable URL
     * and a Copy button.
     */
    private fun populateAddresses(port: Int) {
        try {
            // Cleared first so repeated calls, on setup and on every server start, do not stack
            // duplicate rows.
            addressesContainer.removeAllViews()
            val ips = getAllIps()
            if (ips.isEmpty()) {
                val tv = TextView(this)
                tv.text = "No network addresses found"
                tv.textSize = 12f
                tv.setTextColor(MaterialColors.getColor(window.decorView, R.attr.fttColorMuted, Color.parseColor("#888888")))
                tv.setPadding(0, 8, 0, 0)
                addressesContainer.addView(tv)
                // With no addresses, urlText shows a placeholder instead of a real URL.
                urlText.text = "http://<phone-ip>:$port"
                return
            }
            ips.forEachIndexed { idx, (label, ip) ->
                val url = "http://$ip:$port"
                // The first address in interface order becomes the primary URL used by the top
                // copy button.
                if (idx == 0) urlText.text = url
                val row = LinearLayout(this)
                row.orientation = LinearLayout.HORIZONTAL; row.setPadding(0, 6, 0, 6)
                val labelView = TextView(this)
                labelView.text = label; labelView.textSize = 10f
                labelView.setTextColor(MaterialColors.getColor(window.decorView, R.attr.fttColorInfo, Color.parseColor("#64B5F6")))
                labelView.setPadding(0, 0, 8, 0)
                labelView.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT).also { it.marginEnd = 8 }
                // Gives labels a shared minimum width of five section gaps, so the URL columns
                // line up across rows.
                labelView.minWidth = labelView.resources.getDimensionPixelSize(R.dimen.ftt_ui_section_gap) * 5; row.addView(labelView)
                val urlView = TextView(this)
                urlView.text = url; urlView.textSize = 12f; urlView.typeface = Typeface.MONOSPACE
                urlView.setTextColor(MaterialColors.getColor(window.decorView, R.attr.fttColorAccentTeal, Color.parseColor("#80CBC4")))
                urlView.setTextIsSelectable(true)
                // Zero width with weight 1 lets the URL take all the space left between the label
                // and the Copy button.
                urlView.layoutParams = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f)
                row.addView(urlView)
                val copyBtn = Button(this)
                copyBtn.text = "Copy"; copyBtn.textSize = 10f; copyBtn.setPadding(12, 4, 12, 4)
                copyBtn.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                // Each button captures its own row's url, so it copies that address and not the
                // primary one.
                copyBtn.setOnClickListener { copyToClipboard("webhook_url", url) }
                row.addView(copyBtn); addressesContainer.addView(row)
                // Adds a one-pixel divider between rows but not after the last one.
                if (idx < ips.size - 1) {
                    val div = View(this)
                    div.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1)
                    div.setBackgroundColor(MaterialColors.getColor(window.decorView, com.google.android.material.R.attr.colorOutlineVariant, Color.parseColor("#2A2A2A")))
                    addressesContainer.addView(div)
                }
            }
        } catch (ex: Exception) { Log.e(TAG, "populateAddresses: ${ex.message}", ex); ActivityLogger.trackError(this, "webhookTab", "populateAddresses failed", ex) }
    }

    private fun setupSendTab() {
        try {
            // Spinner positions line up with the option arrays, which saveWebhookConfig relies on
            // when it reads selectedItemPosition.
            typeSpinner.adapter = ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, webhookTypeOptions)
            sendModeSpinner.adapter = ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, webhookSendModeOptions)

            val cameraPrefs = CameraOptionsPreferences(this)
            enableSwitch.isChecked = cameraPrefs.isWebhookEnabled
            webhookUrlInput.setText(cameraPrefs.webhookUrl)
            // Case-insensitive match of the stored type. A stored "teams" selects index 1. An
            // unknown or empty value gives -1, which coerceAtLeast turns into 0, Discord.
            val idx = webhookTypeOptions.indexOfFirst {
                it.lowercase() == cameraPrefs.webhookType.lowercase()
            }.coerceAtLeast(0)
            typeSpinner.setSelection(idx)
            // Only the exact string "auto" selects index 1; any other stored value shows Manual.
            val modeIdx = if (cameraPrefs.webhookSendMode == "auto") 1 else 0
            sendModeSpinner.setSelection(modeIdx)

            saveConfigBtn.setOnClickListener { saveWebhookConfig() }
            testSendBtn.setOnClickListener { sendTestWebhook() }
        } catch (ex: Exception) {
            Log.e(TAG, "setupSendTab: ${ex.message}", ex)
            ActivityLogger.trackError(this, "webhookTab", "setupSendTab failed", ex)
        }
    }

    /**
     * Writes the current form to CameraOptionsPreferences in the same encoding setupSendTab reads:
     * lowercase type name, and "auto" or "manual".
     */
    private fun saveWebhookConfig() {
        try {
            val prefs = CameraOptionsPreferences(this)
            prefs.isWebhookEnabled = enableSwitch.isChecked
            // Trimmed before storing, so surrounding spaces never reach the saved URL.
            prefs.webhookUrl = webhookUrlInput.text.toString().trim()
            prefs.webhookType = webhookTypeOptions[typeSpinner.selectedItemPosition].lowercase()
            prefs.webhookSendMode = if (sendModeSpinner.selectedItemPosition == 1) "auto" else "manual"
            Toast.makeText(this, "Webhook config saved", Toast.LENGTH_SHORT).show()
            AppLogger.info(TAG, "Webhook send config saved")
        } catch (ex: Exception) {
            Log.e(TAG, "saveWebhookConfig: ${ex.message}", ex)
            ActivityLogger.trackError(this, "webhookTab", "saveWebhookConfig failed", ex)
            Toast.makeText(this, "Save failed: ${ex.message}", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Sends a fixed JSON payload to the URL in the field, not the saved one, on a background
     * thread, then records the attempt in history on the main thread.
     */
    private fun sendTestWebhook() {
        val url = webhookUrlInput.text.toString().trim()
        if (url.isBlank()) { Toast.makeText(this, "Enter a webhook URL first", Toast.LENGTH_SHORT).show(); return }
        // Disabled until the result is posted back, which prevents overlapping test sends from
        // repeated taps.
        testSendBtn.isEnabled = false
        val sentAtMs = System.currentTimeMillis()
        val payload = """{"content":"FTT Webhook test from device","username":"FTT Deployer"}"""
        Thread {
            var result = ""
            // Stays -1 when the request throws before a response is read, so failed sends appear
            // in history with code -1.
            var responseCode = -1
            var conn: HttpURLConnection? = null
            try {
                conn = (URL(url).openConnection() as HttpURLConnection).apply {
                    requestMethod = "POST"; setRequestProperty("Content-Type", "application/json")
                    // Connect and read timeouts of 8000 ms each bound how long the button can stay
                    // disabled when the host does not answer.
                    doOutput = true; connectTimeout = 8000; readTimeout = 8000
                }
                // The use block closes the writer, which flushes the payload before responseCode
                // is read.
                OutputStreamWriter(conn.outputStream).use { it.write(payload) }
                responseCode = conn.responseCode
                result = "Response: ${conn.responseCode} ${conn.responseMessage}"
            } catch (ex: Exception) {
                result = "Error: ${ex.message}"
                Log.e(TAG, "sendTestWebhook: ${ex.message}", ex)
                ActivityLogger.trackError(this, "webhookTab", "sendTestWebhook failed", ex)
            } finally {
                // Runs on success and failure alike; conn is null only if the connection was never
                // opened.
                conn?.disconnect()
            }
            // Copied into a val so the main-thread lambda captures the final value.
            val code = responseCode
            handler.post {
                testSendBtn.isEnabled = true
                Toast.makeText(this, result, Toast.LENGTH_LONG).show()
                try {
                    // Formats the time the send started, not when the reply arrived.
                    val displayTime = tsFormatter.format(Date(sentAtMs))
                    val histEntry = WebhookHistoryEntry(
                        direction = "sent",
                        method = "POST",
                        url = url,
                        headers = "",
                        body = payload,
                        responseCode = code,
                        remoteIp = "",
                        timestampMs = sentAtMs,
                        timestampLabel = displayTime
                    )
                    historyRepository.addEntry(histEntry)
                    historyAdapter.prependEntry(histEntry)
                } catch (histEx: Exception) {
                    Log.e(TAG, "sendTestWebhook record history: ${histEx.message}", histEx)
                }
            }
        }.start()
    }

    /**
     * Puts plain text on the system clipboard under the given label and confirms with a toast.
     * Errors are only logged.
     */
    private fun copyToClipboard(label: String, text: String) {
        try {
            val cm = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            cm.setPrimaryClip(ClipData.newPlainText(label, text))
            Toast.makeText(this, "Copied", Toast.LENGTH_SHORT).show()
        } catch (ex: Exception) { Log.e(TAG, "copyToClipboard: ${ex.message}", ex) }
    }

    private fun applyFeatureToggles() {
        try {
            val featureLockPreferences = FeatureLockPreferences(this)
            // The start/stop button is enabled only when the feature lock allows server start for
            // this tab. An exception leaves the button as it was.
            startStopBtn.isEnabled = featureLockPreferences.isTabFeatureEnabled("webhookTab", "allow_server_start")
        } catch (ex: Exception) {
            Log.e(TAG, "applyFeatureToggles: ${ex.message}", ex)
            ActivityLogger.trackError(this, "webhookTab", "applyFeatureToggles failed", ex)
        }
    }

    /**
     * Builds a text summary of one captured request, leaving out the query, headers and body
     * sections when they are empty. "Copy Body" copies only the body.
     */
    private fun showDetail(entry: WebhookEntry) {
        try {
            val body = buildString {
                append("[${entry.timestamp}] ${entry.method} ${entry.path}\n")
                if (entry.queryString.isNotEmpty()) append("Query: ${entry.queryString}\n")
                append("From: ${entry.remoteIp}\n\n")
                if (entry.headers.isNotEmpty()) append("Headers:\n${entry.headers}\n\n")
                if (entry.body.isNotEmpty()) append("Body:\n${entry.body}")
            }
            AlertDialog.Builder(this).setTitle("Request Detail").setMessage(body)
                .setPositiveButton("Copy Body") { _, _ -> copyToClipboard("body", entry.body) }
                .setNegativeButton("Close", null).show()
        } catch (ex: Exception) { Log.e(TAG, "showDetail: ${ex.message}", ex) }
    }

    private fun createNotificationChannel() {
        try {
            // High importance with vibration and lights. The channel is created on every server
            // start.
            val channel = NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH)
            channel.description = "Shown when a webhook request is received"
            channel.enableVibration(true); channel.enableLights(true)
            val nm = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            nm.createNotificationChannel(channel)
        } catch (ex: Exception) { Log.e(TAG, "createNotificationChannel: ${ex.message}", ex) }
    }

    private fun postWebhookNotification(entry: WebhookEntry) {
        try {
            val nm = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // Paths longer than 40 characters keep only their last 37 characters after "...". A
            // 50-character path therefore shows as 40 characters ending with its tail.
            val summary = "${entry.method} ${entry.path.let { if (it.length > 40) "..." + it.takeLast(37) else it }}"
            // Bodies over 60 characters are cut to 57 characters plus "...", making 60. Empty
            // bodies show "No body".
            val preview = when { entry.body.length > 60 -> entry.body.take(57) + "..."; entry.body.isNotEmpty() -> entry.body; else -> "No body" }
            val intent = Intent(this, WebhookActivity::class.java).apply {
                // SINGLE_TOP reuses this activity when it is already on top instead of stacking a
                // new copy.
                flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
            }
            // Request code 0 with FLAG_UPDATE_CURRENT means every notification shares one
            // PendingIntent, updated in place. FLAG_IMMUTABLE is required for new PendingIntents
            // on recent Android versions.
            val pending = PendingIntent.getActivity(this, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
            val notif = NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.ic_dialog_info)
                .setContentTitle("Webhook: $summary")
                .setContentText(preview)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setDefaults(NotificationCompat.DEFAULT_ALL)
                .setAutoCancel(true)
                .setContentIntent(pending)
                .build()
            nm.notify(notifId++, notif)
        } catch (e: Exception) {
            Log.e(TAG, "postWebhookNotification: ${e.message}", e)
        }
    }

    /**
     * Loads saved history into the adapter and wires the filter chips and bulk-selection buttons
     * to the adapter and repository.
     */
    private fun setupHistoryTab() {
        try {
            val historyRecycler = findViewById<RecyclerView>(R.id.webhookHistoryRecycler)
            bulkActionBar       = findViewById(R.id.bulkActionBar)
            bulkSelectionCount  = findViewById(R.id.bulkSelectionCount)

            historyAdapter = WebhookHistoryAdapter()
            historyRecycler.layoutManager = LinearLayoutManager(this)
            historyRecycler.adapter = historyAdapter

            historyAdapter.submitList(historyRepository.getAll())

            // The bulk action bar is shown only while the adapter is in select mode.
            historyAdapter.onSelectModeChanged = { active ->
                bulkActionBar.visibility = if (active) View.VISIBLE else View.GONE
            }
            historyAdapter.onSelectionChanged = { count ->
                bulkSelectionCount.text = "$count selected"
            }

            // Filter chips
            findViewById<ChipGroup>(R.id.historyFilterChipGroup)
                .setOnCheckedStateChangeListener { _, checkedIds ->
                    try {
                        // Received is checked before sent, so it wins if both chips are checked.
                        // No chip checked gives null, which the adapter receives as its filter.
                        historyAdapter.setFilter(when {
                            checkedIds.contains(R.id.chipReceived) -> "received"
                            checkedIds.contains(R.id.chipSent)     -> "sent"
                            else                                   -> null
                        })
                    } catch (e: Exception) { Log.e(TAG, "filter chip: ${e.message}", e) }
                }

            // Bulk action buttons
            findViewById<Button>(R.id.btnSelectAll).setOnClickListener {
                try { historyAdapter.selectAll() } catch (e: Exception) { Log.e(TAG, "selectAll: ${e.message}", e) }
            }
            findViewById<Button>(R.id.btnDeleteSelected).setOnClickListener {
                try {
                    val ids = historyAdapter.getSelectedIds()
                    // Nothing is deleted or reloaded when no entry is selected.
                    if (ids.isEmpty()) return@setOnClickListener
                    historyRepository.deleteMultiple(ids)
                    historyAdapter.exitSelectMode()
                    // Reloads from the repository after deleting, so the list matches what is
                    // stored.
                    historyAdapter.submitList(historyRepository.getAll())
                } catch (e: Exception) { Log.e(TAG, "deleteSelected: ${e.message}", e) }
            }
            findViewById<Button>(R.id.btnClearAll).setOnClickListener {
                try {
                    AlertDialog.Builder(this)
                        .setTitle("Clear History")
                        .setMessage("Delete all webhook history entries?")
                        .setPositiveButton("Clear All") { _, _ ->
                            historyRepository.clearAll()
                            // Leaves select mode before emptying the list, so the bulk bar hides
                            // along with the entries.
                            historyAdapter.exitSelectMode()
                            historyAdapter.submitList(emptyList())
                        }
                        .setNegativeButton("Cancel", null)
                        .show()
                } catch (e: Exception) { Log.e(TAG, "clearAll: ${e.message}", e) }
            }
            findViewById<Button>(R.id.btnCancelSelect).setOnClickListener {
                try { historyAdapter.exitSelectMode() } catch (e: Exception) { Log.e(TAG, "cancelSelect: ${e.message}", e) }
            }
        } catch (e: Exception) {
            Log.e(TAG, "setupHistoryTab: ${e.message}", e)
            ActivityLogger.trackError(this, "webhookTab", "setupHistoryTab failed", e)
        }
    }

    /**
     * Assigned in setupTabLayout and used by its tab listener.
     */
    private lateinit var historyContainer: LinearLayout

    private fun setupQuickAddFab(tabTitle: String) {
        try {
            // Returns quietly when the layout has no quick-add button.
            val fab = findViewById<View>(R.id.quickAddFab) ?: return
            val notesRepo = LocalNotesRepository(this)
            fab.setOnClickListener {
                try {
                    // Passes the tab title so notes created here are tagged with "Webhook".
                    QuickNoteBottomSheet.show(this, notesRepo, {}, tabTitle = tabTitle)
                } catch (e: Exception) { Log.e(TAG, "quickAddFab click: ${e.message}", e) }
            }
        } catch (e: Exception) { Log.e(TAG, "setupQuickAddFab: ${e.message}", e) }
    }

    override fun onDestroy() {
        // Reports the open duration in milliseconds, measured from the time stored in onCreate.
        try { ActivityLogger.trackClose(this, "webhookTab", System.currentTimeMillis() - openedAtMs) }
        catch (ex: Exception) { Log.e(TAG, "onDestroy trackClose: ${ex.message}", ex) }
        super.onDestroy()
        // Stops any running server when the screen is destroyed, so it does not outlive the
        // activity. Its own try lets a failure here be logged without escaping.
        try { stopServer() } catch (e: Exception) { Log.e(TAG, "onDestroy: ${e.message}", e) }
    }
}
