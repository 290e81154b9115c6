package com.fendalin.captureapp.tabs

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.util.Log
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.fendalin.captureapp.R
import com.fendalin.captureapp.cabletester.CableTestMode
import com.fendalin.captureapp.cabletester.CableTestResult
import com.fendalin.captureapp.cabletester.CableTestResultListAdapter
import com.fendalin.captureapp.cabletester.CableTesterHardware
import com.fendalin.captureapp.cabletester.StubCableTesterHardware
import com.fendalin.captureapp.console.AppLogger
import com.fendalin.captureapp.host.AppHost
import com.fendalin.captureapp.host.TabController
import com.fendalin.captureapp.policy.SectionPolicyApplier
import com.fendalin.captureapp.policy.SectionPolicyPreferences
import com.fendalin.captureapp.speedtest.SpeedtestHistoryAdapter
import com.fendalin.captureapp.speedtest.SpeedtestRepository
import com.fendalin.captureapp.ui.ExpandableSectionHelper
import com.fendalin.captureapp.ui.common.FttScrollableListDefaults
import com.fendalin.captureapp.ui.networkprobe.PingResultAdapter
import com.fendalin.captureapp.ui.networkprobe.PingRunner
import com.fendalin.captureapp.ui.networkprobe.PortScanResultAdapter
import com.fendalin.captureapp.ui.networkprobe.PortScanner

import java.net.Inet4Address
import java.net.InetAddress
import java.net.NetworkInterface
import java.net.UnknownHostException
import java.text.SimpleDateFormat
import java.util.Collections
import java.util.Date
import java.util.Locale
import java.util.concurrent.atomic.AtomicInteger

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withPermit
import kotlinx.coroutines.withContext

/**
 * Controller for the Testing tab (tab_testing): ping, port scan, LAN host discovery, speed test
 * with history, and the cable tester. The speed test lives in TestingSpeedtestExt.kt, the ping UI
 * updates in Ping*.kt, and the host sweep in ScanAllHosts.kt / ScanHost.kt.
 */
class TestingTabController(internal val appHost: AppHost) : TabController {

    companion object {
        private const val TAG = "TestingTabController"
        private const val TAB_ID = "testingTab"

        /** Packets per ping run, as offered by the count spinner. */
        internal val PING_COUNTS = listOf(4, 10, 20, 50)

        /** Discovery methods offered by the scan type spinner; the second adds a TCP probe. */
        internal val SCAN_TYPES = listOf("Ping (ICMP)", "Ping + TCP (80, 443, 22, 445)")
        private val TCP_PROBE_PORTS = listOf(80, 443, 22, 445)

        private const val PORT_TIMEOUT_MS = 800
        private const val PORT_SCAN_PARALLEL = 64
        private const val DISCOVERY_TIMEOUT_MS = 500
        private const val DISCOVERY_PARALLEL = 32

        /** Largest sweep accepted, so a /16 typed by mistake does not start 65k probes. */
        internal const val MAX_DISCOVERY_HOSTS = 1024

        /**
         * Expands a discovery range into host addresses: "192.168.1.0/24" (network and broadcast
         * left out below /31), "192.168.1.10-50", "192.168.1.10-192.168.1.50" or one address.
         * Throws IllegalArgumentException for anything else or for more than [MAX_DISCOVERY_HOSTS].
         */
        internal fun expandIpRange(spec: String): List<String> {
            val s = spec.trim()
            val (first, last) = when {
                s.contains('/') -> {
                    val ip = ipToLong(s.substringBefore('/'))
                    val prefix = s.substringAfter('/').trim().toIntOrNull()
                        ?.takeIf { it in 0..32 } ?: throw IllegalArgumentException("Invalid prefix in $s")
                    val mask = if (prefix == 0) 0L else (0xFFFFFFFFL shl (32 - prefix)) and 0xFFFFFFFFL
                    val network = ip and mask
                    val broadcast = network or (mask.inv() and 0xFFFFFFFFL)
                    if (prefix >= 31) network to broadcast else (network + 1) to (broadcast - 1)
                }
                s.contains('-') -> {
                    val start = ipToLong(s.substringBefore('-'))
                    val endPart = s.substringAfter('-').trim()
                    // A bare number replaces the last octet of the start address.
                    val end = if (endPart.contains('.')) ipToLong(endPart)
                    else (start and 0xFFFFFF00L) or (endPart.toLongOrNull()?.takeIf { it in 0..255 }
                        ?: throw IllegalArgumentException("Invalid range end in $s"))
                    if (end < start) throw IllegalArgumentException("Range end is before its start: $s")
                    start to end
                }
                else -> ipToLong(s).let { it to it }
            }
            val count = last - first + 1
            if (count > MAX_DISCOVERY_HOSTS) {
                throw IllegalArgumentException("Range too large: $count hosts (max $MAX_DISCOVERY_HOSTS)")
            }
            return (first..last).map { longToIp(it) }
        }

        /** "192.168.1.37" with prefix 24 gives "192.168.1.0/24". */
        internal fun networkCidr(ip: String, prefix: Int): String {
            val mask = if (prefix == 0) 0L else (0xFFFFFFFFL shl (32 - prefix)) and 0xFFFFFFFFL
            return "${longToIp(ipToLong(ip) and mask)}/$prefix"
        }

        private fun ipToLong(ip: String): Long {
            val parts = ip.trim().split('.')
            if (parts.size != 4) throw IllegalArgumentException("Invalid IPv4 address: ${ip.trim()}")
            return parts.fold(0L) { acc, p ->
                val v = p.toIntOrNull()?.takeIf { it in 0..255 }
                    ?: throw IllegalArgumentException("Invalid IPv4 address: ${ip.trim()}")
                (acc shl 8) or v.toLong()
            }
        }

        private fun longToIp(v: Long): String =
            "${(v shr 24) and 0xFF}.${(v shr 16) and 0xFF}.${(v shr 8) and 0xFF}.${v and 0xFF}"
    }

