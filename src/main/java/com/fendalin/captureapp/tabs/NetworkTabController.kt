/*
 * Drives a network-information tab by binding its views, applying per-section visibility policies
 * and expandable sections, and loading network data in the background. bindTabContent fills the
 * view fields from the host activity. onTabSelected then calls loadNetworkInfo, which runs a fixed
 * sequence of loaders in one coroutine: the overview (two public-IP lookups run in parallel under
 * a timeout), interfaces, Wi-Fi, VPN, ISP and a QR code. Each loader writes to views on the main
 * dispatcher. generateNetworkQr stores its text and bitmap in lastNetworkQrText and
 * lastNetworkQrBitmap, and the share and save handlers read both. Those handlers only show a "not
 * ready" toast until a QR has been built.
 */
package com.fendalin.captureapp.tabs

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.location.LocationManager
import android.media.MediaScannerConnection
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.wifi.ScanResult
import android.net.wifi.WifiInfo
import android.net.wifi.WifiManager
import android.os.Build
import android.os.Environment
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.FileProvider
import androidx.recyclerview.widget.RecyclerView

import com.fendalin.captureapp.R
import com.fendalin.captureapp.console.AppLogger
import com.fendalin.captureapp.debug.DevDebugManager
import com.fendalin.captureapp.host.AppHost
import com.fendalin.captureapp.host.BaseTabController
import com.fendalin.captureapp.network.NetworkInterfaceAdapter
import com.fendalin.captureapp.notes.LocalNotesRepository
import com.fendalin.captureapp.notes.Note
import com.fendalin.captureapp.policy.SectionPolicyApplier
import com.fendalin.captureapp.policy.SectionPolicyPreferences
import com.fendalin.captureapp.ui.ExpandableSectionHelper
import com.fendalin.captureapp.ui.common.FttScrollableListHost

import java.io.File
import java.io.FileOutputStream
import java.net.Inet4Address
import java.net.NetworkInterface
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout

import org.json.JSONObject

/**
 * The host supplies everything the controller touches: the activity for view lookups and system
 * services, an application context, a coroutine scope, log sinks, the caller tier and the crash
 * screen.
 */
class NetworkTabController(internal val host: AppHost) : BaseTabController(host) {

    /**
     * This is the root passed to bindTabContent. applySectionPolicies searches for section cards
     * under it and does nothing while it is null.
     */
    private var boundTabView: View? = null
    /**
     * The adapter is created only when the interfaces RecyclerView exists in the layout, so it
     * stays null otherwise.
     */
    internal var networkInterfaceAdapter: NetworkInterfaceAdapter? = null
    /**
     * These value views are looked up through host.activity rather than the tab root, so any id
     * missing from the activity layout leaves its field null. The readers in this file use safe
     * calls.
     */
    internal var connectionStatusValue: TextView? = null
    internal var networkTypeValue: TextView? = null
    internal var signalStrengthValue: TextView? = null
    internal var publicIpValue: TextView? = null
    internal var publicIpv6Value: TextView? = null
    internal var localIpValue: TextView? = null
    internal var gatewayValue: TextView? = null
    internal var networkCapabilitiesSummaryValue: TextView? = null
    internal var networkOverviewText: TextView? = null
    internal var networkErrorPanel: TextView? = null
    internal var networkLocationNotice: TextView? = null
    internal var ssidValue: TextView? = null

    /**
     * Only loadVpnInfo writes this view.
     */
    private var networkVpnValue: TextView? = null

    internal var networkTimezoneValue: TextView? = null
    internal var networkQrCodeImage: ImageView? = null
    internal var networkQrLabel: TextView? = null
    private var networkQrShareBtn: View? = null
    private var networkQrSaveBtn: View? = null
    private var networkWifiShareBtn: View? = null
    private var networkWifiSaveNoteBtn: View? = null
    /**
     * This stays empty until generateNetworkQr succeeds. buildNetworkShareText adds the "QR
     * Payload" block only when it is non-blank.
     */
    private var lastNetworkQrText: String = ""
    /**
     * This stays null until the first successful QR build, and each later reload replaces it. Both
     * image handlers check it first.
     */
    private var lastNetworkQrBitmap: Bitmap? = null

