/*
 * Runs one WiFi scan as a suspend extension on WirelessTabController and shows the results in the
 * tab's views. Work that touches the WiFi service runs on Dispatchers.IO, while every view change
 * is wrapped in withContext(Dispatchers.Main). The status text, progress bar, location warning,
 * adapter and scan button are shared controller state that each stage rewrites. The flow checks
 * location access and then requires WiFi to be enabled. It requests a scan, falling back to cached
 * results, waits a configured time, then sorts the raw results and maps them into WifiNetworkItem
 * rows. Cancellation, errors and the final cleanup each put the button text back and clear
 * wifiScanJob.
 */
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
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withPermit
import kotlinx.coroutines.withContext

/**
 * Tag for the android Log calls in the two error handlers below.
 */
private const val SCAN_TAG = "WirelessScanExt"

// ── WiFi scan job ─────────────────────────────────────────────────────────────

@Suppress("DEPRECATION")
internal suspend fun WirelessTabController.performWifiScanJob() {
    // The outer try handles exceptions thrown by the inner catch blocks themselves. Its finally
    // runs on every exit, including the early return when WiFi is disabled.
    try {
        AppLogger.info("Wireless", "Starting WiFi network scan")
        host.sendLog("📶 Starting WiFi network scan", "info")
        withContext(Dispatchers.Main) {
            wifiScanStatus?.text = "Initializing WiFi scan...\n"
            // Clears the previous results so old networks are not shown while the new scan runs.
            wifiNetworksAdapter?.submitList(emptyList())
            wifiScanProgressBar?.visibility = View.VISIBLE
        }

        try {
            withContext(Dispatchers.Main) {
                wifiScanStatus?.text = "Checking permissions...\n"
            }
            // A false result only shows a warning and a toast. The scan still goes ahead, because
            // results may just be limited.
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
            // Returning here still runs the outer finally, which resets the button and clears the
            // job reference.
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
                return
            }

            withContext(Dispatchers.Main) {
                wifiScanStatus?.text = "Starting WiFi scan...\n"
            }
            // Any exception from startScan is treated the same as a false return, so the code
            // falls back to reading whatever cached results the manager holds.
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

            // The setting is in seconds and is clamped to 3 to 60 seconds. For example, 10 gives
            // 10000 ms, 1 is raised to 3000 ms and 120 is cut to 60000 ms.
            val duration = (host.settingsPreferences.getWifiScanDurationSec() * 1000L)
                .coerceIn(3_000L, 60_000L)
            delay(duration)

            // Results are read only after the wait. A failure here yields an empty list, which
            // leads to the "No WiFi networks found" branch instead of an error.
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
                        // The hint depends on whether the active scan request was accepted
                        // earlier.
                        if (!scanStarted)
                            append("Active scan unavailable — location services may be off.")
                        else
                            append("Check location services and network availability.")
                    }
                    wifiNetworksAdapter?.submitList(emptyList())
                }
                host.sendLog("No WiFi networks found", "info")
            } else {
                // Sorting strongest first means networks.first() in the completion log is the
                // strongest network.
                val networks = results
                    .sortedByDescending { it.level }
                    .map { result ->
                        val ssid = if (result.SSID.isEmpty()) "Hidden Network" else result.SSID
                        val rssi = result.level
                        val freq = result.frequency
                        val caps = result.capabilities
                        // A null BSSID becomes an empty string.
                        val bssid = result.BSSID ?: ""

                        // Order matters because "WPA" is a substring of "WPA2" and "WPA3", so the
                        // newer names must be checked first. For example, "[WPA2-PSK-CCMP][ESS]"
                        // gives WPA2.
                        val security = when {
                            caps.contains("WPA3") -> "WPA3"
                            caps.contains("WPA2") -> "WPA2"
                            caps.contains("WPA") -> "WPA"
                            caps.contains("WEP") -> "WEP"
                            caps.contains("PSK") -> "PSK"
                            caps.contains("EAP") -> "EAP"
                            // Only flags without a cipher count as open. For example, "[WPS][ESS]"
                            // strips to blank and gives "Open", while an unrecognised flag gives
                            // "Unknown".
                            caps.replace(Regex("\\[(ESS|IBSS|WPS)]"), "").isBlank() -> "Open"
                            else -> "Unknown"
                        }

                        // Signal bars: more bars = stronger signal
                        val bars = when {
                            // The comparisons are strict. An RSSI of -55 gets four blocks, and
                            // exactly -80 falls through to a single block.
                            rssi > -50 -> "█████"
                            rssi > -60 -> "████"
                            rssi > -70 -> "███"
                            rssi > -80 -> "██"
                            else -> "█"
                        }

                        // Frequencies from 5925 MHz are labelled 6 GHz and others above 5000 MHz
                        // 5 GHz: 2437 gives "2.4 GHz" and 5180 gives "5 GHz".
                        val band = when {
                            freq >= 5925 -> "6 GHz"
                            // Exactly 5000 MHz is not above 5000, so it is labelled 2.4 GHz.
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
            // The coroutine is already cancelled at this point, so NonCancellable is needed or
            // withContext would throw before the views are reset.
            withContext(NonCancellable + Dispatchers.Main) {
                wifiScanProgressBar?.visibility = View.GONE
                wifiScanStatus?.text = "⏹ Scan cancelled."
                wifiScanBtn?.text = "Scan Networks"
            }
        } catch (e: Exception) {
            // The CancellationException handler above comes first, so a cancelled scan is not
            // reported here as a failure.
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
        // NonCancellable lets this UI reset run even when the job ended by cancellation.
        withContext(NonCancellable + Dispatchers.Main) {
            wifiScanBtn?.text = "Scan Networks"
        }
        // The job reference is cleared on every exit path, after the button text has been
        // restored.
        wifiScanJob = null
    }
}