    override var isBound: Boolean = false
        private set

    /** Work runs in the host's lifecycle scope, so it ends with the activity. */
    internal val scope: CoroutineScope get() = appHost.hostLifecycleScope

    private var boundTabView: View? = null

    /** The buttons' own labels, put back when a run ends (they read "⏹ Stop" while it runs). */
    private var pingBtnLabel: CharSequence = "Ping"
    private var portScanBtnLabel: CharSequence = "Port scan"
    private var networkScanBtnLabel: CharSequence = "Network scan"

    // ─── Ping ───
    private var testingPingInput: EditText? = null
    private var pingCountSpinner: Spinner? = null
    private var testingPingBtn: Button? = null
    private var testingPingProgressBar: ProgressBar? = null
    internal var testingPingResults: TextView? = null
    internal var pingResultsRecyclerView: RecyclerView? = null
    internal var pingResultAdapter: PingResultAdapter? = null
    private var pingJob: Job? = null

    // ─── Port scan ───
    private var testingPortScanInput: EditText? = null
    private var portRangePresetSpinner: Spinner? = null
    private var portRangeInput: EditText? = null
    private var portScanLiveOnlyToggle: Button? = null
    private var testingPortScanBtn: Button? = null
    private var testingPortScanProgressBar: ProgressBar? = null
    private var testingPortScanResults: TextView? = null
    private var portScanAdapter: PortScanResultAdapter? = null
    private var portScanJob: Job? = null

    // ─── LAN host discovery ───
    private var networkRangeInput: EditText? = null
    private var scanTypeSpinner: Spinner? = null
    private var networkScanBtn: Button? = null
    internal var networkScanProgressBar: ProgressBar? = null
    internal var networkScanResults: TextView? = null
    private var networkScanJob: Job? = null
    /** Read by [isHostReachable]; set from the scan type spinner when a sweep starts. */
    private var discoveryUseTcp = false

    // ─── Speed test (set by the admin config through setSpeedtestConfig) ───
    internal var speedtestEnabledFromServer = true
    internal var speedtestAllowEthernetFromServer = true
    internal var speedtestAllowWifiFromServer = true
    internal var speedtestAllowMobileFromServer = true
    internal var speedtestEndpointUrlFromServer = ""
    internal var speedtestCard: View? = null
    internal var speedtestNetworkSpinner: Spinner? = null
    internal var speedtestStartBtn: Button? = null
    internal var speedtestResultText: TextView? = null
    internal var speedtestEndpointLabel: TextView? = null
    internal var speedtestProgressBar: ProgressBar? = null
    internal var speedtestHistoryRecyclerView: RecyclerView? = null
    internal var speedtestRepository: SpeedtestRepository? = null
    internal var speedtestHistoryAdapter: SpeedtestHistoryAdapter? = null
    internal var speedtestJob: Job? = null

    // ─── Cable tester (mock hardware; gated by the admin config through setCableTesterConfig) ───
    internal var cableTesterEnabledFromServer = true
    internal var cableTesterModeToneEnabledFromServer = true
    internal var cableTesterModeCertifyEnabledFromServer = true
    internal var cableTesterModePoeEnabledFromServer = true
    internal val cableTesterHardware: CableTesterHardware = StubCableTesterHardware()
    internal var selectedCableTestMode: String = CableTestMode.CABLE_TEST
        private set
    /** Results of this session, newest first. */
    internal val cableTestResults = mutableListOf<CableTestResult>()
    private var cableTestResultAdapter: CableTestResultListAdapter? = null
    private var cableTesterCard: View? = null
    private var cableTesterStatus: TextView? = null
    private var cableTesterProgressBar: ProgressBar? = null
    private var cableTesterStartStopBtn: Button? = null
    private val cableModeButtons = mutableMapOf<String, Button?>()