    override fun bindTabContent(tabView: View) {
        // Any exception while binding goes to the host crash screen instead of propagating, and
        // the remaining lookups are skipped.
        try {
        boundTabView = tabView
        // Initialize Network Tab UI element references
        connectionStatusValue = host.activity.findViewById(R.id.connectionStatusValue)
        networkTypeValue = host.activity.findViewById(R.id.networkTypeValue)
        signalStrengthValue = host.activity.findViewById(R.id.signalStrengthValue)
        publicIpValue = host.activity.findViewById(R.id.publicIpValue)
        publicIpv6Value = host.activity.findViewById(R.id.publicIpv6Value)
        localIpValue = host.activity.findViewById(R.id.localIpValue)
        gatewayValue = host.activity.findViewById(R.id.gatewayValue)
        networkCapabilitiesSummaryValue = host.activity.findViewById(R.id.networkCapabilitiesSummaryValue)
        networkOverviewText = host.activity.findViewById(R.id.networkOverviewText)
        networkLocationNotice = host.activity.findViewById(R.id.networkLocationNotice)
        val interfacesRv = host.activity.findViewById<RecyclerView>(R.id.networkInterfacesRecyclerView)
        if (interfacesRv != null) {
            networkInterfaceAdapter = NetworkInterfaceAdapter()
            // A failure in bindEmptyState is only logged, and the adapter is still attached on the
            // next line.
            try { FttScrollableListHost.bindEmptyState(interfacesRv, null, networkInterfaceAdapter!!) } catch (e: Exception) { AppLogger.error("NetworkTabController", "FttScrollableListHost.bindEmptyState: " + e.message) }
            interfacesRv.adapter = networkInterfaceAdapter
        }
        ssidValue = host.activity.findViewById(R.id.ssidValue)
        // These views are declared further down the class and are filled here together with the
        // fields at the top.
        bssidValue = host.activity.findViewById(R.id.bssidValue)
        wifiSignalLinkValue = host.activity.findViewById(R.id.wifiSignalLinkValue)
        frequencyValue = host.activity.findViewById(R.id.frequencyValue)
        securityStandardValue = host.activity.findViewById(R.id.securityStandardValue)
        capInternetValue = host.activity.findViewById(R.id.capInternetValue)
        capValidatedValue = host.activity.findViewById(R.id.capValidatedValue)
        capCaptiveValue = host.activity.findViewById(R.id.capCaptiveValue)
        dnsServerValue = host.activity.findViewById(R.id.dnsServerValue)
        networkErrorPanel = host.activity.findViewById(R.id.networkErrorPanel)
        networkVpnValue = host.activity.findViewById(R.id.networkVpnValue)
        networkIspValue = host.activity.findViewById(R.id.networkIspValue)
        networkCountryValue = host.activity.findViewById(R.id.networkCountryValue)
        networkTimezoneValue = host.activity.findViewById(R.id.networkTimezoneValue)
            networkQrCodeImage = host.activity.findViewById(R.id.networkQrCodeImage)
            networkQrLabel = host.activity.findViewById(R.id.networkQrLabel)
            networkQrShareBtn = host.activity.findViewById(R.id.networkQrShareBtn)
            networkQrSaveBtn = host.activity.findViewById(R.id.networkQrSaveBtn)
            networkWifiShareBtn = host.activity.findViewById(R.id.networkWifiShareBtn)
            networkWifiSaveNoteBtn = host.activity.findViewById(R.id.networkWifiSaveNoteBtn)

            // Expandable sections are resolved under tabView. The QR actions are wired last
            // because setupNetworkQrActions reads the button fields assigned just above, and a
            // null button is simply left without a listener.
            setupExpandableSections(tabView)
            setupNetworkQrActions()
        } catch (e: Exception) {
            AppLogger.error("NetworkTabController", "bind: ${e.message}")
            host.showCrashScreen(e, "Network Tab Bind")
        }
    }

    /**
     * A policy failure is logged on its own so that the data load still runs.
     */
    override fun onTabSelected() {
        try {
        if (!isBound) return
        try { applySectionPolicies() } catch (e: Exception) { AppLogger.error("NetworkTabController", "applySectionPolicies: ${e.message}") }
        // loadNetworkInfo only launches a coroutine and returns, so the "Switched to Network tab"
        // log below is sent before any data has loaded.
        loadNetworkInfo()
        host.sendLog("Switched to Network tab", "info")
        } catch (e: Exception) { AppLogger.error("NetworkTabController", "onTabSelected: ${e.message}") }
    }

    /**
     * A config refresh re-applies section policies only. The network data is not reloaded.
     */
    override fun onConfigRefreshed() {
        try {
        if (!isBound) return
        try { applySectionPolicies() } catch (e: Exception) { AppLogger.error("NetworkTabController", "applySectionPolicies: ${e.message}") }
        } catch (e: Exception) { AppLogger.error("NetworkTabController", "onConfigRefreshed: ${e.message}") }
    }

