package com.fendalin.captureapp.tabs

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

private const val SCAN_TAG = "WirelessScanExt"

// ── WiFi scan job ─────────────────────────────────────────────────────────────

@Suppress("DEPRECATION")
internal suspend fun WirelessTabController.performWifiScanJob() {
    try {
        AppLogger.info("Wireless", "Starting WiFi network scan")
        host.sendLog("📶 Starting WiFi network scan", "info")
        withContext(Dispatchers.Main) {
            wifiScanStatus?.text = "Initializing WiFi scan...\n"
            // Clears the previous results before the new scan so stale entries are not shown while
            // it runs.
            wifiNetworksAdapter?.submitList(emptyList())
            wifiScanProgressBar?.visibility = View.VISIBLE
        }

        try {
            withContext(Dispatchers.Main) {
                wifiScanStatus?.text = "Checking permissions...\n"
            }
            // A missing location permission or location service does not stop the scan. The user
            // is only warned, because results may be limited or empty.
            val hasLocation = checkLocationServicesForWiFi()
            withContext(Dispatchers.Main) {
                if (!hasLocation) {
                    wirelessLocationWarning?.visibility = View.VISIBLE
                    wirelessLocationWarning?.text =
                        "Location permission or services are off. Full scan results may be limited."
                    Toast.makeText(
                        host.activity, "Location off — results may be limited.",
                        Toast.LENGTH_LONG
                    ).show()
                } else {
                    wirelessLocationWarning?.visibility = View.GONE
                }
            }

            withContext(Dispatchers.Main) {
                wifiScanStatus?.text = "Getting WiFi manager...\n"
            }
            val wifiManager = host.appContext
                .getSystemService(Context.WIFI_SERVICE) as WifiManager

            withContext(Dispatchers.Main) {
                wifiScanStatus?.text = "Checking WiFi state...\n"
            }
            if (!wifiManager.isWifiEnabled) {
                withContext(Dispatchers.Main) {
                    wifiScanProgressBar?.visibility = View.GONE
                    wifiScanStatus?.text =
                        "❌ WiFi is disabled.\n" +
                            "Please enable WiFi in device settings to scan for networks."
                    wifiNetworksAdapter?.submitList(emptyList())
                }
                AppLogger.warn("Wireless", "WiFi is disabled")
                host.sendLog("❌ WiFi is disabled - please enable WiFi first", "warning")
                // Returning inside the try still runs the outer finally, which resets the button
                // and clears wifiScanJob.
                return
            }

            withContext(Dispatchers.Main) {
                wifiScanStatus?.text = "Starting WiFi scan...\n"
            }
            // startScan() may be refused, for example when the platform throttles scans. A refusal
            // or exception becomes false, and the flow still goes on to read whatever scanResults
            // already holds.
            val scanStarted = withContext(Dispatchers.IO) {
                try {
                    @Suppress("DEPRECATION")
                    wifiManager.startScan()
                } catch (_: Exception) {
                    false
                }
            }
            if (!scanStarted) {
                withContext(Dispatchers.Main) {
                    wifiScanStatus?.text =
                        "Active scan unavailable — reading cached results...\n"
                }
                AppLogger.warn(
                    "Wireless",
                    "wifiManager.startScan() returned false — reading cached results"
                )
            }

            withContext(Dispatchers.Main) {
                wifiScanStatus?.text = "Scanning for networks...\nPlease wait...\n"
            }

            // Clamps the configured wait to 3–60 seconds. A setting of 2 gives 3000 ms and 90
            // gives 60000 ms. The Long multiply keeps large settings from overflowing Int.
            val duration = (host.settingsPreferences.wifiScanDurationSec * 1000L)
                .coerceIn(3_000L, 60_000L)
            delay(duration)

            // Any exception while reading results, such as a missing permission, becomes an empty
            // list and falls into the "No WiFi networks found" branch.
            val results = withContext(Dispatchers.IO) {
                try {
                    wifiManager.scanResults
                } catch (_: Exception) {
                    emptyList()
                }
            }

            if (results.isEmpty()) {
                withContext(Dispatchers.Main) {
                    wifiScanProgressBar?.visibility = View.GONE
                    wifiScanStatus?.text = buildString {
                        append("No WiFi networks found.\n\n")
                        if (!scanStarted)
                            append("Active scan unavailable — location services may be off.")
                        else
                            append("Check location services and network availability.")
                    }
                    wifiNetworksAdapter?.submitList(emptyList())
                }
                host.sendLog("No WiFi networks found", "info")
            } else {
                // Signal level is in dBm, and less negative means stronger, so descending order
                // puts the best network first. The summary log relies on first() being the
                // strongest.
                val networks = results
                    .sortedByDescending { it.level }
                    .map { result ->
                        val ssid = if (result.SSID.isEmpty()) "Hidden Network" else result.SSID
                        val rssi = result.level
                        val freq = result.frequency
                        val caps = result.capabilities
                        // BSSID can be null, and the item always receives a non-null string.
                        val bssid = result.BSSID ?: ""

                        // Order matters: "WPA2" and "WPA3" both contain "WPA", and "WPA2-PSK"
                        // contains "PSK", so the more specific tokens must be tested first or
                        // every WPA2 network would show as "WPA".
                        val security = when {
                            caps.contains("WPA3") -> "WPA3"
                            caps.contains("WPA2") -> "WPA2"
                            caps.contains("WPA") -> "WPA"
                            caps.contains("WEP") -> "WEP"
                            caps.contains("PSK") -> "PSK"
                            caps.contains("EAP") -> "EAP"
                            caps.isEmpty() -> "Open"
                            else -> "Unknown"
                        }

                        // Signal bars: more bars = stronger signal
                        val bars = when {
                            rssi > -50 -> "█████"
                            rssi > -60 -> "████"
                            rssi > -70 -> "███"
                            rssi > -80 -> "██"
                            else -> "█"
                        }

                        // Any frequency above 5000 MHz is labelled 5 GHz: 2437 gives "2.4 GHz" and
                        // 5180 gives "5 GHz".
                        val band = when {
                            freq > 5000 -> "5 GHz"
                            else -> "2.4 GHz"
                        }

                        WifiNetworkItem(
                            ssid,
                            rssi,
                            bars,
                            security,
                            band,
                            freq,
                            bssid,
                            caps
                        )
                    }

                withContext(Dispatchers.Main) {
                    wifiScanProgressBar?.visibility = View.GONE
                    wifiScanStatus?.text = "Found ${networks.size} networks. ✅ Scan completed."
                    wifiNetworksAdapter?.submitList(networks)
                }
                host.sendLog("WiFi scan completed — ${networks.size} networks", "success")

                AppLogger.info("Wireless", buildString {
                    append("WiFi scan done: ${networks.size} networks found")
                    if (networks.isNotEmpty())
                        append(", best SSID: ${networks.first().ssid} (${networks.first().signalBars}/4 bars, ${networks.first().band})")
                })
            }

        } catch (e: CancellationException) {
            withContext(Dispatchers.Main) {
                wifiScanProgressBar?.visibility = View.GONE
                wifiScanStatus?.text = "⏹ Scan cancelled."
                wifiScanBtn?.text = "Scan Networks"
            }
        } catch (e: Exception) {
            Log.e(SCAN_TAG, "performWifiScanJob inner: ${e.message}", e)
            AppLogger.error("Wireless", "performWifiScanJob: ${e.message}")
            withContext(Dispatchers.Main) {
                wifiScanProgressBar?.visibility = View.GONE
                wifiScanStatus?.text = "❌ WiFi scan failed:\n\n${e.message}"
                wifiScanBtn?.text = "Scan Networks"
                wifiNetworksAdapter?.submitList(emptyList())
            }
            host.sendLog("❌ WiFi scan error: ${e.message}", "error")
        }
    } catch (e: Exception) {
        Log.e(SCAN_TAG, "performWifiScanJob critical: ${e.message}", e)
        AppLogger.error("Wireless", "WiFi scan critical error: ${e.message}")
        host.sendLog("❌ WiFi scan critical error: ${e.message}", "error")
    } finally {
        withContext(Dispatchers.Main) {
            wifiScanBtn?.text = "Scan Networks"
        }
        // Cleared on every exit path: success, early return, cancellation and error.
        wifiScanJob = null
    }
}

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
                        scannedCount++
                        if (scannedCount % 25 == 0) {
                            // Updates fire every 25 hosts, e.g. 25 -> 9%, 250 -> 98%. 254 is not a
                            // multiple of 25, so the bar never shows 100% before the final status
                            // replaces it.
                            val progress = (scannedCount * 100 / 254)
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