    override fun bind(tabView: View) {
        if (isBound) return
        try {
            boundTabView = tabView
            val ctx = tabView.context

            testingPingInput = tabView.findViewById(R.id.testingPingInput)
            pingCountSpinner = tabView.findViewById(R.id.pingCountSpinner)
            testingPingBtn = tabView.findViewById(R.id.testingPingBtn)
            testingPingProgressBar = tabView.findViewById(R.id.testingPingProgressBar)
            testingPingResults = tabView.findViewById(R.id.testingPingResults)
            pingResultsRecyclerView = tabView.findViewById(R.id.pingResultsRecyclerView)

            testingPortScanInput = tabView.findViewById(R.id.testingPortScanInput)
            portRangePresetSpinner = tabView.findViewById(R.id.portRangePresetSpinner)
            portRangeInput = tabView.findViewById(R.id.portRangeInput)
            portScanLiveOnlyToggle = tabView.findViewById(R.id.portScanLiveOnlyToggle)
            testingPortScanBtn = tabView.findViewById(R.id.testingPortScanBtn)
            testingPortScanProgressBar = tabView.findViewById(R.id.testingPortScanProgressBar)
            testingPortScanResults = tabView.findViewById(R.id.testingPortScanResults)

            networkRangeInput = tabView.findViewById(R.id.networkRangeInput)
            scanTypeSpinner = tabView.findViewById(R.id.scanTypeSpinner)
            networkScanBtn = tabView.findViewById(R.id.networkScanBtn)
            networkScanProgressBar = tabView.findViewById(R.id.networkScanProgressBar)
            networkScanResults = tabView.findViewById(R.id.networkScanResults)

            speedtestCard = tabView.findViewById(R.id.sectionTestingSpeedtest)
            speedtestNetworkSpinner = tabView.findViewById(R.id.speedtestNetworkSpinner)
            speedtestStartBtn = tabView.findViewById(R.id.speedtestStartBtn)
            speedtestResultText = tabView.findViewById(R.id.speedtestResultText)
            speedtestEndpointLabel = tabView.findViewById(R.id.speedtestEndpointLabel)
            speedtestProgressBar = tabView.findViewById(R.id.speedtestProgressBar)
            speedtestHistoryRecyclerView = tabView.findViewById(R.id.speedtestHistoryRecyclerView)

            cableTesterCard = tabView.findViewById(R.id.cableTesterCard)
            cableTesterStatus = tabView.findViewById(R.id.cableTesterStatus)
            cableTesterProgressBar = tabView.findViewById(R.id.cableTesterProgressBar)
            cableTesterStartStopBtn = tabView.findViewById(R.id.cableTesterStartStopBtn)

            testingPingBtn?.text?.let { pingBtnLabel = it }
            testingPortScanBtn?.text?.let { portScanBtnLabel = it }
            networkScanBtn?.text?.let { networkScanBtnLabel = it }

            setupExpandableSections(tabView)
            setupPing(ctx)
            setupPortScan(tabView, ctx)
            setupNetworkDiscovery(tabView, ctx)
            setupSpeedtest(ctx)
            setupCableTester(tabView)

            isBound = true
            // Config may have arrived before binding; the views get it now.
            applySpeedtestConfig()
            applyCableTesterConfig()
        } catch (e: Exception) {
            Log.e(TAG, "bind: ${e.message}", e)
            AppLogger.error(TAG, "bind: ${e.message}")
            appHost.showCrashScreen(e, "Testing Tab Bind")
        }
    }

    override fun onTabSelected() {
        try {
            if (!isBound) return
            try { applySectionPolicies() } catch (e: Exception) { AppLogger.error(TAG, "applySectionPolicies: ${e.message}") }
            // The current network type decides whether a speed test is allowed, so it is re-read here.
            applySpeedtestConfig()
            appHost.sendLog("Switched to Testing tab", "info")
        } catch (e: Exception) {
            AppLogger.error(TAG, "onTabSelected: ${e.message}")
        }
    }

    override fun onConfigRefreshed() {
        try {
            if (!isBound) return
            try { applySectionPolicies() } catch (e: Exception) { AppLogger.error(TAG, "applySectionPolicies: ${e.message}") }
            // A policy reset shows every card, so the speed test and cable tester gates run after it.
            applySpeedtestConfig()
            applyCableTesterConfig()
        } catch (e: Exception) {
            AppLogger.error(TAG, "onConfigRefreshed: ${e.message}")
        }
    }