    // section policies

    private fun applySectionPolicies() {
        // If called before bindTabContent, this returns without doing anything.
        val root = boundTabView ?: return
        val ctx = root.context
        // The tier is read once per pass and used for every card.
        val tier = host.callerTier()
        // The keys are policy ids looked up under the "networkTab" scope. They differ from the
        // expandable-section ids used in setupExpandableSections, for example "networkOverview"
        // here versus "network_overview" there.
        val sections = mapOf(
            "networkOverview"      to R.id.networkOverviewCard,
            "networkInterfaces"    to R.id.sectionNetworkInterfaces,
            "wifiConnection"       to R.id.sectionWifiConnection,
            "networkCapabilities"  to R.id.sectionNetworkCapabilities,
            "dnsServers"           to R.id.sectionDnsServers,
            "vpnIspLocation"       to R.id.sectionVpnIspLocation,
            "networkQrCode"        to R.id.sectionNetworkQrCode
        )
        for ((id, viewId) in sections) {
            // A card missing from the layout is skipped without affecting the others.
            val card = root.findViewById<View>(viewId) ?: continue
            val policy = SectionPolicyPreferences.get(ctx, "networkTab", id)
            // Without a stored policy the card is reset, so removing a policy returns the card to
            // its default state on the next pass.
            if (policy != null) SectionPolicyApplier.apply(ctx, card, policy, tier)
            else SectionPolicyApplier.reset(card)
        }
    }

    private fun setupExpandableSections(tabView: View) {
        try {
            // This local helper only fixes tabView, so each line below supplies the section id and
            // the content, header and toggle-label ids.
            fun bind(sectionId: String, contentId: Int, headerId: Int, toggleId: Int) =
                bindExpandableSection(tabView, sectionId, contentId, headerId, toggleId)
            // Each id is stored under the "networkTab" scope by ExpandableSectionHelper.
            bind("network_overview",        R.id.networkOverviewDetails,     R.id.networkOverviewHeaderRow,     R.id.networkOverviewToggleLabel)
            bind("network_interfaces",      R.id.networkInterfacesContent,   R.id.networkInterfacesHeaderRow,   R.id.networkInterfacesToggleLabel)
            bind("network_wifi_connection", R.id.wifiConnectionContent,      R.id.wifiConnectionHeaderRow,      R.id.wifiConnectionToggleLabel)
            bind("network_capabilities",    R.id.networkCapabilitiesContent, R.id.networkCapabilitiesHeaderRow, R.id.networkCapabilitiesToggleLabel)
            bind("network_dns_servers",     R.id.dnsServersContent,          R.id.dnsServersHeaderRow,          R.id.dnsServersToggleLabel)
            bind("network_vpn_isp_location",R.id.vpnIspLocationContent,      R.id.vpnIspLocationHeaderRow,      R.id.vpnIspLocationToggleLabel)
            bind("network_qr",              R.id.networkQrContent,            R.id.networkQrHeaderRow,           R.id.networkQrToggleLabel)
        } catch (e: Exception) {
            // All binds share one try block, so an exception in one bind skips every section
            // listed after it.
            android.util.Log.e("NetworkTabController", "setupExpandableSections: ${e.message}", e)
            AppLogger.error("NetworkTabController", "setupExpandableSections: ${e.message}")
        }
    }

    private fun bindExpandableSection(tabView: View,
        sectionId: String,
        contentResId: Int,
        headerResId: Int,
        toggleLabelResId: Int
    ) {
        // If the content or header view is missing, the section is left unbound. A missing toggle
        // label is passed on as null.
        val content = tabView.findViewById<View>(contentResId) ?: return
        val header = tabView.findViewById<View>(headerResId) ?: return
        val toggleLabel = tabView.findViewById<TextView>(toggleLabelResId)
        ExpandableSectionHelper.bindExpandCollapseTabSection(
            tabView.context,
            "networkTab",
            sectionId,
            content,
            header,
            toggleLabel,
            tabView.context.getString(R.string.site_timer_expand),
            tabView.context.getString(R.string.site_timer_collapse)
        )
    }

    private fun setupNetworkQrActions() {
        try {
        // Tapping the QR label and tapping the Wi-Fi share button do the same thing: both share
        // the text summary.
        networkQrLabel?.setOnClickListener { shareNetworkDetails() }
        networkQrShareBtn?.setOnClickListener { shareNetworkQrImage() }
        networkQrSaveBtn?.setOnClickListener { saveNetworkQrImage() }
        networkWifiShareBtn?.setOnClickListener { shareNetworkDetails() }
        networkWifiSaveNoteBtn?.setOnClickListener { saveNetworkDetailsAsNote() }
        } catch (e: Exception) { android.util.Log.e("NetworkTabController", "setupNetworkQrActions: ${e.message}", e); AppLogger.error("NetworkTabController", "setupNetworkQrActions: ${e.message}") }
    }

