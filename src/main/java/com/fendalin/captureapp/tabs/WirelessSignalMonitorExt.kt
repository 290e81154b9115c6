/*
 * Samples Wi-Fi signal strength as an extension on WirelessTabController and writes progress and
 * results into the controller's views. Work runs on the caller's dispatcher, and every view update
 * switches to Dispatchers.Main. The function reads and writes controller state:
 * wirelessToolsResults, wirelessLocationWarning, signalMonitorBtn and signalMonitorJob.
 * Cancellation is caught and reported as a stop rather than a failure, and the finally block
 * restores the button label and clears signalMonitorJob whatever the outcome.
 */
package com.fendalin.captureapp.tabs

import android.content.Context
import android.net.wifi.WifiManager
import android.util.Log
import android.view.View
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

// Samples the connected network's RSSI once per second for the configured duration,
// shows each reading and then a summary, and always resets the button and job afterwards.
suspend fun WirelessTabController.performSignalMonitoringJob() {
    try {
        host.sendLog("📊 Starting signal strength monitoring", "info")

        withContext(Dispatchers.Main) {
            wirelessToolsResults?.text = "Monitoring signal strength...\n"
        }

        // The location check only shows or hides the warning; monitoring continues either way.
        if (!checkLocationServicesForWiFi()) {
            withContext(Dispatchers.Main) {
                wirelessLocationWarning?.apply {
                    visibility = View.VISIBLE
                    text = "Location off — signal monitoring may be limited."
                }
            }
        } else {
            withContext(Dispatchers.Main) {
                wirelessLocationWarning?.visibility = View.GONE
            }
        }

        val wifiManager =
            host.appContext.getSystemService(Context.WIFI_SERVICE) as WifiManager

        // The platform reports SSIDs wrapped in quotes, so the quotes are stripped before
        // comparing. Both placeholder values end the run early, and that return still passes
        // through finally.
        val currentSSID = wifiManager.connectionInfo.ssid?.replace("\"", "") ?: "Not Connected"
        if (currentSSID == "Not Connected" || currentSSID == "<unknown ssid>") {
            withContext(Dispatchers.Main) {
                wirelessToolsResults?.text =
                    "❌ Not connected to any WiFi network.\nConnect to WiFi first."
            }
            host.sendLog("Not connected to WiFi for signal monitoring", "warning")
            return
        }

        val durationSec = host.settingsPreferences.getSignalMonitorDurationSec()
        // One sample is taken per second, so the sample count equals the duration in seconds. If
        // the duration is zero or negative, the range 1..samples is empty and the summary shows
        // zeros.
        val samples = durationSec

        withContext(Dispatchers.Main) {
            wirelessToolsResults?.text = "Monitoring: $currentSSID\nSamples: 0/$samples\n\n"
        }

        val signalReadings = mutableListOf<Int>()

        for (i in 1..samples) {
            // The delay comes before the read, so the first reading appears after one second. The
            // delay is also a cancellation point, so stopping the job lands in the
            // CancellationException handler.
            delay(1000)
            val signalStrength = wifiManager.connectionInfo.rssi
            signalReadings.add(signalStrength)

            val timestamp =
                SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(Date())
            // The thresholds are strict: -50 dBm rates Good rather than Excellent, and -65 dBm
            // rates Fair.
            val level = when {
                signalStrength > -50 -> "Excellent \u2588\u2588\u2588\u2588\u2588\u2588\u2588\u2588\u2588\u2588\u2588\u2588"
                signalStrength > -60 -> "Good      \u2588\u2588\u2588\u2588\u2588\u2588\u2588\u2588\u2588\u2591\u2591\u2591"
                signalStrength > -70 -> "Fair      \u2588\u2588\u2588\u2588\u2588\u2588\u2591\u2591\u2591\u2591\u2591\u2591"
                signalStrength > -80 -> "Poor      \u2588\u2588\u2588\u2591\u2591\u2591\u2591\u2591\u2591\u2591\u2591\u2591"
                else -> "Very Poor \u2588\u2591\u2591\u2591\u2591\u2591\u2591\u2591\u2591\u2591\u2591\u2591"
            }

            withContext(Dispatchers.Main) {
                wirelessToolsResults?.text =
                    "Monitoring: $currentSSID\nSamples: $i/$samples\n\n$timestamp  $signalStrength dBm  $level"
            }
        }

        // average() returns a Double, and toInt truncates toward zero. For example, readings of
        // -60 and -65 average -62.5, which becomes -62 and rates Fair.
        val avg = if (signalReadings.isNotEmpty()) {
            signalReadings.average().toInt()
        } else {
            0
        }
        // With no readings, the minimum and maximum fall back to 0 rather than null.
        val min = signalReadings.minOrNull() ?: 0
        val max = signalReadings.maxOrNull() ?: 0

        val avgLevel = when {
            avg > -50 -> "Excellent"
            avg > -60 -> "Good"
            avg > -70 -> "Fair"
            avg > -80 -> "Poor"
            else -> "Very Poor"
        }

        withContext(Dispatchers.Main) {
            wirelessToolsResults?.text = buildString {
                append("✅ Signal monitoring complete\n\n")
                append("Network : $currentSSID\n")
                append("Samples : ${signalReadings.size}\n")
                append("Average : $avg dBm  ($avgLevel)\n")
                append("Min     : $min dBm\n")
                append("Max     : $max dBm\n\n")
                append("─── Raw Readings ───\n")
                signalReadings.forEachIndexed { idx, dbm ->
                    append("  #${idx + 1}  $dbm dBm\n")
                }
            }
        }

        host.sendLog("Signal monitoring complete for $currentSSID — avg $avg dBm", "success")

    } catch (e: CancellationException) {
        // Appending, rather than replacing, keeps the last reading visible above the stop notice.
        withContext(Dispatchers.Main) {
            wirelessToolsResults?.append("\n⏹ Monitoring stopped.")
        }
    } catch (e: Exception) {
        Log.e("WirelessScanExt", "performSignalMonitoringJob: ${e.message}", e)
        withContext(Dispatchers.Main) {
            wirelessToolsResults?.append("\n❌ Signal monitoring failed: ${e.message}")
        }
        host.sendLog("❌ Signal monitoring error: ${e.message}", "error")
    } finally {
        // NonCancellable lets this switch to Main run even though the job is already cancelled.
        // Without it, withContext would throw at once and the button would keep its running label.
        withContext(NonCancellable + Dispatchers.Main) {
            signalMonitorBtn?.text = "Monitor Signal"
        }
        // This runs after the label reset, on whichever dispatcher the function was called from.
        signalMonitorJob = null
    }
}
