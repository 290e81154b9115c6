/*
 * Extends WirelessTabController with a suspend job that checks location and Wi-Fi state, starts a
 * scan, waits a delay taken from settings, then counts access points per channel and shows a text
 * report with usage bars and the least-used channel in each band. Scan calls run on
 * Dispatchers.IO, and every UI write switches to Dispatchers.Main. Whether the job finishes,
 * returns early, fails or is cancelled, the finally block resets the analyzer button text and
 * clears channelMonitorJob.
 */
package com.fendalin.captureapp.tabs

import android.content.Context
import android.net.wifi.WifiManager
import android.util.Log
import android.view.View
import android.widget.TextView
import android.widget.Toast
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import java.util.concurrent.CancellationException
import kotlin.ranges.coerceAtMost
import kotlin.ranges.coerceIn

// Runs a Wi-Fi scan, reports location and Wi-Fi state, and builds the channel usage report.
internal suspend fun WirelessTabController.performChannelAnalysisJob() {
    try {
        host.sendLog("📊 Analyzing WiFi channels", "info")

        withContext(Dispatchers.Main) {
            wirelessToolsResults?.text = "Initializing channel analysis...\n"
        }

        // Check location services before channel analysis
        val locationOk = checkLocationServicesForWiFi()
        // Location being off only shows a warning; the analysis still goes on.
        if (!locationOk) {
            withContext(Dispatchers.Main) {
                wirelessLocationWarning?.apply {
                    visibility = View.VISIBLE
                    text      = "Location off. Channel analysis may be limited."
                }
                Toast.makeText(
                    host.activity,
                    "Location off — enable for full channel analysis.",
                    Toast.LENGTH_LONG
                ).show()
            }
        } else {
            withContext(Dispatchers.Main) {
                wirelessLocationWarning?.visibility = View.GONE
            }
        }

        val wifiManager = host.appContext.getSystemService(Context.WIFI_SERVICE) as WifiManager

        if (!wifiManager.isWifiEnabled) {
            withContext(Dispatchers.Main) {
                wirelessToolsResults?.text = "❌ WiFi is disabled. Enable WiFi for channel analysis."
            }
            host.sendLog("❌ WiFi is disabled for channel analysis", "warning")
            // The early returns here and below still run the finally block, so the button text is
            // restored.
            return
        }

        withContext(Dispatchers.Main) {
            wirelessToolsResults?.text = "Scanning for channel data...\nPlease wait...\n"
        }

        val scanSuccess = withContext(Dispatchers.IO) {
            // Any exception from startScan is turned into false, so it takes the same failure path
            // as a refused scan.
            try { wifiManager.startScan() } catch (_: Exception) { false }
        }

        if (!scanSuccess) {
            withContext(Dispatchers.Main) {
                wirelessToolsResults?.text = "❌ Failed to start WiFi scan for channel analysis.\n\nCheck location services and permissions."
            }
            host.sendLog("❌ Failed to start channel scan", "error")
            return
        }

        // Wait for the configured channel analysis duration before reading results.
        val channelDelayMs = (host.settingsPreferences.getChannelAnalysisDurationSec() * 1000L)
            .coerceIn(3000L, 60_000L)
        // delay can be cancelled, so cancelling the job during this wait goes to the
        // CancellationException branch.
        delay(channelDelayMs)

        val scanResults = withContext(Dispatchers.IO) {
            try { wifiManager.scanResults } catch (_: Exception) { emptyList() }
        }

        if (scanResults.isEmpty()) {
            withContext(Dispatchers.Main) {
                wirelessToolsResults?.text = "❌ No WiFi networks found for channel analysis."
            }
            host.sendLog("No WiFi networks found for channel analysis", "warning")
            return
        }

        val channelUsage = mutableMapOf<Int, Int>()
        scanResults.forEach { result ->
            val channel = when {
                // Channel 14 sits 12 MHz above channel 13, off the 5 MHz grid
                result.frequency == 2484 -> 14
                // For example, 2437 MHz gives (2437 - 2412) / 5 + 1 = 6; 2484 is matched above
                // because this formula would give 15.
                result.frequency in 2412..2484 -> (result.frequency - 2412) / 5 + 1
                // For example, 5180 MHz gives 36 and 5825 gives 165; other frequencies become null
                // and are skipped, so they count toward "Networks detected" but get no channel
                // row.
                result.frequency in 5170..5825 -> (result.frequency - 5000) / 5
                else -> null
            }
            if (channel != null) channelUsage[channel] = (channelUsage[channel] ?: 0) + 1
        }

        // Build report with congestion bars and recommendations
        val analysis = StringBuilder()
        analysis.appendLine("📊 WiFi Channel Analysis")
        analysis.appendLine("Networks detected: ${scanResults.size}")
        analysis.appendLine()
        analysis.appendLine("─── 2.4 GHz Band ───")
        for (ch in 1..14) {
            val count = channelUsage[ch] ?: 0
            // Each access point adds 10 percent, capped at 100; for example, 3 APs give 30, which
            // draws 3 filled and 7 empty cells and is rated Moderate.
            val pct   = (count * 10).coerceAtMost(100)
            val bar   = "█".repeat(pct / 10) + "░".repeat(10 - pct / 10)
            val status = when {
                pct >= 80 -> "⚠️ Congested"
                pct >= 50 -> "⚠️ Busy"
                pct >= 20 -> "◑ Moderate"
                else      -> "✅ Good"
            }
            analysis.appendLine("  Ch %2d  $bar  $count AP  $status".format(ch))
        }
        // Keys 1 to 14 are the 2.4 GHz channels, so any key above 14 comes from the 5 GHz mapping.
        val ch5GHzRaw = channelUsage.filter { it.key > 14 }
        if (ch5GHzRaw.isNotEmpty()) {
            analysis.appendLine()
            analysis.appendLine("─── 5 GHz Band ───")
            // Sorting lists the 5 GHz rows in ascending channel order.
            ch5GHzRaw.toSortedMap().forEach { (ch, count) ->
                val pct    = (count * 10).coerceAtMost(100)
                val bar    = "█".repeat(pct / 10) + "░".repeat(10 - pct / 10)
                val status = when {
                    pct >= 80 -> "⚠️ Congested"
                    pct >= 50 -> "⚠️ Busy"
                    pct >= 20 -> "◑ Moderate"
                    else      -> "✅ Good"
                }
                analysis.appendLine("  Ch %3d  $bar  $count AP  $status".format(ch))
            }
        }

        // Recommend the least used channel in each band
        val ch24BestMin = (1..14).associateWith { channelUsage[it] ?: 0 }.minByOrNull { it.value }
        // Only 5 GHz channels seen in the scan are candidates; with none, the result is null and
        // the line is left out.
        val ch5BestMin  = channelUsage.filter { it.key > 14 }.minByOrNull { it.value }
        analysis.appendLine()
        analysis.appendLine("─── Recommendations ───")
        if (ch24BestMin != null) analysis.appendLine("  Best 2.4 GHz channel: ${ch24BestMin.key}")
        if (ch5BestMin  != null) analysis.appendLine("  Best 5 GHz channel: ${ch5BestMin.key}")
        analysis.appendLine("  Non-overlapping 2.4 GHz channels: 1, 6, 11.")

        analysis.append("\n✅ Analysis complete.")
        withContext(Dispatchers.Main) { wirelessToolsResults?.text = analysis.toString() }
        host.sendLog("Channel analysis completed — ${scanResults.size} networks", "success")

    } catch (e: CancellationException) {
        // The coroutine is already cancelled, so NonCancellable is needed for this UI update to
        // run; the cancellation is not rethrown.
        withContext(NonCancellable + Dispatchers.Main) { wirelessToolsResults?.text = "⏹ Channel analysis cancelled." }
    } catch (e: Exception) {
        Log.e("WirelessScanExt", "performChannelAnalysisJob: ${e.message}", e)
        withContext(Dispatchers.Main) { wirelessToolsResults?.text = "❌ Channel analysis failed:\n${e.message}" }
        host.sendLog("❌ Channel analysis error: ${e.message}", "error")
    } finally {
        // NonCancellable lets the button reset run even after cancellation.
        withContext(NonCancellable + Dispatchers.Main) { channelAnalyzerBtn?.text = "Analyze Channels" }
        // Clearing the job reference comes after the button reset, on every exit path.
        channelMonitorJob = null
    }
}