    override fun onDestroy() {
        try {
            pingJob?.cancel()
            portScanJob?.cancel()
            networkScanJob?.cancel()
            speedtestJob?.cancel()
            cableTesterHardware.stopTest()
        } catch (e: Exception) {
            AppLogger.error(TAG, "onDestroy: ${e.message}")
        }
    }

    // ─── Section policies and layout helpers ───

    private fun applySectionPolicies() {
        val root = boundTabView ?: return
        val ctx = root.context
        val tier = appHost.callerTier()
        val sections = mapOf(
            "testingConnectivity" to R.id.sectionTestingConnectivity,
            "testingPing" to R.id.sectionTestingPing,
            "testingDns" to R.id.sectionTestingDns,
            "testingSpeedtest" to R.id.sectionTestingSpeedtest
        )
        for ((id, viewId) in sections) {
            val card = root.findViewById<View>(viewId) ?: continue
            val policy = SectionPolicyPreferences.get(ctx, TAB_ID, id)
            if (policy != null) SectionPolicyApplier.apply(ctx, card, policy, tier)
            else SectionPolicyApplier.reset(card)
        }
    }

    private fun setupExpandableSections(tabView: View) {
        try {
            val ctx = tabView.context
            val expand = ctx.getString(R.string.site_timer_expand)
            val collapse = ctx.getString(R.string.site_timer_collapse)
            fun section(sectionId: String, contentId: Int, headerId: Int, toggleId: Int) {
                val content = tabView.findViewById<View>(contentId) ?: return
                val header = tabView.findViewById<View>(headerId) ?: return
                ExpandableSectionHelper.bindExpandCollapseTabSection(
                    ctx, TAB_ID, sectionId, content, header, tabView.findViewById(toggleId), expand, collapse
                )
            }
            section("testing_ping", R.id.pingContent, R.id.pingHeader, R.id.pingToggle)
            section("testing_port_scan", R.id.portScanContent, R.id.portScanHeader, R.id.portScanToggle)
            section("testing_network_discovery", R.id.networkDiscoveryContent, R.id.networkDiscoveryHeader, R.id.networkDiscoveryToggle)
            section("testing_speedtest", R.id.speedtestContent, R.id.speedtestHeader, R.id.speedtestToggle)
            section("testing_cable_tester", R.id.cableTesterContent, R.id.cableTesterHeader, R.id.cableTesterToggle)

            fun scrollArea(sectionId: String, containerId: Int, toggleId: Int, controlsId: Int, labelId: Int) {
                val container = tabView.findViewById<View>(containerId) ?: return
                ExpandableSectionHelper.bind(
                    ctx, sectionId, container,
                    tabView.findViewById(toggleId), tabView.findViewById(controlsId), tabView.findViewById(labelId)
                )
            }
            scrollArea("testing_ping_results", R.id.pingResultsScrollContainer, R.id.pingResultsModeToggle, R.id.pingResultsHeightControls, R.id.pingResultsHeightLabel)
            scrollArea("testing_port_scan_results", R.id.portScanScrollContainer, R.id.portScanResultsModeToggle, R.id.portScanResultsHeightControls, R.id.portScanResultsHeightLabel)
            scrollArea("testing_network_scan_results", R.id.networkScanScrollContainer, R.id.networkScanResultsModeToggle, R.id.networkScanResultsHeightControls, R.id.networkScanResultsHeightLabel)
            scrollArea("testing_speedtest_history", R.id.speedtestHistoryScrollContainer, R.id.speedtestHistoryModeToggle, R.id.speedtestHistoryHeightControls, R.id.speedtestHistoryHeightLabel)
        } catch (e: Exception) {
            Log.e(TAG, "setupExpandableSections: ${e.message}", e)
            AppLogger.error(TAG, "setupExpandableSections: ${e.message}")
        }
    }

    private fun spinnerOf(spinner: Spinner?, ctx: Context, entries: List<String>) {
        spinner ?: return
        val adapter = ArrayAdapter(ctx, android.R.layout.simple_spinner_item, entries)
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        spinner.adapter = adapter
    }

    private fun toast(text: String) {
        try { Toast.makeText(appHost.activity, text, Toast.LENGTH_SHORT).show() } catch (_: Exception) {}
    }

    // ─── Ping ───

    private fun setupPing(ctx: Context) {
        spinnerOf(pingCountSpinner, ctx, PING_COUNTS.map { "$it packets" })
        pingResultAdapter = PingResultAdapter()
        pingResultsRecyclerView?.let {
            FttScrollableListDefaults.applyStandardList(it)
            it.adapter = pingResultAdapter
        }
        testingPingBtn?.setOnClickListener {
            try { togglePing() } catch (e: Exception) { AppLogger.error(TAG, "testingPingBtn click: ${e.message}") }
        }
    }

