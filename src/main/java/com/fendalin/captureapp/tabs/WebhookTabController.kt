/*
 * Runs one tab of the app with three panes (send, receive and history) that a TabLayout switches
 * between. The receive pane starts and stops a local CaptureServer. Each captured request is
 * handed to the main thread, which adds it to the list, posts a notification, shows a snackbar and
 * writes it to WebhookHistoryRepository. The send pane saves the outgoing webhook settings to
 * CameraOptionsPreferences and posts a fixed JSON test payload from a background thread, recording
 * that send in the same history. The history pane reads that repository through
 * WebhookHistoryAdapter, which supports filtering and bulk deletion. All view fields stay null
 * until bind runs, so every helper checks them before use.
 */
package com.fendalin.captureapp.tabs

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.Typeface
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

import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import com.google.android.material.color.MaterialColors
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.tabs.TabLayout
import com.fendalin.captureapp.R
import com.fendalin.captureapp.camera.CameraOptionsPreferences
import com.fendalin.captureapp.console.AppLogger
import com.fendalin.captureapp.host.AppHost
import com.fendalin.captureapp.host.TabController
import com.fendalin.captureapp.notes.LocalNotesRepository
import com.fendalin.captureapp.notes.QuickNoteBottomSheet
import com.fendalin.captureapp.settings.FeatureLockPreferences
import com.fendalin.captureapp.ui.webhook.CaptureServer
import com.fendalin.captureapp.ui.webhook.WebhookAdapter
import com.fendalin.captureapp.ui.webhook.WebhookEntry
import com.fendalin.captureapp.ui.webhook.WebhookHistoryAdapter
import com.fendalin.captureapp.ui.webhook.WebhookHistoryEntry
import com.fendalin.captureapp.ui.webhook.WebhookHistoryRepository