    /**
     * Builds the text from whatever the views currently display, without querying the system
     * again. A blank or missing view becomes "Unknown". For example, an empty SSID view yields
     * "SSID: Unknown".
     */
    private fun buildNetworkShareText(): String {
        val status = connectionStatusValue?.text?.toString().orEmpty().ifBlank { "Unknown" }
        val type = networkTypeValue?.text?.toString().orEmpty().ifBlank { "Unknown" }
        val ssid = ssidValue?.text?.toString().orEmpty().ifBlank { "Unknown" }
        val bssid = bssidValue?.text?.toString().orEmpty().ifBlank { "Unknown" }
        val localIp = localIpValue?.text?.toString().orEmpty().ifBlank { "Unknown" }
        val gateway = gatewayValue?.text?.toString().orEmpty().ifBlank { "Unknown" }
        val dns = dnsServerValue?.text?.toString().orEmpty().ifBlank { "Unknown" }
        return buildString {
            appendLine("FTT Network Details")
            appendLine("Connection: $status")
            appendLine("Network Type: $type")
            appendLine("SSID: $ssid")
            appendLine("BSSID: $bssid")
            appendLine("Local IP: $localIp")
            appendLine("Gateway: $gateway")
            // The DNS text goes on its own line below the "DNS:" label.
            appendLine("DNS:")
            appendLine(dns)
            if (lastNetworkQrText.isNotBlank()) {
                appendLine()
                appendLine("QR Payload:")
                appendLine(lastNetworkQrText)
            }
        }.trim()
    }

