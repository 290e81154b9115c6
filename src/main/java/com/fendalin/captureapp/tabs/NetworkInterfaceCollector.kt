/*
 * Builds the sorted list of network interfaces shown on the network tab. Wi-Fi DHCP data (gateway,
 * DNS servers), Wi-Fi link speed and whether the active network is a VPN are read once up front,
 * each falling back to an empty or -1 value on error. Each java.net interface is then turned into
 * one item, and the shared Wi-Fi values are attached only to interfaces whose names start with
 * "wlan". An error on one interface is logged and that interface is skipped, while an error
 * outside the loop logs and returns an empty list.
 */
package com.fendalin.captureapp.tabs

import android.util.Log
import com.fendalin.captureapp.network.NetworkInterfaceItem

internal fun NetworkTabController.collectNetworkInterfaces(): List<NetworkInterfaceItem> = try {
    val cm = host.activity.getSystemService(android.content.Context.CONNECTIVITY_SERVICE)
            as android.net.ConnectivityManager

    val wm: android.net.wifi.WifiManager? = try {
        host.appContext.getSystemService(android.content.Context.WIFI_SERVICE)
                as android.net.wifi.WifiManager
    } catch (e: Exception) { null }
    val gatewayIp = try {
        val dhcp = wm?.dhcpInfo
        val gateway = dhcp?.gateway ?: 0
        if (gateway != 0) "%d.%d.%d.%d".format(java.util.Locale.US, 
            gateway and 0xFF, (gateway shr 8) and 0xFF,
            (gateway shr 16) and 0xFF, (gateway shr 24) and 0xFF
        ) else ""
    } catch (e: Exception) { "" }

    // Each of the two DNS slots is added only when nonzero, so the list holds zero, one or two
    // entries.
    val dnsServers = try {
        val dhcp = wm?.dhcpInfo
        buildList {
            val dns1 = dhcp?.dns1 ?: 0
            if (dns1 != 0) add("%d.%d.%d.%d".format(java.util.Locale.US, dns1 and 0xFF, (dns1 shr 8) and 0xFF,
                (dns1 shr 16) and 0xFF, (dns1 shr 24) and 0xFF))
            val dns2 = dhcp?.dns2 ?: 0
            if (dns2 != 0) add("%d.%d.%d.%d".format(java.util.Locale.US, dns2 and 0xFF, (dns2 shr 8) and 0xFF,
                (dns2 shr 16) and 0xFF, (dns2 shr 24) and 0xFF))
        }
    } catch (e: Exception) { emptyList<String>() }

    val wifiLinkSpeedMbps = try { wm?.connectionInfo?.linkSpeed ?: -1 } catch (e: Exception) { -1 }
    // Only the active network is checked; the per-interface flag below also requires "tun", "tap"
    // or "vpn" in the name.
    val isVpnActive = try {
        cm.getNetworkCapabilities(cm.activeNetwork)
            ?.hasTransport(android.net.NetworkCapabilities.TRANSPORT_VPN) ?: false
    } catch (e: Exception) { false }

    val items = mutableListOf<NetworkInterfaceItem>()
    // A null enumeration returns an empty list from the whole function, not just from this
    // expression.
    val ifaces = java.net.NetworkInterface.getNetworkInterfaces() ?: return emptyList()
    while (ifaces.hasMoreElements()) {
        try {
            val ni          = ifaces.nextElement()
            val displayName = ni.displayName ?: ni.name
            val status      = if (ni.isUp) "UP" else "DOWN"
            val typeTag     = if (ni.isVirtual) " (Virtual)" else ""
            val ipv4List    = mutableListOf<String>()
            val ipv6List    = mutableListOf<String>()
            ni.inetAddresses.toList().forEach { addr ->
                try {
                    if (!addr.isLoopbackAddress) {
                        // return@forEach skips only this address, not the interface.
                        val a = addr.hostAddress ?: return@forEach
                        // A colon marks IPv6 text; IPv6 addresses stay a list while IPv4 ones are
                        // joined into one string.
                        if (':' in a) ipv6List.add(a) else ipv4List.add(a)
                    }
                } catch (_: Exception) { }
            }
            val ipv4    = ipv4List.joinToString(", ").ifEmpty { "—" }
            val rawMac  = try {
                ni.hardwareAddress?.joinToString(":") { b -> "%02x".format(b) } ?: ""
            } catch (_: Exception) { "" }
            // An empty MAC and the fixed 02:00:00:00:00:00 value both show the same restricted
            // label.
            val mac = if (rawMac.isEmpty()) "Restricted (Android 10+)"
            else if (rawMac == "02:00:00:00:00:00") "Restricted (Android 10+)"
            else rawMac
            // Wi-Fi is recognised only by name prefix, so link speed, DNS and gateway go only to
            // "wlan" interfaces, and DNS and gateway only when that interface is up.
            val isWifi      = ni.name.startsWith("wlan", ignoreCase = true)
            items.add(NetworkInterfaceItem(
                name            = ni.name,
                displayName     = displayName,
                status          = status + typeTag,
                ips             = ipv4,
                mac             = mac,
                mtu             = ni.mtu,
                ipv6Addresses   = ipv6List,
                macAddress      = mac,
                linkSpeedMbps   = if (isWifi) wifiLinkSpeedMbps else -1,
                dnsServers      = if (isWifi && ni.isUp) dnsServers else emptyList(),
                gatewayAddress  = if (isWifi && ni.isUp) gatewayIp else "",
                isVpn           = isVpnActive && (
                    ni.name.lowercase().contains("tun") ||
                    ni.name.lowercase().contains("tap") ||
                    ni.name.lowercase().contains("vpn"))
            ))
        } catch (e: Exception) {
            Log.w("NetworkTabController", "loadNetworkInterfaces iface loop: ${e.message}")
        }
    }
    // Sorted by the raw interface name, not by displayName.
    items.sortBy { it.name }
    items
} catch (e: Exception) {
    Log.e("NetworkTabController", "loadNetworkInterfaces: ${e.message}", e)
    com.fendalin.captureapp.console.AppLogger.error("Network", "loadNetworkInterfaces: ${e.message}")
    emptyList()
}