    private fun togglePing() {
        if (pingJob?.isActive == true) {
            pingJob?.cancel()
            pingJob = null
            showPingCancelled(this)
            resetPingUi()
            appHost.sendLog("Ping cancelled by user", "info")
            return
        }
        val host = testingPingInput?.text?.toString()?.trim().orEmpty()
        if (host.isEmpty()) {
            toast("Enter a host name or IP address to ping")
            return
        }
        val count = PING_COUNTS.getOrElse(pingCountSpinner?.selectedItemPosition ?: 0) { PING_COUNTS[0] }
        pingResultAdapter?.clear()
        testingPingResults?.text = "Pinging $host ($count packets)…"
        testingPingBtn?.text = "⏹ Stop"
        testingPingProgressBar?.apply { isIndeterminate = true; visibility = View.VISIBLE }
        appHost.sendLog("Ping $host ($count packets)", "info")
        pingJob = scope.launch {
            try {
                val exit = PingRunner.run(
                    host, count,
                    onLine = { line -> handlePingLine(this@TestingTabController, line) },
                    onResult = { item -> handlePingResult(this@TestingTabController, item) }
                )
                val replies = pingResultAdapter?.successCount() ?: 0
                appHost.sendLog("Ping $host finished: $replies/$count replies (exit $exit)", if (replies > 0) "success" else "warning")
            } catch (e: CancellationException) {
                // The stop button already updated the UI.
                throw e
            } catch (e: Exception) {
                Log.e(TAG, "ping $host: ${e.message}", e)
                AppLogger.error("Ping", "ping $host: ${e.message}")
                showPingError(this@TestingTabController, e)
            }
            resetPingUi()
        }
    }

    private fun resetPingUi() {
        testingPingBtn?.text = pingBtnLabel
        testingPingProgressBar?.visibility = View.GONE
    }

    // ─── Port scan ───

