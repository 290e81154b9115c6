/*
 * Runs a WiFi connection check on the host's lifecycle scope and shows a text report in the
 * wireless tab. It toggles a location-services warning, reads the current connection from
 * WifiManager, derives signal quality, band and channel, then hands the formatted report to the
 * UI. Every UI call is switched to the main dispatcher. Errors inside the coroutine produce a
 * failure message, while errors thrown while starting it open the crash screen.
 */
package com.fendalin.captureapp.tabs

import android.content.Context
import android.net.wifi.WifiManager
import android.util.Log
import com.fendalin.captureapp.console.AppLogger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

// Perform WiFi Analysis
internal fun WirelessTabController.performWifiAnalysis() {
    // This try only covers the synchronous setup and the launch call; exceptions raised later
    // inside the coroutine are caught by the inner handler instead.
    try {
        host.sendLog("📊 Analyzing current WiFi connection", "info")
        // The safe call skips the placeholder text when the results view is null.
        wifiAnalysisResults?.text = "Analyzing current WiFi connection...\n"
        host.hostLifecycleScope.launch {
            try {
                // First check if location services are off
                val locationCheckResult = checkLocationServicesForWiFi()
                // The location check only chooses which warning state to show; analysis continues
                // whether it passes or not.
                if (!locationCheckResult) {
                    withContext(Dispatchers.Main) {
                        showLocationOffWarning()
                    }
                } else {
                    withContext(Dispatchers.Main) {
                        hideLocationOffWarning()
                    }
                }
                val wifiManager = host.appContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
                val wifiInfo = wifiManager.connectionInfo
                // Android returns the SSID wrapped in quotes, so they are stripped before it is
                // compared or displayed.
                val ssid = wifiInfo.ssid?.replace("\"", "") ?: "Not Connected"
                if (ssid == "Not Connected" || ssid == "<unknown ssid>") {
                    withContext(Dispatchers.Main) {
                        showNotConnectedMessage()
                    }
                    host.sendLog(
                        "Not connected to WiFi network",
                        "warning",
                    )
                    // Ends the coroutine early, so no report is shown for an unconnected or hidden
                    // network.
                    return@launch
                }
                val bssid = wifiInfo.bssid ?: "Unknown"
                val signalStrength = wifiInfo.rssi
                val frequency = wifiInfo.frequency
                val linkSpeed = wifiInfo.linkSpeed
                val ipAddress = getWiFiIPAddress()
                val gateway = getGatewayIP()
                val dns = getDNSServers()
                // Calculate signal quality
                val quality =
                    when {
                        // For example, -65 dBm fails > -60 but passes > -70, so it is rated Fair;
                        // the recommendation line only appears at -70 or lower.
                        signalStrength > -50 -> "Excellent"
                        signalStrength > -60 -> "Good"
                        signalStrength > -70 -> "Fair"
                        signalStrength > -80 -> "Poor"
                        else -> "Very Poor"
                    }
                // Determine band
                val band = if (frequency >= 5925) "6 GHz" else if (frequency > 5000) "5 GHz" else "2.4 GHz"
                // The band uses 5925 MHz and above for 6 GHz and above 5000 MHz for 5 GHz. The
                // channel is an Int, or the string Unknown for frequencies outside both ranges,
                // such as 6 GHz.
                val channel =
                    when {
                        // 2484 is checked first because the general formula would give (72 / 5) +
                        // 1 = 15; for example, 2437 maps to 6 and 5180 maps to 36.
                        frequency == 2484 -> 14
                        frequency in 2412..2484 -> ((frequency - 2412) / 5) + 1
                        frequency in 5170..5825 -> (frequency - 5000) / 5
                        else -> "Unknown"
                    }
                val analysis =
                    """
                    📊 WiFi Connection Analysis:
                    
                    Network Name: $ssid
                    BSSID: $bssid
                    Signal Strength: $signalStrength dBm ($quality)
                    Frequency: $band (Channel $channel)
                    Link Speed: $linkSpeed Mbps
                    IP Address: $ipAddress
                    Gateway: $gateway
                    DNS: ${dns.joinToString(", ")}
                    
                    ${if (signalStrength <= -70) "⚠️ Recommendation: Move closer to router" else "✅ Connection Status: Good"}
                """.trimIndent()
                // The report string is built off the UI path and is only displayed on the main
                // thread.
                withContext(Dispatchers.Main) {
                    showWifiAnalysisResult(analysis)
                }
                host.sendLog(
                    "WiFi analysis completed for $ssid",
                    "success",
                )
            } catch (e: Exception) {
                // The failure goes to both logcat and AppLogger; e.message can be null and is then
                // printed as null.
                Log.e("WirelessScanExt", "performWifiAnalysis coroutine: ${e.message}", e)
                AppLogger.error("Wireless", "WiFi analysis failed: ${e.message}")
                withContext(Dispatchers.Main) {
                    showWifiAnalysisFailure(e)
                }
                host.sendLog("❌ WiFi analysis error: ${e.message}", "error")
            }
        }
    } catch (e: Exception) {
        AppLogger.error("WirelessScanExt", "performWifiAnalysis: ${e.message}")
        host.showCrashScreen(e, "Wireless Tab: WiFi Analysis")
    }
}