    private fun shareNetworkDetails() {
        try {
            // The text is rebuilt at tap time, so it reflects the latest load.
            val intent = Intent(Intent.ACTION_SEND).apply {
                type = "text/plain"
                putExtra(Intent.EXTRA_TEXT, buildNetworkShareText())
            }
            host.activity.startActivity(Intent.createChooser(intent, "Share network details"))
        } catch (e: Exception) {
            android.util.Log.e("NetworkTabController", "shareNetworkDetails: ${e.message}", e)
            AppLogger.error("NetworkTabController", "shareNetworkDetails: ${e.message}")
            Toast.makeText(host.activity, "Could not share details", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * The image is written to a fixed cache file, so each share overwrites the previous file.
     */
    private fun shareNetworkQrImage() {
        val bitmap = lastNetworkQrBitmap
        if (bitmap == null) {
            Toast.makeText(host.activity, "QR image is not ready yet", Toast.LENGTH_SHORT).show()
            return
        }
        try {
            val cacheDir = File(host.activity.cacheDir, "network_qr").apply { mkdirs() }
            val imageFile = File(cacheDir, "network_qr_share.png")
            // use closes the stream even if compress fails. A false result is turned into an
            // exception so that the catch below shows the failure toast.
            FileOutputStream(imageFile).use { out ->
                val ok = bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)
                if (!ok) throw IllegalStateException("PNG compression failed")
            }
            // The authority is the package name plus ".fileprovider". It must match a FileProvider
            // declared in the manifest, and that provider must expose the cache "network_qr"
            // directory, or getUriForFile throws.
            val authority = host.activity.packageName + ".fileprovider"
            val uri = FileProvider.getUriForFile(host.activity, authority, imageFile)
            val intent = Intent(Intent.ACTION_SEND).apply {
                type = "image/png"
                putExtra(Intent.EXTRA_STREAM, uri)
                putExtra(Intent.EXTRA_TEXT, buildNetworkShareText())
                // Without this read grant, the receiving app cannot open the content URI.
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }
            host.activity.startActivity(Intent.createChooser(intent, "Share network QR"))
        } catch (e: Exception) {
            android.util.Log.e("NetworkTabController", "shareNetworkQrImage: ${e.message}", e)
            AppLogger.error("NetworkTabController", "shareNetworkQrImage: ${e.message}")
            Toast.makeText(host.activity, "Could not share QR image", Toast.LENGTH_SHORT).show()
        }
    }

    private fun saveNetworkQrImage() {
        val bitmap = lastNetworkQrBitmap
        if (bitmap == null) {
            Toast.makeText(host.activity, "QR image is not ready yet", Toast.LENGTH_SHORT).show()
            return
        }
        try {
            // getExternalFilesDir returns null when external storage is unavailable, so the app's
            // internal files directory is used instead.
            val picturesDir = host.activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES)
                ?: host.activity.filesDir
            val outDir = File(picturesDir, "network_qr").apply { mkdirs() }
            // Locale.US keeps the digits ASCII in the file name. Two saves within the same second
            // produce the same name, and the second overwrites the first.
            val ts = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(Date())
            val outFile = File(outDir, "network_qr_$ts.png")
            FileOutputStream(outFile).use { out ->
                val ok = bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)
                if (!ok) throw IllegalStateException("PNG compression failed")
            }
            // This asks the media scanner to index the new PNG. The null callback means completion
            // is not observed.
            MediaScannerConnection.scanFile(
                host.activity,
                arrayOf(outFile.absolutePath),
                arrayOf("image/png"),
                null
            )
            Toast.makeText(host.activity, "Saved: ${outFile.name}", Toast.LENGTH_SHORT).show()
            host.sendLog("Network QR saved: ${outFile.absolutePath}", "info")
        } catch (e: Exception) {
            android.util.Log.e("NetworkTabController", "saveNetworkQrImage: ${e.message}", e)
            AppLogger.error("NetworkTabController", "saveNetworkQrImage: ${e.message}")
            Toast.makeText(host.activity, "Could not save QR image", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * createdAt and updatedAt share one timestamp. A false result from addNote shows "Failed to
     * save note", while an exception shows "Could not save note".
     */
    private fun saveNetworkDetailsAsNote() {
        try {
            val now = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(Date())
            val note = Note(
                id = LocalNotesRepository.generateId(),
                title = "Network Snapshot",
                body = buildNetworkShareText(),
                category = "Network",
                createdAt = now,
                updatedAt = now
            )
            val ok = LocalNotesRepository(host.activity).addNote(note)
            if (ok) {
                Toast.makeText(host.activity, "Saved as note", Toast.LENGTH_SHORT).show()
                host.sendLog("Network details saved as note", "info")
            } else {
                Toast.makeText(host.activity, "Failed to save note", Toast.LENGTH_SHORT).show()
            }
        } catch (e: Exception) {
            android.util.Log.e("NetworkTabController", "saveNetworkDetailsAsNote: ${e.message}", e)
            AppLogger.error("NetworkTabController", "saveNetworkDetailsAsNote: ${e.message}")
            Toast.makeText(host.activity, "Could not save note", Toast.LENGTH_SHORT).show()
        }
    }

    fun loadNetworkInfo() {
        // All loaders run one after another inside this single coroutine.
        host.hostLifecycleScope.launch {
            try {
                withContext(Dispatchers.Main) {
                    showLoadingState()
                }
                // The 15-second limit covers only the overview. A timeout there shows the timeout
                // state and then continues with interfaces, Wi-Fi and the other steps.
                try { withTimeout(15_000L) { loadNetworkOverview() } }
                catch (e: TimeoutCancellationException) {
                    AppLogger.error("Network", "loadNetworkOverview timed out after 15s")
                    withContext(Dispatchers.Main) { showOverviewTimeout() }
                }
                // This loader has no catch of its own, so an exception here skips every later step
                // and reaches the outer catch.
                loadNetworkInterfaces()
                loadWiFiInformation()
                loadVpnInfo()
                loadIspInfo()
                generateNetworkQr()
                host.sendLog("Network information loaded successfully", "info")
            } catch (e: Exception) {
                android.util.Log.e("NetworkTabController", "loadNetworkInfo: ${e.message}", e)
                AppLogger.error("Network", "loadNetworkInfo: ${e.message}")
                host.sendLog("Network info error: ${e.message}", "error")
                withContext(Dispatchers.Main) {
                    showOverviewError(e)
                }
            }
        }
    }

    internal suspend fun loadNetworkOverview() {
        try {
            // Both lookups start at once, so the wait is roughly the slower of the two rather than
            // their sum. getWANIP returns "Unable to detect" on failure, so neither await throws
            // for ordinary errors.
            val (wanIp, wanIpv6) = coroutineScope {
                val d4 = async { getWANIP("https://api.ipify.org") }
                val d6 = async { getWANIP("https://api64.ipify.org") }
                Pair(d4.await(), d6.await())
            }
            val connectivityManager = host.activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val activeNetwork = connectivityManager.activeNetwork
            val capabilities = activeNetwork?.let { connectivityManager.getNetworkCapabilities(it) }
            // With no active network, capabilities is null, and every flag here is false because
            // null == true is false.
            val hasInternet = capabilities?.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) == true
            val isValidated = capabilities?.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED) == true
            val hasCaptivePortal = capabilities?.hasCapability(NetworkCapabilities.NET_CAPABILITY_CAPTIVE_PORTAL) == true
            val hasVpn = capabilities?.hasTransport(NetworkCapabilities.TRANSPORT_VPN) == true
            // isMetered is true only when capabilities exist and lack NOT_METERED. Null
            // capabilities give false.
            val isMetered = capabilities?.let { !it.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_METERED) } == true
            val signalLevel = try {
                if (capabilities?.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) == true) {
                    val wm = host.appContext.getSystemService(Context.WIFI_SERVICE) as? WifiManager
                    // A missing WifiManager or connection info gives an rssi of 0.
                    @Suppress("DEPRECATION") val rssi = wm?.connectionInfo?.rssi ?: 0
                    // The level is bucketed into five steps, 0 to 4, each with a label. For
                    // example, level 3 with an rssi of -60 reads "Good (-60 dBm)".
                    @Suppress("DEPRECATION") when (WifiManager.calculateSignalLevel(rssi, 5)) {
                        0 -> "Very weak ($rssi dBm)"; 1 -> "Weak ($rssi dBm)"; 2 -> "Fair ($rssi dBm)"; 3 -> "Good ($rssi dBm)"; 4 -> "Strong ($rssi dBm)"; else -> "$rssi dBm"
                    }
                } else "N/A"
            } catch (e: Exception) { "N/A" }
            val localIp = getLocalIPAddress()
            val gateway = getGatewayIP()
            withContext(Dispatchers.Main) {
                // Every computed value is handed to NetworkOverviewSuccessUpdate on the main
                // dispatcher in a single call.
                NetworkOverviewSuccessUpdate(this@NetworkTabController, activeNetwork, capabilities, signalLevel, wanIp, wanIpv6, localIp, gateway, hasInternet, isValidated, hasCaptivePortal, hasVpn, isMetered).update()
            }
        } catch (e: Exception) {
            android.util.Log.e("NetworkTabController", "loadNetworkOverview: ${e.message}", e)
            AppLogger.error("Network", "loadNetworkOverview: ${e.message}")
            withContext(Dispatchers.Main) {
                // Any failure above replaces the whole overview with the error update. No partial
                // results are shown.
                NetworkOverviewErrorUpdate(this@NetworkTabController).update()
            }
        }
    }

    private suspend fun loadNetworkInterfaces() {
        // collectNetworkInterfaces runs on the IO dispatcher, and only the list update runs on
        // main.
        val items = withContext(Dispatchers.IO) {
            collectNetworkInterfaces()
        }
        withContext(Dispatchers.Main) {
            updateNetworkInterfaceList(items)
        }
    }

    /**
     * Wi-Fi failures are contained here and shown through showWifiLoadError, so the VPN, ISP and
     * QR steps still run.
     */
    private suspend fun loadWiFiInformation() {
        try {
            val wifiData = withContext(Dispatchers.IO) {
                loadWifiInformationData(this@NetworkTabController)
            }
            withContext(Dispatchers.Main) {
                WiFiInformationUpdate(this@NetworkTabController, wifiData).update()
            }
        } catch (e: Exception) {
            android.util.Log.e("NetworkTabController", "loadWiFiInformation: ${e.message}", e)
            AppLogger.error("Network", "loadWiFiInformation: ${e.message}")
            withContext(Dispatchers.Main) { showWifiLoadError(this@NetworkTabController) }
        }
    }

    internal fun isLocationServicesEnabled(): Boolean {
        return try {
            // A missing LocationManager or any exception counts as disabled.
            val lm = host.appContext.getSystemService(Context.LOCATION_SERVICE) as? LocationManager ?: return false
            // From API 28 the single isLocationEnabled flag is used. Before that, location counts
            // as enabled if either the GPS or the network provider is on.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
                lm.isLocationEnabled
            } else {
                @Suppress("DEPRECATION")
                lm.isProviderEnabled(LocationManager.GPS_PROVIDER) ||
                    lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
            }
        } catch (_: Exception) {
            false
        }
    }

    internal fun buildOverviewSummary(
        connectionStatus: String,
        networkType: String,
        wanIPv4: String,
        wanIPv6: String,
        localIp: String,
        gateway: String,
        hasInternet: Boolean,
        isValidated: Boolean,
        hasCaptivePortal: Boolean
    ): String {
        // Produces nine lines. The last one uses append, so the result has no trailing newline,
        // for example ending in "Captive Portal: No".
        return buildString {
            appendLine("Status: $connectionStatus")
            appendLine("Type: $networkType")
            appendLine("WAN IPv4: $wanIPv4")
            appendLine("WAN IPv6: $wanIPv6")
            appendLine("Local IP: $localIp")
            appendLine("Gateway: $gateway")
            appendLine("Internet: ${if (hasInternet) "Yes" else "No"}")
            appendLine("Validated: ${if (isValidated) "Yes" else "No"}")
            append("Captive Portal: ${if (hasCaptivePortal) "Yes" else "No"}")
        }
    }

    /**
     * This checks the VPN transport again on its own, independent of the overview's hasVpn.
     * Failures only go to logcat and leave the previous text in place.
     */
    private suspend fun loadVpnInfo() {
        try {
            val cm = host.activity.getSystemService(Context.CONNECTIVITY_SERVICE) as android.net.ConnectivityManager
            val activeNetwork = cm.activeNetwork
            val caps = activeNetwork?.let { cm.getNetworkCapabilities(it) }
            val isVpn = caps?.hasTransport(android.net.NetworkCapabilities.TRANSPORT_VPN) == true
            val vpnText = if (isVpn) "🔒 VPN Active" else "No VPN detected"
            withContext(Dispatchers.Main) {
                try { networkVpnValue?.text = vpnText } catch (_: Exception) {}
            }
        } catch (e: Exception) {
            android.util.Log.e("NetworkTabController", "loadVpnInfo: ${e.message}", e)
        }
    }

    private suspend fun loadIspInfo() {
        try {
            // A null response from fetchIspJson returns early and leaves the ISP views unchanged.
            val json = withContext(Dispatchers.IO) { fetchIspJson() } ?: return
            val obj = JSONObject(json)
            // optString returns "—" for each key that is absent from the response.
            val isp = obj.optString("org", "—")
            val country = obj.optString("country_name", "—")
            val region = obj.optString("region", "—")
            val city = obj.optString("city", "—")
            val timezone = obj.optString("timezone", "—")
            withContext(Dispatchers.Main) {
                showIspInfo(isp, country, region, city, timezone)
            }
            // The debug HTTP log is written only after a successful parse and UI update.
            DevDebugManager.logHttp("GET", "ipapi.co/json", null, "isp=$isp country=$country")
        } catch (e: Exception) {
            android.util.Log.e("NetworkTabController", "loadIspInfo: ${e.message}", e)
        }
    }

    private suspend fun generateNetworkQr() {
        try {
            // This rereads the local IP, gateway and DNS instead of reusing the overview's values.
            val localIp = getLocalIPAddress()
            val gateway = getGatewayIP()
            val dns = getDNSServers().joinToString(", ")
            // Produces three lines, one each for IP, gateway and DNS. Multiple DNS servers are
            // joined with ", " on the DNS line.
            val qrText = "IP: $localIp\nGW: $gateway\nDNS: $dns"
            val bitmap = withContext(Dispatchers.Default) {
                buildQrBitmap(qrText)
            } ?: return
            // Text and bitmap are updated together, so the shared text's QR payload matches the
            // shared image.
            lastNetworkQrText = qrText
            lastNetworkQrBitmap = bitmap
            withContext(Dispatchers.Main) {
                showNetworkQr(bitmap)
            }
        } catch (e: Exception) {
            android.util.Log.e("NetworkTabController", "generateNetworkQr: ${e.message}", e)
        }
    }

    /**
     * Any exception, including one from fetchWanIp on the IO dispatcher, becomes "Unable to
     * detect", so callers always get a string.
     */
    internal suspend fun getWANIP(apiUrl: String = "https://api.ipify.org"): String {
        return try {
            withContext(Dispatchers.IO) {
                fetchWanIp(apiUrl)
            }
        } catch (e: Exception) {
            android.util.Log.e("NetworkTabController", "getWANIP from $apiUrl: ${e.message}")
            "Unable to detect"
        }
    }

    /**
     * Returns the first non-loopback IPv4 address on an up, non-loopback interface, in enumeration
     * order. IPv6 addresses are skipped. When none is found, or on any exception, it returns
     * "Unknown".
     */
    private fun getLocalIPAddress(): String {
        return try {
            val interfaces = NetworkInterface.getNetworkInterfaces()
            while (interfaces.hasMoreElements()) {
                val iface = interfaces.nextElement()
                if (iface.isLoopback || !iface.isUp) continue
                val addrs = iface.inetAddresses
                while (addrs.hasMoreElements()) {
                    val addr = addrs.nextElement()
                    if (!addr.isLoopbackAddress && addr is Inet4Address) return addr.hostAddress ?: "Unknown"
                }
            }
            "Unknown"
        } catch (e: Exception) {
            "Unknown"
        }
    }

    private fun getGatewayIP(): String {
        return try {
            val wm = host.appContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
            val dhcp = wm.dhcpInfo
            val gateway = dhcp.gateway
            if (gateway != 0) {
                String.format(Locale.US, "%d.%d.%d.%d", gateway and 0xff, (gateway shr 8) and 0xff, (gateway shr 16) and 0xff, (gateway shr 24) and 0xff)
            } else "Unknown"
        } catch (e: Exception) {
            "Unknown"
        }
    }

    /**
     * dns1 is listed before dns2, and each is dropped when zero, using the same low-byte-first
     * formatting as getGatewayIP. Both the empty case and the exception path return the same
     * two-entry list, so callers never see an empty list.
     */
    internal fun getDNSServers(): List<String> {
        return try {
            val wm = host.appContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
            val dhcp = wm.dhcpInfo
            val dnsList = mutableListOf<String>()
            val dns1 = dhcp.dns1
            if (dns1 != 0) {
                dnsList.add(String.format(Locale.US, "%d.%d.%d.%d", dns1 and 0xff, (dns1 shr 8) and 0xff, (dns1 shr 16) and 0xff, (dns1 shr 24) and 0xff))
            }
            val dns2 = dhcp.dns2
            if (dns2 != 0) {
                dnsList.add(String.format(Locale.US, "%d.%d.%d.%d", dns2 and 0xff, (dns2 shr 8) and 0xff, (dns2 shr 16) and 0xff, (dns2 shr 24) and 0xff))
            }
            // Fallback to Google DNS if we couldn't read system DNS
            if (dnsList.isEmpty()) listOf("8.8.8.8", "8.8.4.4") else dnsList
        } catch (e: Exception) {
            listOf("8.8.8.8", "8.8.4.4")
        }
    }

    @Suppress("DEPRECATION")
    internal var bssidValue: TextView? = null
    internal var wifiSignalLinkValue: TextView? = null
    internal var frequencyValue: TextView? = null
    internal var securityStandardValue: TextView? = null
    internal var capInternetValue: TextView? = null
    internal var capValidatedValue: TextView? = null
    internal var capCaptiveValue: TextView? = null
    internal var dnsServerValue: TextView? = null
    internal var networkIspValue: TextView? = null
    internal var networkCountryValue: TextView? = null

    @Suppress("DEPRECATION")
    internal fun getWifiSecurityType(connectionInfo: WifiInfo): String {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            when (connectionInfo.currentSecurityType) {
                WifiInfo.SECURITY_TYPE_OPEN -> "Open"
                WifiInfo.SECURITY_TYPE_WEP -> "WEP"
                // Both the PSK and SAE codes are mapped, to "WPA" and "WPA3" respectively.
                WifiInfo.SECURITY_TYPE_PSK -> "WPA"
                WifiInfo.SECURITY_TYPE_EAP -> "Enterprise (EAP)"
                WifiInfo.SECURITY_TYPE_SAE -> "WPA3"
                WifiInfo.SECURITY_TYPE_EAP_WPA3_ENTERPRISE_192_BIT -> "WPA3-Enterprise 192-bit"
                WifiInfo.SECURITY_TYPE_OWE -> "OWE"
                else -> "Unknown"
            }
        } else "WPA2/WPA"
    }

    /**
     * Unlisted codes, including unknown, show "—".
     */
    internal fun getWifiStandardLabel(standard: Int): String = when (standard) {
        // The ScanResult standard constants map to fixed labels. For example, WIFI_STANDARD_11AX
        // reads "11ax (WiFi 6)", while 11ad carries no generation name.
        ScanResult.WIFI_STANDARD_LEGACY -> "Legacy"; ScanResult.WIFI_STANDARD_11N -> "11n (WiFi 4)"; ScanResult.WIFI_STANDARD_11AC -> "11ac (WiFi 5)"
        ScanResult.WIFI_STANDARD_11AX -> "11ax (WiFi 6)"; ScanResult.WIFI_STANDARD_11AD -> "11ad"; ScanResult.WIFI_STANDARD_11BE -> "11be (WiFi 7)"; else -> "—"
    }

    companion object {
        private const val TAG = "NetworkTabController"
    }
}