    private fun setupPortScan(tabView: View, ctx: Context) {
        spinnerOf(portRangePresetSpinner, ctx, PortScanner.PRESETS.map { it.first })
        portRangePresetSpinner?.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // The range field is only read for the custom preset.
                val custom = PortScanner.PRESETS.getOrNull(position)?.second == null
                portRangeInput?.visibility = if (custom) View.VISIBLE else View.GONE
            }
            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }
        portScanAdapter = PortScanResultAdapter()
        tabView.findViewById<RecyclerView>(R.id.portScanResultsRecyclerView)?.let {
            FttScrollableListDefaults.applyStandardList(it)
            it.adapter = portScanAdapter
        }
        updateLiveOnlyLabel()
        portScanLiveOnlyToggle?.setOnClickListener {
            val adapter = portScanAdapter ?: return@setOnClickListener
            adapter.setLiveOnlyFilter(!adapter.isLiveOnly())
            updateLiveOnlyLabel()
        }
        testingPortScanBtn?.setOnClickListener {
            try { togglePortScan() } catch (e: Exception) { AppLogger.error(TAG, "testingPortScanBtn click: ${e.message}") }
        }
    }

    private fun updateLiveOnlyLabel() {
        portScanLiveOnlyToggle?.text = if (portScanAdapter?.isLiveOnly() == true) "Showing: open only" else "Showing: all ports"
    }

    /** Ports of the selected preset, or those typed in the range field for the custom preset. */
    private fun selectedPorts(): List<Int> {
        val preset = PortScanner.PRESETS.getOrNull(portRangePresetSpinner?.selectedItemPosition ?: 0)
        return preset?.second ?: PortScanner.parsePorts(portRangeInput?.text?.toString().orEmpty())
    }

    private fun togglePortScan() {
        if (portScanJob?.isActive == true) {
            portScanJob?.cancel()
            portScanJob = null
            testingPortScanResults?.text = "⏹ Port scan cancelled."
            resetPortScanUi()
            appHost.sendLog("Port scan cancelled by user", "info")
            return
        }
        val host = testingPortScanInput?.text?.toString()?.trim().orEmpty()
        if (host.isEmpty()) {
            toast("Enter a host name or IP address to scan")
            return
        }
        val ports = try {
            selectedPorts()
        } catch (e: IllegalArgumentException) {
            testingPortScanResults?.text = "❌ ${e.message}"
            return
        }
        if (ports.isEmpty()) {
            testingPortScanResults?.text = "❌ Enter ports to scan, e.g. 22, 80, 8000-8100"
            return
        }
        portScanAdapter?.clear()
        testingPortScanResults?.text = "Resolving $host…"
        testingPortScanBtn?.text = "⏹ Stop"
        testingPortScanProgressBar?.apply { isIndeterminate = false; progress = 0; visibility = View.VISIBLE }
        appHost.sendLog("Port scan $host (${ports.size} ports)", "info")
        portScanJob = scope.launch {
            try {
                val ip = withContext(Dispatchers.IO) { InetAddress.getByName(host).hostAddress ?: host }
                val done = AtomicInteger(0)
                val open = AtomicInteger(0)
                val semaphore = Semaphore(PORT_SCAN_PARALLEL)
                testingPortScanResults?.text = "Scanning $host ($ip): 0/${ports.size}"
                coroutineScope {
                    ports.forEach { port ->
                        launch(Dispatchers.IO) {
                            semaphore.withPermit {
                                val result = PortScanner.scanPort(ip, port, PORT_TIMEOUT_MS)
                                if (result.status == "OPEN") open.incrementAndGet()
                                val n = done.incrementAndGet()
                                withContext(Dispatchers.Main) {
                                    portScanAdapter?.addResult(result)
                                    testingPortScanProgressBar?.progress = n * 100 / ports.size
                                    testingPortScanResults?.text = "Scanning $host ($ip): $n/${ports.size} · ${open.get()} open"
                                }
                            }
                        }
                    }
                }
                testingPortScanResults?.text = "✅ Scan complete: ${open.get()} open of ${ports.size} ports on $host ($ip)"
                appHost.sendLog("Port scan $host done: ${open.get()} open of ${ports.size}", "success")
            } catch (e: CancellationException) {
                throw e
            } catch (e: UnknownHostException) {
                testingPortScanResults?.text = "❌ Unknown host: $host"
            } catch (e: Exception) {
                Log.e(TAG, "port scan $host: ${e.message}", e)
                AppLogger.error(TAG, "port scan $host: ${e.message}")
                testingPortScanResults?.text = "❌ Port scan failed: ${e.message}"
            }
            resetPortScanUi()
        }
    }

    private fun resetPortScanUi() {
        testingPortScanBtn?.text = portScanBtnLabel
        testingPortScanProgressBar?.visibility = View.GONE
    }

    // ─── LAN host discovery ───

    private fun setupNetworkDiscovery(tabView: View, ctx: Context) {
        spinnerOf(scanTypeSpinner, ctx, SCAN_TYPES)
        tabView.findViewById<Button>(R.id.networkRangeAutoDetectBtn)?.setOnClickListener {
            val range = detectLocalRange()
            if (range != null) networkRangeInput?.setText(range)
            else toast("No IPv4 network found. Connect to Wi-Fi or Ethernet first.")
        }
        networkScanBtn?.setOnClickListener {
            try { toggleNetworkScan() } catch (e: Exception) { AppLogger.error(TAG, "networkScanBtn click: ${e.message}") }
        }
    }

    /**
     * The active network's IPv4 subnet, e.g. "192.168.1.0/24", from its link properties; without
     * them, the first IPv4 address of an interface that is up.
     */
    internal fun detectLocalRange(): String? {
        try {
            val cm = appHost.appContext.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
            val link = cm?.activeNetwork?.let { cm.getLinkProperties(it) }
            link?.linkAddresses?.firstOrNull { it.address is Inet4Address && !it.address.isLoopbackAddress }?.let {
                return networkCidr(it.address.hostAddress ?: return@let, it.prefixLength)
            }
            for (iface in NetworkInterface.getNetworkInterfaces()?.toList().orEmpty()) {
                if (!iface.isUp || iface.isLoopback) continue
                val addr = iface.interfaceAddresses.firstOrNull { it.address is Inet4Address } ?: continue
                return networkCidr(addr.address.hostAddress ?: continue, addr.networkPrefixLength.toInt())
            }
        } catch (e: Exception) {
            AppLogger.error(TAG, "detectLocalRange: ${e.message}")
        }
        return null
    }

    private fun toggleNetworkScan() {
        if (networkScanJob?.isActive == true) {
            networkScanJob?.cancel()
            networkScanJob = null
            networkScanResults?.append("\n⏹ Scan cancelled.")
            resetNetworkScanUi()
            appHost.sendLog("Network discovery cancelled by user", "info")
            return
        }
        var spec = networkRangeInput?.text?.toString()?.trim().orEmpty()
        if (spec.isEmpty()) {
            // An empty range scans the network the device is on.
            spec = detectLocalRange() ?: run {
                networkScanResults?.text = "❌ Enter a range such as 192.168.1.0/24, or connect to a network."
                return
            }
            networkRangeInput?.setText(spec)
        }
        val ipList = try {
            expandIpRange(spec)
        } catch (e: IllegalArgumentException) {
            networkScanResults?.text = "❌ ${e.message}"
            return
        }
        discoveryUseTcp = (scanTypeSpinner?.selectedItemPosition ?: 0) == 1
        networkScanResults?.text = "🔍 Scanning ${ipList.size} hosts in $spec…\n"
        networkScanBtn?.text = "⏹ Stop"
        networkScanProgressBar?.apply { isIndeterminate = false; progress = 0; visibility = View.VISIBLE }
        appHost.sendLog("Network discovery $spec (${ipList.size} hosts)", "info")
        networkScanJob = scope.launch {
            val found = Collections.synchronizedList(mutableListOf<String>())
            try {
                scanAllHosts(ipList, Semaphore(DISCOVERY_PARALLEL), this@TestingTabController, found, AtomicInteger(0))
                networkScanResults?.append("\n✅ Done: ${found.size} of ${ipList.size} hosts responded.")
                appHost.sendLog("Network discovery $spec: ${found.size} hosts", "success")
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                Log.e(TAG, "network scan: ${e.message}", e)
                AppLogger.error(TAG, "network scan: ${e.message}")
                networkScanResults?.append("\n❌ Scan failed: ${e.message}")
            }
            resetNetworkScanUi()
        }
    }

    private fun resetNetworkScanUi() {
        networkScanBtn?.text = networkScanBtnLabel
        networkScanProgressBar?.visibility = View.GONE
    }

    /**
     * ICMP echo through InetAddress.isReachable; with the TCP scan type, a host that accepts or
     * refuses a connection on a common port also counts, since a refusal still proves it is up.
     */
    internal fun isHostReachable(ip: String, timeoutMs: Int): Boolean {
        return try {
            if (InetAddress.getByName(ip).isReachable(timeoutMs)) return true
            discoveryUseTcp && TCP_PROBE_PORTS.any { PortScanner.scanPort(ip, it, timeoutMs).status != "FILTERED" }
        } catch (e: Exception) {
            false
        }
    }

    // ─── Speed test ───

    private fun setupSpeedtest(ctx: Context) {
        speedtestRepository = SpeedtestRepository(ctx)
        speedtestHistoryAdapter = SpeedtestHistoryAdapter()
        speedtestHistoryRecyclerView?.let {
            FttScrollableListDefaults.applyStandardList(it)
            it.adapter = speedtestHistoryAdapter
        }
        speedtestStartBtn?.setOnClickListener {
            try {
                // While a test runs the button reads "Stop"; cancelling lets performSpeedtest reset it.
                if (speedtestJob?.isActive == true) speedtestJob?.cancel() else performSpeedtest()
            } catch (e: Exception) {
                AppLogger.error(TAG, "speedtestStartBtn click: ${e.message}")
            }
        }
    }

    // ─── Cable tester ───

    /**
     * Admin config gate for the cable tester (cable_tester_enabled and the tone, certify and PoE
     * mode flags); the plain cable test has no flag of its own.
     */
    fun setCableTesterConfig(enabled: Boolean, toneEnabled: Boolean, certifyEnabled: Boolean, poeEnabled: Boolean) {
        cableTesterEnabledFromServer = enabled
        cableTesterModeToneEnabledFromServer = toneEnabled
        cableTesterModeCertifyEnabledFromServer = certifyEnabled
        cableTesterModePoeEnabledFromServer = poeEnabled
        applyCableTesterConfig()
    }

    internal fun isCableTestModeEnabled(mode: String): Boolean = when (mode) {
        CableTestMode.TONE -> cableTesterModeToneEnabledFromServer
        CableTestMode.CERTIFY -> cableTesterModeCertifyEnabledFromServer
        CableTestMode.POE -> cableTesterModePoeEnabledFromServer
        else -> true
    }

    private fun setupCableTester(tabView: View) {
        cableModeButtons[CableTestMode.CABLE_TEST] = tabView.findViewById(R.id.cableTesterModeCableTest)
        cableModeButtons[CableTestMode.TONE] = tabView.findViewById(R.id.cableTesterModeTone)
        cableModeButtons[CableTestMode.CERTIFY] = tabView.findViewById(R.id.cableTesterModeCertify)
        cableModeButtons[CableTestMode.POE] = tabView.findViewById(R.id.cableTesterModePoe)
        for ((mode, button) in cableModeButtons) button?.setOnClickListener { selectCableTestMode(mode) }

        // Only the stub hardware exists, so the banner always says the results are simulated.
        tabView.findViewById<TextView>(R.id.cableTesterMockBanner)?.apply {
            text = "Demo mode: no cable tester hardware is connected. Results are simulated."
            visibility = if (cableTesterHardware is StubCableTesterHardware) View.VISIBLE else View.GONE
        }
        cableTestResultAdapter = CableTestResultListAdapter(emptyList())
        tabView.findViewById<RecyclerView>(R.id.cableTesterResultsList)?.let {
            it.layoutManager = LinearLayoutManager(it.context)
            it.adapter = cableTestResultAdapter
        }
        cableTesterStartStopBtn?.setOnClickListener {
            if (cableTesterHardware.status == CableTesterHardware.Status.RUNNING) stopCableTest() else startCableTest()
        }
        tabView.findViewById<Button>(R.id.cableTesterStopBtn)?.setOnClickListener { stopCableTest() }
        tabView.findViewById<Button>(R.id.cableTesterClearBtn)?.setOnClickListener {
            cableTestResults.clear()
            cableTestResultAdapter?.updateItems(cableTestResults.toList())
            cableTesterStatus?.text = "Results cleared."
        }
        tabView.findViewById<Button>(R.id.cableTesterExportBtn)?.setOnClickListener { exportCableTestResults() }
        selectCableTestMode(selectedCableTestMode)
    }

    internal fun applyCableTesterConfig() {
        try {
            cableTesterCard?.visibility = if (cableTesterEnabledFromServer) View.VISIBLE else View.GONE
            for ((mode, button) in cableModeButtons) {
                button?.visibility = if (isCableTestModeEnabled(mode)) View.VISIBLE else View.GONE
            }
            if (!cableTesterEnabledFromServer && cableTesterHardware.status == CableTesterHardware.Status.RUNNING) stopCableTest()
            // A mode switched off by the admin falls back to the plain cable test.
            if (!isCableTestModeEnabled(selectedCableTestMode)) selectCableTestMode(CableTestMode.CABLE_TEST)
        } catch (e: Exception) {
            AppLogger.error(TAG, "applyCableTesterConfig: ${e.message}")
        }
    }

    internal fun selectCableTestMode(mode: String) {
        if (!isCableTestModeEnabled(mode)) return
        selectedCableTestMode = mode
        for ((m, button) in cableModeButtons) {
            button?.isSelected = m == mode
            button?.alpha = if (m == mode) 1f else 0.6f
        }
        if (cableTesterHardware.status != CableTesterHardware.Status.RUNNING) {
            cableTesterStatus?.text = "Mode: ${CableTestMode.label(mode)}. Tap Start to run."
        }
    }

    internal fun startCableTest() {
        if (!cableTesterEnabledFromServer) return
        val mode = selectedCableTestMode
        cableTesterStatus?.text = "Running ${CableTestMode.label(mode)}…"
        cableTesterProgressBar?.apply { isIndeterminate = true; visibility = View.VISIBLE }
        cableTesterStartStopBtn?.text = "Stop"
        appHost.sendLog("Cable test started: ${CableTestMode.label(mode)}", "info")
        cableTesterHardware.startTest(mode) { passed, summary, _ ->
            val result = CableTestResult(mode, passed, summary, System.currentTimeMillis())
            cableTestResults.add(0, result)
            cableTestResultAdapter?.updateItems(cableTestResults.toList())
            cableTesterStatus?.text = "${if (passed) "✅" else "❌"} ${CableTestMode.label(mode)}: $summary"
            cableTesterProgressBar?.visibility = View.GONE
            cableTesterStartStopBtn?.text = "Start Test"
            appHost.sendLog("Cable test ${CableTestMode.label(mode)}: ${if (passed) "pass" else "fail"}", if (passed) "success" else "warning")
        }
    }

    internal fun stopCableTest() {
        cableTesterHardware.stopTest()
        cableTesterProgressBar?.visibility = View.GONE
        cableTesterStartStopBtn?.text = "Start Test"
        cableTesterStatus?.text = "⏹ Test stopped."
    }

    /** One line per result, newest first. */
    internal fun buildCableTestExport(): String {
        val fmt = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
        return buildString {
            appendLine("FTT Cable Test Results")
            for (r in cableTestResults) {
                appendLine("${fmt.format(Date(r.timestampMillis))}  ${CableTestMode.label(r.mode)}  ${if (r.passed) "PASS" else "FAIL"}  ${r.summary}")
            }
        }.trim()
    }

    private fun exportCableTestResults() {
        if (cableTestResults.isEmpty()) {
            toast("No cable test results to export")
            return
        }
        try {
            val intent = Intent(Intent.ACTION_SEND).apply {
                type = "text/plain"
                putExtra(Intent.EXTRA_SUBJECT, "Cable test results")
                putExtra(Intent.EXTRA_TEXT, buildCableTestExport())
            }
            appHost.activity.startActivity(Intent.createChooser(intent, "Export cable test results"))
        } catch (e: Exception) {
            Log.e(TAG, "exportCableTestResults: ${e.message}", e)
            AppLogger.error(TAG, "exportCableTestResults: ${e.message}")
            toast("Could not export results")
        }
    }
}
