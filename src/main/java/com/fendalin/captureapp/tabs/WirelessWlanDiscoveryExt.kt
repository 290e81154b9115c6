package com.fendalin.captureapp.tabs

// Moved out of WirelessScanExt.kt and kept out of the build: it calls AppHost.selectTab/setIpMode/
// setTcpipInputText and LibNetworkUtils, which this app does not have, inflates R.layout.item_wlan_device,
// which res/ lacks, and has no caller.

import android.content.Context
import android.net.wifi.WifiManager
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import com.fendalin.captureapp.R
import com.fendalin.captureapp.console.AppLogger
import com.fendalin.captureapp.wireless.WifiNetworkItem
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withPermit
import kotlinx.coroutines.withContext


// ── WLAN discovery ────────────────────────────────────────────────────────────

@Suppress("DEPRECATION")
internal suspend fun WirelessTabController.performWlanDiscoveryJob() {
    AppLogger.info("Wireless", "Discovering devices on connected WiFi network")
    host.sendLog("📶 Starting WLAN device discovery", "info")
    withContext(Dispatchers.Main) {
        wlanDiscoveryStatus?.text = buildString {
            append("🔍 Discovering devices on WLAN...\n\n")
            append("Step 1: Getting network info...\n")
        }
        // Removes device rows from a previous run so the new results do not append to them.
        wlanDevicesContainer?.removeAllViews()
    }

    try {
        val wifiManager = host.appContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
        val dhcpInfo = wifiManager.dhcpInfo
        val wifiInfo = wifiManager.connectionInfo

        // A networkId of -1 means the device is not associated with a network. Discovery needs a
        // connection, not just WiFi switched on.
        if (!wifiManager.isWifiEnabled || wifiInfo == null || wifiInfo.networkId == -1) {
            withContext(Dispatchers.Main) {
                wlanDiscoveryStatus?.text = "❌ Not connected to WiFi.\n\n" +
                    "Please connect to a WiFi network first."
            }
            host.sendLog("❌ Not connected to WiFi network", "warning")
            // The finally below still clears wlanDiscoveryJob on this early return.
            return
        }

        // The SSID is reported wrapped in double quotes when it decodes as text. A null SSID shows
        // as "Unknown".
        val ssid = wifiInfo.ssid?.removeSurrounding("\"") ?: "Unknown"
        val localIp = intToIp(wifiInfo.ipAddress)
        val gateway = intToIp(dhcpInfo.gateway)
        // Keeps the first three octets and always assumes a /24 whatever the DHCP netmask is, so
        // a.b.c.37 becomes a.b.c.0/24. The sweep below relies on the same prefix.
        val subnet = "${localIp.substringBeforeLast(".")}.0/24"

        withContext(Dispatchers.Main) {
            wlanDiscoveryStatus?.text = buildString {
                append("📡 Network Information:\n\n")
                append("SSID: $ssid\n")
                append("Local IP: $localIp\n")
                append("Gateway: $gateway\n")
                append("Subnet: $subnet\n")
                append("Frequency: ${wifiInfo.frequency} MHz\n")
                append("Link Speed: ${wifiInfo.linkSpeed} Mbps\n\n")
                append("Step 2: Scanning subnet $subnet...\n")
            }
        }

        // Ping sweep over the /24 subnet
        val devices = mutableListOf<WlanDevice>()
        var scannedCount = 0
        // At most 50 of the 254 launched probes run at once; the rest suspend here until a permit
        // is released.
        val semaphore = Semaphore(50) // 50 concurrent connections

        // Waits until all 254 child probes finish before the result branch below runs. An
        // exception in one child cancels the others and reaches the catch at the end of this
        // function.
        coroutineScope {
            (1..254).forEach { i ->
                launch(Dispatchers.IO) {
                    semaphore.withPermit {
                        val targetIp = "${localIp.substringBeforeLast(".")}.$i"
                        // The device's own address is skipped but is still counted toward
                        // progress, so the count covers all 254 hosts.
                        if (targetIp != localIp) {
                            val reachable = pingDevice(targetIp)
                            if (reachable) {
                                val hostname = getHostname(targetIp)
                                val vendor = guessDeviceVendor(targetIp)
                                // Probes add from several IO threads at once, so the shared list
                                // is guarded.
                                synchronized(devices) {
                                    devices.add(
                                        WlanDevice(
                                            ipAddress = targetIp,
                                            hostname = hostname,
                                            vendor = vendor
                                        )
                                    )
                                }
                            }
                        }
                        val count = synchronized(devices) { ++scannedCount }
                        if (count % 25 == 0) {
                            // Updates fire every 25 hosts, e.g. 25 -> 9%, 250 -> 98%. 254 is not a
                            // multiple of 25, so the bar never shows 100% before the final status
                            // replaces it.
                            val progress = (count * 100 / 254)
                            withContext(Dispatchers.Main) {
                                wlanDiscoveryStatus?.text = buildString {
                                    append("📡 Network Information:\n\n")
                                    append("SSID: $ssid\n")
                                    append("Local IP: $localIp\n")
                                    append("Gateway: $gateway\n")
                                    append("Subnet: $subnet\n\n")
                                    append("Step 2: Scanning subnet...\n")
                                    append("Progress: ${progress}%\n")
                                    append("Found: ${devices.size} devices")
                                }
                            }
                        }
                    }
                }
            }
        }

        if (devices.isEmpty()) {
            withContext(Dispatchers.Main) {
                wlanDiscoveryStatus?.text = buildString {
                    append("📡 Network Information:\n\n")
                    append("SSID: $ssid\n")
                    append("Local IP: $localIp\n")
                    append("Gateway: $gateway\n")
                    append("Subnet: $subnet\n\n")
                    append("❌ No devices found on this subnet.\n\n")
                    append("Try a different WiFi network or router.")
                }
            }
            host.sendLog("No devices found on WLAN", "info")
        } else {
            // Sorts by numeric value so that a.b.c.9 comes before a.b.c.10; a plain string sort
            // would put ".10" ahead of ".9". All hosts share the first three octets, so this in
            // effect orders by the last one.
            val sorted = devices.sortedBy {
                val parts = it.ipAddress.split(".")
                parts[0].toInt().shl(24) or parts[1].toInt().shl(16) or
                    parts[2].toInt().shl(8) or parts[3].toInt()
            }

            withContext(Dispatchers.Main) {
                wlanDiscoveryStatus?.text = buildString {
                    append("✅ Discovery Complete!\n\n")
                    append("📡 Network Information:\n")
                    append("SSID: $ssid\n")
                    append("Gateway: $gateway\n")
                    append("Subnet: $subnet\n\n")
                    append("🖥️ Devices Found: ${sorted.size}\n")
                    append("Tap each device to connect and find open ports.")
                }

                // Render device list
                sorted.forEachIndexed { index, device ->
                    val deviceView = LayoutInflater.from(host.activity)
                        .inflate(R.layout.item_wlan_device, wlanDevicesContainer, false)

                    deviceView.findViewById<TextView>(R.id.deviceIp).text = device.ipAddress

                    deviceView.findViewById<TextView>(R.id.deviceHostname).text =
                        device.hostname ?: "Unknown device"

                    deviceView.findViewById<TextView>(R.id.deviceAlive).text = "✓"

                    deviceView.findViewById<Button>(R.id.btnDeviceConnect).setOnClickListener {
                        host.selectTab(LibNetworkUtils.indexOfTag("tcpip"))
                        host.setIpMode(1, true)
                        host.setTcpipInputText(device.ipAddress)
                    }

                    wlanDevicesContainer?.addView(deviceView)
                }
            }

            host.sendLog("WLAN discovery completed — ${sorted.size} devices found", "success")
        }

    } catch (e: Exception) {
        withContext(Dispatchers.Main) {
            wlanDiscoveryStatus?.text = "❌ Discovery failed:\n\n${e.message}"
        }
        host.sendLog("❌ WLAN discovery error: ${e.message}", "error")
    } finally {
        // Cleared whether discovery completed, found nothing or failed.
        wlanDiscoveryJob = null
    }
}
