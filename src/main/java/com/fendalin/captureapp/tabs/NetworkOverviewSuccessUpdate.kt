/*
 * Writes a successful network snapshot into the network tab's views. The caller computes every
 * value beforehand and passes it to the constructor, and update only formats it. The views get
 * connection state, transport type, signal, addresses, a five-line capability summary, and finally
 * a prose summary built by controller.buildOverviewSummary.
 */
package com.fendalin.captureapp.tabs

import android.net.Network
import android.net.NetworkCapabilities

class NetworkOverviewSuccessUpdate(
    private val controller: NetworkTabController,
    private val activeNetwork: Network?,
    private val networkCapabilities: NetworkCapabilities?,
    private val signalText: String,
    private val wanIPv4: String,
    private val wanIPv6: String,
    private val localIp: String,
    private val gateway: String,
    private val hasInternet: Boolean,
    private val isValidated: Boolean,
    private val hasCaptivePortal: Boolean,
    private val isVpn: Boolean,
    private val isMetered: Boolean
) {
    fun update() {
        // "Connected" only means an active network object exists; it does not depend on the
        // internet or validated flags.
        controller.connectionStatusValue?.text = if (activeNetwork != null) "Connected" else "Disconnected"
        // Transports are checked in a fixed order, so a network reporting several shows the first
        // match; for example, capabilities listing both Wi-Fi and VPN display "WiFi". Null
        // capabilities fall through to "Unknown".
        controller.networkTypeValue?.text = when {
            networkCapabilities?.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) == true -> "WiFi"
            networkCapabilities?.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) == true -> "Cellular"
            networkCapabilities?.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) == true -> "Ethernet"
            networkCapabilities?.hasTransport(NetworkCapabilities.TRANSPORT_VPN) == true -> "VPN"
            else -> "Unknown"
        }
        controller.signalStrengthValue?.text = signalText
        controller.publicIpValue?.text = wanIPv4
        controller.publicIpv6Value?.text = wanIPv6
        controller.localIpValue?.text = localIp
        controller.gatewayValue?.text = gateway

        // Each flag becomes Yes or No on its own line, always in this order, for example
        // "Internet: Yes\nValidated: No\n…".
        controller.networkCapabilitiesSummaryValue?.text =
            "Internet: ${if (hasInternet) "Yes" else "No"}\n" +
                    "Validated: ${if (isValidated) "Yes" else "No"}\n" +
                    "Captive Portal: ${if (hasCaptivePortal) "Yes" else "No"}\n" +
                    "VPN: ${if (isVpn) "Yes" else "No"}\n" +
                    "Metered: ${if (isMetered) "Yes" else "No"}"

        // The prose summary gets lowercase versions of the status and type, derived with the same
        // transport order as above; isVpn and isMetered are not passed to it.
        controller.networkOverviewText?.text = controller.buildOverviewSummary(
            connectionStatus = if (activeNetwork != null) "connected" else "disconnected",
            networkType = when {
                networkCapabilities?.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) == true -> "wifi"
                networkCapabilities?.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) == true -> "cellular"
                networkCapabilities?.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) == true -> "ethernet"
                networkCapabilities?.hasTransport(NetworkCapabilities.TRANSPORT_VPN) == true -> "vpn"
                else -> "unknown"
            },
            wanIPv4 = wanIPv4,
            wanIPv6 = wanIPv6,
            localIp = localIp,
            gateway = gateway,
            hasInternet = hasInternet,
            isValidated = isValidated,
            hasCaptivePortal = hasCaptivePortal
        )
    }
}