import java.io.OutputStreamWriter
import java.net.HttpURLConnection
import java.net.Inet4Address
import java.net.NetworkInterface
import java.net.URL
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class WebhookTabController(private val host: AppHost) : TabController {
    /**
     * CHANNEL_ID is used both when the channel is created and when each notification is built, so
     * the two must stay equal or notifications go to a channel that does not exist.
     */
    companion object { private const val TAG="WebhookTabController"; private const val CHANNEL_ID="ftt_webhook_v2"; private const val CHANNEL_NAME="Webhook Captured" }
    /**
     * isBound becomes true only at the end of a bind that throws nothing, so a bind that failed
     * can be tried again.
     */
    private var tabView: View?=null; private var rootLayout: CoordinatorLayout?=null; override var isBound=false
    /**
     * This first adapter exists only so the field is never null; setupReceiveTab replaces it with
     * the instance that is actually attached to the recycler.
     */
    private var adapter=WebhookAdapter { showDetail(it) }; private var server: CaptureServer?=null
    /**
     * The handler is tied to the main looper, so it is how server callbacks and test-send results
     * get back onto the UI thread.
     */
    private var isRunning=false; private val handler= Handler(Looper.getMainLooper())
    /**
     * boundPort holds the port the running server really uses, which can differ from the port
     * field if the user edits it after starting; onTabSelected reads this value while the server
     * runs.
     */
    private var boundPort=9000
    private var recycler: RecyclerView?=null; private var statusText: TextView?=null; private var urlText: TextView?=null
    private var portInput: EditText?=null; private var startStopBtn: Button?=null; private var clearBtn: Button?=null; private var autoScrollCheck: CheckBox?=null
    private var addressesContainer: LinearLayout?=null
    private var enableSwitch: SwitchCompat?=null; private var typeSpinner: Spinner?=null; private var webhookUrlInput: EditText?=null
    private var sendModeSpinner: Spinner?=null; private var saveConfigBtn: Button?=null; private var testSendBtn: Button?=null
    private var historyContainer: LinearLayout?=null
    /**
     * The order of these options is stored by position: index 0 is the fallback type, and the
     * lowercased name is what gets saved to preferences.
     */
    private val webhookTypeOptions=arrayOf("Discord","Teams","Custom")
    /**
     * Index 1 maps to the stored value "auto" and index 0 to "manual", both in setupSendTab and in
     * saveWebhookConfig.
     */
    private val webhookSendModeOptions=arrayOf("Manual","Auto After Capture")
    private var historyRepository: WebhookHistoryRepository?=null
    private var historyAdapter: WebhookHistoryAdapter?=null
    private var bulkActionBar: LinearLayout?=null; private var bulkSelectionCount: TextView?=null
    /**
     * notifId goes up by one for each notification, so each capture gets its own notification
     * instead of replacing the previous one.
     */
    private var notifId=1000
    /**
     * SimpleDateFormat is not thread-safe, but the shown code only formats with it inside handler
     * posts, which run on the main thread.
     */
    private val tsFormatter= SimpleDateFormat("HH:mm:ss.SSS",Locale.getDefault())

    /**
     * Ignores repeated calls once bound. Any exception is logged and sent to the host's crash
     * screen instead of being thrown further.
     */
    override fun bind(tabView: View) {
        try {
            if(isBound) return
            this.tabView=tabView
            rootLayout=tabView as? CoordinatorLayout ?: tabView.findViewById(R.id.webhookRootLayout)
            // The repository must exist before setupHistoryTab and any capture callback run,
            // because both read or write through it.
            historyRepository= WebhookHistoryRepository(host.appContext)
            // bindViews has to run first, since every setup step reads the view fields it fills.
            // setupTabLayout also needs historyContainer to be set already.
            bindViews(); setupToolbar(); setupTabLayout(); setupReceiveTab(); setupSendTab(); setupHistoryTab()
            // The feature toggle runs after the views are bound so that it can disable the start
            // button that bindViews found.
            applyFeatureToggles(); setupQuickAddFab("Webhook")
            isBound=true
        } catch(e: Exception) { Log.e(TAG,"bind: ${e.message}",e); AppLogger.error(TAG,"bind: ${e.message}"); host.showCrashScreen(e,"Webhook Tab bind") }
    }

    override fun onTabSelected() {
        try {
            // While the server runs, the port comes from boundPort. Otherwise it is parsed from
            // the input, and text that is blank or not a number falls back to 9000, so " 8080 "
            // gives 8080 and "abc" gives 9000.
            val port=if(isRunning) boundPort else portInput?.text?.toString()?.trim()?.toIntOrNull()?:9000
            // The address list is rebuilt each time the tab is shown, because the device's
            // interfaces may have changed since the last time.
            populateAddresses(port)
            // The history is reloaded from the repository so that entries stored while the tab was
            // hidden appear.
            historyAdapter?.submitList(historyRepository?.getAll()?:emptyList())
            statusText?.text=if(isRunning) "Webhook server running on port $port" else "Server not running"
        } catch(e: Exception) { Log.e(TAG,"onTabSelected: ${e.message}",e); AppLogger.error(TAG,"onTabSelected: ${e.message}") }
    }

    /**
     * Stopping the server here lets the listening port go when the host is destroyed.
     */
    override fun onDestroy() { try { stopServer() } catch(e: Exception) { Log.e(TAG,"onDestroy: ${e.message}",e); AppLogger.error(TAG,"onDestroy: ${e.message}") } }

    /**
     * Looks up every view this controller uses. Any id missing from the layout leaves its field
     * null, and later steps skip it.
     */
    private fun bindViews() {
        val v=tabView?:return
        recycler=v.findViewById(R.id.webhookRecycler); statusText=v.findViewById(R.id.webhookStatus); urlText=v.findViewById(R.id.webhookUrl)
        portInput=v.findViewById(R.id.webhookPort); startStopBtn=v.findViewById(R.id.webhookStartStop)
        clearBtn=v.findViewById(R.id.webhookClear); autoScrollCheck=v.findViewById(R.id.webhookAutoScroll)
        addressesContainer=v.findViewById(R.id.addressesContainer)
        enableSwitch=v.findViewById(R.id.webhookEnableSwitch); typeSpinner=v.findViewById(R.id.webhookTypeSpinner)
        webhookUrlInput=v.findViewById(R.id.webhookSendUrlInput); sendModeSpinner=v.findViewById(R.id.webhookSendModeSpinner)
        saveConfigBtn=v.findViewById(R.id.saveWebhookConfigBtn); testSendBtn=v.findViewById(R.id.testSendBtn)
        historyContainer=v.findViewById(R.id.historyContainer)
    }

    private fun setupToolbar() {
        // The navigation icon opens the host's main menu. A missing toolbar is skipped without
        // error.
        try { tabView?.findViewById<Toolbar>(R.id.webhookToolbar)?.apply { title="Webhooks"; setNavigationOnClickListener { host.showMainMenu() } } }
        catch(e: Exception) { Log.e(TAG,"setupToolbar: ${e.message}",e) }
    }

    /**
     * Tab positions are fixed: 0 shows the send pane, 1 the receive pane and 2 the history pane.
     * The capture snackbar depends on position 2 being history.
     */
    private fun setupTabLayout() {
        val v=tabView?:return
        val tabLayout=v.findViewById<TabLayout>(R.id.webhookTabLayout)?:return
        val sendContainer=v.findViewById<View>(R.id.sendContainer)?:return
        val receiveContainer=v.findViewById<View>(R.id.receiveContainer)?:return
        // If any of the three containers or the tab layout is missing, no listener is attached and
        // the panes keep whatever visibility the layout gives them.
        val histContainer=historyContainer?:return
        // The send pane is shown at start to match tab position 0.
        sendContainer.visibility=View.VISIBLE; receiveContainer.visibility=View.GONE; histContainer.visibility=View.GONE
        tabLayout.addOnTabSelectedListener(object: TabLayout.OnTabSelectedListener {
            // All three panes are hidden first and then only the selected one is shown, so exactly
            // one is visible for positions 0 to 2.
            override fun onTabSelected(tab: TabLayout.Tab) { try { sendContainer.visibility=View.GONE; receiveContainer.visibility=View.GONE; histContainer.visibility=View.GONE; when(tab.position){0->sendContainer.visibility=View.VISIBLE;1->receiveContainer.visibility=View.VISIBLE;2->histContainer.visibility=View.VISIBLE} } catch(e: Exception) { Log.e(TAG,"onTabSelected: ${e.message}",e) } }
            override fun onTabUnselected(tab: TabLayout.Tab) {}; override fun onTabReselected(tab: TabLayout.Tab) {}
        })
    }

    private fun setupReceiveTab() {
        try {
            val rv=recycler?:return
            // This adapter is the one that startServer's callback writes to and clearBtn clears.
            adapter=WebhookAdapter { showDetail(it) }
            rv.layoutManager=LinearLayoutManager(host.activity); rv.adapter=adapter
            portInput?.setText("9000")
            startStopBtn?.setOnClickListener { if(isRunning) stopServer() else startServer() }
            // Clears both the server's stored entries and the visible list, so the two stay in
            // step.
            clearBtn?.setOnClickListener { server?.clearEntries(); adapter.clear(); statusText?.text="Cleared" }
            tabView?.findViewById<View>(R.id.webhookCopyUrl)?.setOnClickListener {
                // Copies the primary URL that populateAddresses put in urlText; a blank value
                // copies nothing.
                val url=urlText?.text?.toString()?:""
                if(url.isNotBlank()) copyToClipboard("webhook_url", url)
            }
            val port=portInput?.text?.toString()?.trim()?.toIntOrNull()?:9000
            populateAddresses(port)
        } catch(e: Exception) { Log.e(TAG,"setupReceiveTab: ${e.message}",e); AppLogger.error(TAG,"setupReceiveTab: ${e.message}") }
    }

    /**
     * A port that does not parse falls back to 9000. The notification channel is created before
     * the server starts, so it exists by the time the first capture posts to it.
     */
    private fun startServer() {
        try {
            val pi=portInput?:return; val btn=startStopBtn?:return
            val port=pi.text.toString().trim().toIntOrNull()?:9000
            createNotificationChannel()
            server=CaptureServer(port)
            // onCapture may be called off the main thread, so all handling is posted through the
            // main-looper handler before it touches views, adapters or the repository.
            server?.onCapture={ entry ->
                handler.post {
                    try {
                        adapter.addEntry(entry)
                        statusText?.text="${adapter.itemCount} request(s) captured"
                        // coerceAtLeast(0) keeps the scroll target from going below 0 when the
                        // list count is 0.
                        if(autoScrollCheck?.isChecked==true) recycler?.scrollToPosition((adapter.itemCount-1).coerceAtLeast(0))
                        postWebhookNotification(entry)
                        // Each capture is also stored as a "received" history entry with the local
                        // receive time, using the capture's own timestamp text as its label.
                        val historyEntry=WebhookHistoryEntry(direction="received", method=entry.method, url=entry.path, headers=entry.headers, body=entry.body, remoteIp=entry.remoteIp, timestampMs=System.currentTimeMillis(), timestampLabel=entry.timestamp)
                        historyRepository?.addEntry(historyEntry)
                        // The entry is added to the front of the history adapter so it shows at
                        // once without reloading the repository.
                        historyAdapter?.prependEntry(historyEntry)
                        val anchor=rootLayout?:tabView
                        // The snackbar's History action selects tab 2, which setupTabLayout maps
                        // to the history pane. The path is cut to 30 characters.
                        if(anchor!=null) Snackbar.make(anchor, "Webhook: ${entry.method} ${entry.path.take(30)}", Snackbar.LENGTH_SHORT).setAction("History") { tabView?.findViewById<TabLayout>(R.id.webhookTabLayout)?.getTabAt(2)?.select() }.show()
                    } catch(e2: Exception) { Log.e(TAG,"onCapture post: ${e2.message}",e2) }
                }
            }
            // isRunning and boundPort are set only after start() returns, so a start that throws
            // leaves the controller marked as stopped.
            server?.start(); isRunning=true; boundPort=port; btn.text="⏹ Stop"
            // The button takes the theme's error color while running; the literal is only the
            // fallback used when the attribute does not resolve.
            btn.backgroundTintList= ColorStateList.valueOf(MaterialColors.getColor(btn, com.google.android.material.R.attr.colorError, Color.parseColor("#F44336")))
            // The address list is rebuilt with the port that was actually bound.
            populateAddresses(port); statusText?.text="Webhook server running on port $port"; AppLogger.info(TAG,"Webhook server started on port $port")
        } catch(e: Exception) { Log.e(TAG,"startServer: ${e.message}",e); AppLogger.error(TAG,"startServer: ${e.message}"); statusText?.text="Start failed: ${e.message}"; Toast.makeText(host.activity, "Start failed: ${e.message}", Toast.LENGTH_SHORT).show(); isRunning=false }
    }

    /**
     * When no server exists, the stop call is skipped, but the button, status text and flag are
     * still reset to the stopped state. Clears the server reference so that the next start builds
     * a new CaptureServer.
     */
    private fun stopServer() {
        try { server?.stop(); server=null; isRunning=false; startStopBtn?.apply { text="▶ Start"; backgroundTintList=ColorStateList.valueOf(MaterialColors.getColor(this, R.attr.fttColorSuccess, Color.parseColor("#4CAF50"))) }; statusText?.text="Server stopped"; AppLogger.info(TAG,"Webhook server stopped") }
        catch(e: Exception) { Log.e(TAG,"stopServer: ${e.message}",e); AppLogger.error(TAG,"stopServer: ${e.message}") }
    }

    /**
     * Returns (label, IPv4 address) pairs for every interface that is up and not loopback. Any
     * failure while listing interfaces gives an empty list.
     */
    private fun getAllIps(): List<Pair<String,String>> {
        return try {
            NetworkInterface.getNetworkInterfaces()?.asSequence().orEmpty()
                .filter { it.isUp && !it.isLoopback }
                .flatMap { iface -> iface.inetAddresses.asSequence().filterIsInstance<Inet4Address>().filter { !it.isLoopbackAddress }.map { iface.displayName to it.hostAddress } }
                .mapNotNull { (name, ip) ->
                    if(ip==null) return@mapNotNull null
                    val label=when {
                        ip.startsWith("192.168.") -> "WiFi"
                        ip.startsWith("10.") -> "LAN"
                        ip.startsWith("172.") && (ip.split(".").getOrNull(1)?.toIntOrNull()?:0) in 16..31 -> "LAN"
                        ip.startsWith("100.") -> "VPN / Tailscale"
                        else -> name
                    }
                    label to ip
                }.toList()
        } catch(e: Exception) { Log.e(TAG,"getAllIps: ${e.message}",e); emptyList() }
    }

    /**
     * Rebuilds the address rows from scratch each time. The first address becomes the primary URL
     * in urlText.
     */
    private fun populateAddresses(port: Int) {
        try {
            val container=addressesContainer?:return; container.removeAllViews()
            val addrs=getAllIps()
            // With no addresses, a placeholder message is shown and urlText gets a template URL,
            // so the copy button still has text to copy.
            if(addrs.isEmpty()) { container.addView(TextView(host.activity).apply { text="No network addresses found"; textSize=12f; setTextColor(MaterialColors.getColor(host.activity.window.decorView, R.attr.fttColorMuted, Color.parseColor("#888888"))); setPadding(0,8,0,0) }); urlText?.text="http://<phone-ip>:$port"; return }
            for((i, pair) in addrs.withIndex()) {
                val (label, ip)=pair; val url="http://$ip:$port"
                if(i==0) urlText?.text=url
                container.addView(LinearLayout(host.activity).apply {
                    orientation=LinearLayout.HORIZONTAL; setPadding(0,6,0,6)
                    addView(TextView(host.activity).apply { text=label; textSize=10f; setTextColor(MaterialColors.getColor(host.activity.window.decorView,R.attr.fttColorInfo, Color.parseColor("#64B5F6"))); setPadding(0,0,8,0); layoutParams=LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT).apply { marginEnd=8 } })
                    addView(TextView(host.activity).apply { text=url; textSize=12f; typeface=Typeface.MONOSPACE; setTextColor(MaterialColors.getColor(host.activity.window.decorView,R.attr.fttColorAccentTeal, Color.parseColor("#80CBC4"))); setTextIsSelectable(true); layoutParams=LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f) })
                    // Each row's Copy button captures that row's own URL.
                    addView(Button(host.activity).apply { text="Copy"; textSize=10f; setPadding(12,4,12,4); layoutParams=LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT); setOnClickListener { copyToClipboard("webhook_url", url) } })
                })
                // A 1-pixel divider is added between rows but not after the last one.
                if(i<addrs.size-1) container.addView(View(host.activity).apply { layoutParams=LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,1); setBackgroundColor(MaterialColors.getColor(host.activity.window.decorView, com.google.android.material.R.attr.colorOutlineVariant, Color.parseColor("#2A2A2A"))) })
            }
        } catch(e: Exception) { Log.e(TAG,"populateAddresses: ${e.message}",e); AppLogger.error(TAG,"populateAddresses: ${e.message}") }
    }

    /**
     * Fills the spinners and loads the saved send settings. If any of the four required views is
     * missing, nothing is set up, including the save and test button listeners.
     */
    private fun setupSendTab() {
        try {
            val ts=typeSpinner?:return; val ms=sendModeSpinner?:return; val es=enableSwitch?:return; val wu=webhookUrlInput?:return
            ts.adapter= ArrayAdapter(host.activity, android.R.layout.simple_spinner_dropdown_item, webhookTypeOptions)
            ms.adapter= ArrayAdapter(host.activity, android.R.layout.simple_spinner_dropdown_item, webhookSendModeOptions)
            val prefs= CameraOptionsPreferences(host.appContext); es.isChecked=prefs.isWebhookEnabled; wu.setText(prefs.webhookUrl)
            // The stored type is matched without regard to case. A value matching no option gives
            // -1, which is raised to 0, so an unknown type selects "Discord", while a stored
            // "teams" selects index 1.
            val typeIdx=webhookTypeOptions.indexOfFirst { it.lowercase(Locale.ROOT)==prefs.webhookType.lowercase(Locale.ROOT) }.coerceAtLeast(0)
            // Only the exact stored value "auto" selects the second mode; anything else shows
            // "Manual".
            ts.setSelection(typeIdx); ms.setSelection(if(prefs.webhookSendMode=="auto") 1 else 0)
            saveConfigBtn?.setOnClickListener { saveWebhookConfig() }; testSendBtn?.setOnClickListener { sendTestWebhook() }
        } catch(e: Exception) { Log.e(TAG,"setupSendTab: ${e.message}",e); AppLogger.error(TAG,"setupSendTab: ${e.message}") }
    }

    /**
     * Writes the four send settings in the same forms that setupSendTab reads back: lowercase type
     * name and "auto" or "manual".
     */
    private fun saveWebhookConfig() {
        try {
            val prefs= CameraOptionsPreferences(host.appContext)
            prefs.isWebhookEnabled=enableSwitch?.isChecked==true; prefs.webhookUrl=webhookUrlInput?.text?.toString()?.trim().orEmpty()
            // A missing spinner counts as position 0.
            prefs.webhookType=webhookTypeOptions[typeSpinner?.selectedItemPosition?:0].lowercase(Locale.ROOT)
            prefs.webhookSendMode=if((sendModeSpinner?.selectedItemPosition?:0)==1) "auto" else "manual"
            Toast.makeText(host.activity, "Webhook config saved", Toast.LENGTH_SHORT).show(); AppLogger.info(TAG,"Webhook send config saved")
        } catch(e: Exception) { Log.e(TAG,"saveWebhookConfig: ${e.message}",e); AppLogger.error(TAG,"saveWebhookConfig: ${e.message}"); Toast.makeText(host.activity, "Save failed: ${e.message}", Toast.LENGTH_SHORT).show() }
    }

    /**
     * The network call runs on a new thread because Android does not allow network I/O on the main
     * thread. The result and the history entry are posted back through the handler.
     */
    private fun sendTestWebhook() {
        val url= webhookUrlInput?.text?.toString()?.trim().orEmpty()
        if(url.isBlank()) { Toast.makeText(host.activity, "Enter a webhook URL first", Toast.LENGTH_SHORT).show(); return }
        // The button stays disabled until the result is posted, which keeps a second test from
        // starting while one is in flight.
        testSendBtn?.isEnabled=false
        // sentAt is captured before the thread starts, so the history entry records when the send
        // began, not when it finished.
        val sentAt=System.currentTimeMillis(); val payload="""{"content":"FTT Webhook test from device","username":"FTT Deployer"}"""
        Thread {
            // code stays -1 when the request fails before a response arrives, and that -1 is what
            // the history entry stores.
            var result=""; var code=-1; var conn: HttpURLConnection?=null
            try {
                conn=URL(url).openConnection() as HttpURLConnection
                conn.requestMethod="POST"; conn.setRequestProperty("Content-Type","application/json")
                conn.doOutput=true; conn.connectTimeout=8000; conn.readTimeout=8000
                // Writing the body through use closes the writer before the response code is read.
                OutputStreamWriter(conn.outputStream).use { it.write(payload) }
                code=conn.responseCode; result="Response: ${conn.responseCode} ${conn.responseMessage}"
            } catch(e: Exception) { result="Error: ${e.message}"; Log.e(TAG,"sendTestWebhook: ${e.message}",e); AppLogger.error(TAG,"sendTestWebhook: ${e.message}") } finally { conn?.disconnect() }
            // The results are copied into vals so the posted lambda captures values that no longer
            // change.
            val finalResult=result; val finalCode=code
            handler.post {
                testSendBtn?.isEnabled=true; Toast.makeText(host.activity, finalResult, Toast.LENGTH_LONG).show()
                try {
                    val ts=tsFormatter.format(Date(sentAt))
                    // Sent entries store the URL and payload but no headers or remote IP.
                    val historyEntry=WebhookHistoryEntry(direction="sent", method="POST", url=url, body=payload, responseCode=finalCode, timestampMs=sentAt, timestampLabel=ts)
                    historyRepository?.addEntry(historyEntry); historyAdapter?.prependEntry(historyEntry)
                } catch(e2: Exception) { Log.e(TAG,"sendTestWebhook history: ${e2.message}",e2) }
            }
        }.start()
    }

    /**
     * Uses the application context for the clipboard service and shows a short "Copied" toast;
     * failures are only logged.
     */
    private fun copyToClipboard(label: String, text: String) { try { val cm=host.appContext.getSystemService(android.content.Context.CLIPBOARD_SERVICE) as android.content.ClipboardManager; cm.setPrimaryClip(android.content.ClipData.newPlainText(label, text)); Toast.makeText(host.activity, "Copied", Toast.LENGTH_SHORT).show() } catch(e: Exception) { Log.e(TAG,"copyToClipboard: ${e.message}",e) } }
    /**
     * Only the start/stop button follows the "allow_server_start" flag, and it is set once at bind
     * time.
     */
    private fun applyFeatureToggles() { try { val flp= FeatureLockPreferences(host.appContext); startStopBtn?.isEnabled=flp.isTabFeatureEnabled("webhookTab","allow_server_start") } catch(e: Exception) { Log.e(TAG,"applyFeatureToggles: ${e.message}",e); AppLogger.error(TAG,"applyFeatureToggles: ${e.message}") } }

    /**
     * Builds a plain-text summary of the request. The query, headers and body sections are left
     * out when they are empty.
     */
    private fun showDetail(entry: WebhookEntry) {
        try {
            val msg=buildString { appendLine("[${entry.timestamp}] ${entry.method} ${entry.path}"); if(entry.queryString.isNotEmpty()) appendLine("Query: ${entry.queryString}"); appendLine("From: ${entry.remoteIp}"); appendLine(); if(entry.headers.isNotEmpty()) { appendLine("Headers:"); appendLine(entry.headers); appendLine() }; if(entry.body.isNotEmpty()) { appendLine("Body:"); append(entry.body) } }
            AlertDialog.Builder(host.activity).setTitle("Request Detail").setMessage(msg).setPositiveButton("Copy Body") { _,_ -> copyToClipboard("body", entry.body) }.setNegativeButton("Close", null).show()
        } catch(e: Exception) { Log.e(TAG,"showDetail: ${e.message}",e) }
    }

    /**
     * Called on every server start. Creating a channel with an existing id does not add a second
     * channel. High importance together with vibration and lights lets captures alert the user.
     */
    private fun createNotificationChannel() { try { val channel= NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH).apply { description="Shown when a webhook request is received"; enableVibration(true); enableLights(true) }; (host.appContext.getSystemService(android.content.Context.NOTIFICATION_SERVICE) as NotificationManager).createNotificationChannel(channel) } catch(e: Exception) { Log.e(TAG,"createNotificationChannel: ${e.message}",e) } }

    private fun postWebhookNotification(entry: WebhookEntry) {
        try {
            val nm=host.appContext.getSystemService(android.content.Context.NOTIFICATION_SERVICE) as NotificationManager
            // Long paths keep their end: a path longer than 40 characters becomes "..." plus its
            // last 37 characters, so 40 characters in total.
            val shortPath=if(entry.path.length>40) "...${entry.path.takeLast(37)}" else entry.path
            // Bodies longer than 60 characters are cut to 57 plus "...", giving 60. An empty body
            // shows "No body".
            val body=if(entry.body.length>60) entry.body.take(57)+"..." else entry.body.ifEmpty { "No body" }
            // The launch intent asks MainActivity to reuse an existing instance and passes the
            // webhook tab's id as an extra.
            val launchIntent=Intent(host.activity, com.fendalin.captureapp.MainActivity::class.java).apply { flags=Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP; putExtra("launch_tab_id","webhookTab") }
            // Every notification uses request code 0, so they share one PendingIntent, and
            // FLAG_UPDATE_CURRENT refreshes its extras each time.
            val pendingIntent=PendingIntent.getActivity(host.appContext, 0, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
            val notification= NotificationCompat.Builder(host.appContext, CHANNEL_ID).setSmallIcon(android.R.drawable.ic_dialog_info).setContentTitle("Webhook: ${entry.method} $shortPath").setContentText(body).setPriority(NotificationCompat.PRIORITY_HIGH).setDefaults(NotificationCompat.DEFAULT_ALL).setAutoCancel(true).setContentIntent(pendingIntent).build()
            nm.notify(notifId++, notification)
        } catch(e: Exception) { Log.e(TAG,"postWebhookNotification: ${e.message}",e) }
    }

    /**
     * Wires the history list to the repository. The adapter's selection callbacks show or hide the
     * bulk action bar and update the selection count.
     */
    private fun setupHistoryTab() {
        try {
            val v=tabView?:return
            val recyclerView=v.findViewById<RecyclerView>(R.id.webhookHistoryRecycler)?:return
            bulkActionBar=v.findViewById(R.id.bulkActionBar); bulkSelectionCount=v.findViewById(R.id.bulkSelectionCount)
            historyAdapter= WebhookHistoryAdapter()
            recyclerView.layoutManager=LinearLayoutManager(host.activity); recyclerView.adapter=historyAdapter
            historyAdapter?.submitList(historyRepository?.getAll()?:emptyList())
            historyAdapter?.onSelectModeChanged={ active -> bulkActionBar?.visibility=if(active) View.VISIBLE else View.GONE }
            historyAdapter?.onSelectionChanged={ count -> bulkSelectionCount?.text="$count selected" }
            // If both chips are checked, "received" wins over "sent". With neither checked, the
            // filter is set to null.
            v.findViewById<ChipGroup>(R.id.historyFilterChipGroup)?.setOnCheckedStateChangeListener { _,checkedIds -> try { historyAdapter?.setFilter(when { checkedIds.contains(R.id.chipReceived)->"received"; checkedIds.contains(R.id.chipSent)->"sent"; else->null }) } catch(e: Exception) { Log.e(TAG,"history filter: ${e.message}",e) } }
            v.findViewById<Chip>(R.id.chipAll)?.isChecked=true
            v.findViewById<Button>(R.id.btnSelectAll)?.setOnClickListener { try { historyAdapter?.selectAll() } catch(e: Exception) { Log.e(TAG,"selectAll: ${e.message}",e) } }
            // An empty selection does nothing. After deleting, the list is reloaded from the
            // repository instead of edited in place.
            v.findViewById<Button>(R.id.btnDeleteSelected)?.setOnClickListener { try { val ids=historyAdapter?.getSelectedIds()?:emptySet(); if(ids.isEmpty()) return@setOnClickListener; historyRepository?.deleteMultiple(ids); historyAdapter?.exitSelectMode(); historyAdapter?.submitList(historyRepository?.getAll()?:emptyList()) } catch(e: Exception) { Log.e(TAG,"deleteSelected: ${e.message}",e) } }
            // Clearing needs confirmation. After it, select mode is left and the list is replaced
            // with an empty one.
            v.findViewById<Button>(R.id.btnClearAll)?.setOnClickListener { try { AlertDialog.Builder(host.activity).setTitle("Clear History").setMessage("Delete all webhook history entries?").setPositiveButton("Clear All") { _,_ -> historyRepository?.clearAll(); historyAdapter?.exitSelectMode(); historyAdapter?.submitList(emptyList()) }.setNegativeButton("Cancel", null).show() } catch(e: Exception) { Log.e(TAG,"clearAll: ${e.message}",e) } }
            v.findViewById<Button>(R.id.btnCancelSelect)?.setOnClickListener { try { historyAdapter?.exitSelectMode() } catch(e: Exception) { Log.e(TAG,"cancelSelect: ${e.message}",e) } }
        } catch(e: Exception) { Log.e(TAG,"setupHistoryTab: ${e.message}",e); AppLogger.error(TAG,"setupHistoryTab: ${e.message}") }
    }

    /**
     * Does nothing if the layout has no quick-add button.
     */
    private fun setupQuickAddFab(tabTitle: String) {
        try {
            val fab=tabView?.findViewById<View>(R.id.quickAddFab)?:return
            // A single notes repository is created here and reused for every click.
            val notesRepo=LocalNotesRepository(host.activity)
            // The note is tagged with tabTitle.
            fab.setOnClickListener { try { QuickNoteBottomSheet.show(host.activity, notesRepo, {}, tabTitle = tabTitle) } catch(e: Exception) { Log.e(TAG,"quickAddFab click: ${e.message}",e) } }
        } catch(e: Exception) { Log.e(TAG,"setupQuickAddFab: ${e.message}",e) }
    }
}
