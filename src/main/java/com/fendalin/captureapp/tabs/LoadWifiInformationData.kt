package com.fendalin.captureapp.tabs

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.wifi.WifiManager
import android.os.Build

/**
 * Loads Wi-Fi information and returns it in display order.
 *
 * @param controller The [NetworkTabController] providing locationServices status and context.
 * @return A list of strings in order: SSID, BSSID, Signal/Link Speed, Frequency, Security/Standard,
 * Internet?, Validated?, Captive Portal?, DNS Servers, Location Status ("on"/"off").
 */
fun loadWifiInformationData(controller: NetworkTabController): List<String> {
    val wifiManager = controller.host.appContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
    val wifiInfo = wifiManager.connectionInfo

    // Device location services
    val locationServices = controller.isLocationServicesEnabled()

    // SSID, BSSID and frequency are only shown while location services are on
    val ssid = if (locationServices) wifiInfo.ssid?.replace("\"", "") ?: "Not Connected" else "Location services disabled"
    val bssid = if (locationServices) wifiInfo.bssid ?: "Not Available" else "Enable location to view"
    // Example: a frequency of 2437 gives "2437 MHz".
    val frequency = if (locationServices) "${wifiInfo.frequency} MHz" else "Enable location to view"
    val security = controller.getWifiSecurityType(wifiInfo)

    // wifiStandard exists only from API 30 (R), so older devices show a dash in its place.
    val standard = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) controller.getWifiStandardLabel(wifiInfo.wifiStandard) else "—"
    val signalLevel = "${wifiInfo.rssi} dBm"
    val linkSpeed = "${wifiInfo.linkSpeed} Mbps"
    // Example: an rssi of -55 and a linkSpeed of 433 give "-55 dBm / 433 Mbps".
    val signalLinkText = "$signalLevel / $linkSpeed"
    val securityStandard = "$security / $standard"

    // Connectivity capabilities
    val cm = controller.host.activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    val network = cm.activeNetwork
    val caps = cm.getNetworkCapabilities(network)

    // caps is null when there is no active network. Comparing with true turns that null into "No"
    // for all three flags.
    val web = if (caps?.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) == true) "Yes" else "No"
    val validated = if (caps?.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED) == true) "Yes" else "No"
    val captive = if (caps?.hasCapability(NetworkCapabilities.NET_CAPABILITY_CAPTIVE_PORTAL) == true) "Yes" else "No"

    val dnsList = controller.getDNSServers()
    // Each DNS server goes on its own line. An empty list shows a fallback text instead.
    val dnsText = if (dnsList.isNotEmpty()) dnsList.joinToString("\n") else "Not available"

    // Callers rely on this order, so adding or moving an entry shifts every later value.
    return listOf(
        ssid,                 // Value 1
        bssid,                // Value 2
        signalLinkText,       // Value 3
        frequency,            // Value 4
        securityStandard,     // Value 5
        web,                  // Value 6
        validated,            // Value 7
        captive,              // Value 8
        dnsText,              // Value 9
        if (locationServices) "on" else "off" // Value 10
    )
}
