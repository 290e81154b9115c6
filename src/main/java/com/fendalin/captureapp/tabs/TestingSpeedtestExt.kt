/*
 * Extension functions on TestingTabController drive the speedtest card. setSpeedtestConfig stores
 * the server-provided flags and endpoint in the controller's fields, then calls
 * applySpeedtestConfig. That function shows or hides the card, fills the network spinner, enables
 * the start button for the current connection and loads recent history. getCurrentNetworkTypeLabel
 * turns the active connection into a text label, which both the config check and the test run
 * read. performSpeedtest starts a coroutine that runs SpeedtestRunner on IO, shows the outcome,
 * saves successful runs through speedtestRepository and refreshes the history list.
 */
package com.fendalin.captureapp.tabs

import android.util.Log
import android.view.View
import android.widget.ArrayAdapter
import android.widget.Toast
import com.fendalin.captureapp.config.FttApiBase
import com.fendalin.captureapp.console.AppLogger
import com.fendalin.captureapp.speedtest.SpeedtestResult
import com.fendalin.captureapp.speedtest.SpeedtestRunner
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Tag shared by the Log and AppLogger entries from every function here.
 */
private const val SPD_TAG = "TestingSpeedtestExt"

/** Apply server-driven speedtest config. */
internal fun TestingTabController.setSpeedtestConfig(
    enabled:        Boolean,
    allowEthernet:  Boolean,
    allowWifi:      Boolean,
    allowMobile:    Boolean,
    endpointUrl:    String,
) {
    // All five fields are stored before applySpeedtestConfig runs, because it reads them; an
    // exception from storing or applying is logged and not rethrown to the caller.
    try {
        speedtestEnabledFromServer       = enabled
        speedtestAllowEthernetFromServer = allowEthernet
        speedtestAllowWifiFromServer     = allowWifi
        speedtestAllowMobileFromServer   = allowMobile
        speedtestEndpointUrlFromServer   = endpointUrl
        applySpeedtestConfig()
    } catch (e: Exception) {
        Log.e(SPD_TAG, "setSpeedtestConfig: ${e.message}", e)
        AppLogger.error(SPD_TAG, "setSpeedtestConfig: ${e.message}")
    }
}

internal fun TestingTabController.applySpeedtestConfig() {
    try {
    // Without the card view nothing changes; a disabled config hides the card and returns before
    // the spinner, button or history are touched.
    val card = speedtestCard ?: return
    card.visibility = if (speedtestEnabledFromServer) View.VISIBLE else View.GONE
    if (!speedtestEnabledFromServer) return

    // Build network spinner — only allowed types
    val networkOptions = mutableListOf<String>()
    // isAllowed sets the start button state; branches are tried top to bottom and the first match
    // wins, so a label such as "Ethernet" takes the Ethernet flag.
    val currentNet     = getCurrentNetworkTypeLabel()
    val isAllowed      = when {
        currentNet.contains("Ethernet", true) -> speedtestAllowEthernetFromServer
        currentNet.contains("",         true) ||
        currentNet.contains("",         true)    -> speedtestAllowWifiFromServer
        currentNet.contains("Mobile",   true) ||
        currentNet.contains("LTE",      true) ||
        currentNet.contains("",         true) ||
        currentNet.contains("",         true)    -> speedtestAllowMobileFromServer
        else                                     -> true // unknown — allow
    }

    // The spinner lists one entry per allowed type in a fixed order; when the server allows none,
    // a single Auto entry keeps the spinner from being empty.
    if (speedtestAllowEthernetFromServer) networkOptions.add("Ethernet")
    if (speedtestAllowWifiFromServer)     networkOptions.add("")
    if (speedtestAllowMobileFromServer)   networkOptions.add("Mobile")
    if (networkOptions.isEmpty())         networkOptions.add("Auto")

    val sp     = speedtestNetworkSpinner ?: return
    val ctx2   = sp.context
    val adapter = ArrayAdapter(ctx2, android.R.layout.simple_spinner_item, networkOptions)
    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
    sp.adapter = adapter
    // Selection matches the first word of the label, case-insensitively, so "Mobile (LTE/4G)"
    // gives "Mobile" and picks that entry if present; with no match the spinner keeps its default
    // selection.
    val netKey = currentNet.split(" ").firstOrNull() ?: "Auto"
    val idx    = networkOptions.indexOfFirst { it.equals(netKey, true) }
    if (idx >= 0) sp.setSelection(idx)

    // Disable button if current network not allowed
    speedtestStartBtn?.isEnabled = isAllowed
    // When blocked, the warning replaces the result text and the endpoint label is left unchanged.
    if (!isAllowed) {
        speedtestResultText?.text = "⚠️ Speedtest is disabled for your current network type ($currentNet)."
    } else {
        // Show endpoint URL as status
        val effectiveUrl = speedtestEndpointUrlFromServer.ifBlank {
            FttApiBase.getApiBaseUrl(ctx2).trimEnd(*charArrayOf())
        }
        speedtestEndpointLabel?.let {
            it.visibility = if (effectiveUrl.isNotBlank()) View.VISIBLE else View.GONE
            it.text       = "Endpoint: $effectiveUrl"
        }
    }

    // Load history
    speedtestHistoryRecyclerView?.let {
        // History loads only when both the list view and the repository exist; getLastN(10) runs
        // on IO, and the adapter is updated after withContext returns, back on the coroutine's own
        // dispatcher.
        speedtestRepository?.let { repo ->
            scope.launch {
                try {
                    val history = withContext(Dispatchers.IO) { repo.getLastN(10) }
                    speedtestHistoryAdapter?.setItems(history)
                } catch (e: Exception) {
                    AppLogger.error(SPD_TAG, "loadHistory: ${e.message}")
                }
            }
        }
    }
    } catch (e: Exception) {
        Log.e(SPD_TAG, "applySpeedtestConfig: ${e.message}", e)
        AppLogger.error(SPD_TAG, "applySpeedtestConfig: ${e.message}")
    }
}

/**
 * Transports are checked in a fixed order, Ethernet first, so a network reporting several takes
 * the first match. It returns "Unknown" when the service is missing, no transport matches or a
 * call throws, and "No Connection" when there is no active network or no capabilities.
 */
internal fun TestingTabController.getCurrentNetworkTypeLabel(): String {
    return try {
        val cm = appHost.appContext.getSystemService(android.content.Context.CONNECTIVITY_SERVICE)
            as? android.net.ConnectivityManager
            ?: return "Unknown"
        val nw   = cm.activeNetwork ?: return "No Connection"
        val caps = cm.getNetworkCapabilities(nw) ?: return "No Connection"
        when {
            caps.hasTransport(android.net.NetworkCapabilities.TRANSPORT_ETHERNET)
                -> "Ethernet"
            caps.hasTransport(android.net.NetworkCapabilities.TRANSPORT_WIFI)
                -> ""
            caps.hasTransport(android.net.NetworkCapabilities.TRANSPORT_CELLULAR) -> {
                // Detect 5G/LTE/3G from downstream bandwidth
                val downBw = caps.linkDownstreamBandwidthKbps
                when {
                    downBw >= 100_000 -> "Mobile (5G)"
                    downBw >= 20_000  -> "Mobile (LTE/4G)"
                    downBw >= 5_000   -> "Mobile (3G)"
                    else              -> "Mobile"
                }
            }
            caps.hasTransport(android.net.NetworkCapabilities.TRANSPORT_VPN)
                -> ""
            else -> "Unknown"
        }
    } catch (e: Exception) {
        AppLogger.error(SPD_TAG, "getCurrentNetworkTypeLabel: ${e.message}")
        "Unknown"
    }
}

internal fun TestingTabController.performSpeedtest() {
    try {
    val ctx = speedtestCard?.context ?: appHost.appContext
    val endpoint = speedtestEndpointUrlFromServer.ifBlank {
        com.fendalin.captureapp.config.FttApiBase.getApiBaseUrl(ctx).trimEnd(*charArrayOf())
    }
    // With neither a server endpoint nor an API base URL, the user gets a toast and no job is
    // started.
    if (endpoint.isBlank()) {
        Toast.makeText(ctx, "No speedtest endpoint configured. Set server URL in Settings.", Toast.LENGTH_LONG).show()
        AppLogger.warn(SPD_TAG, "performSpeedtest: no endpoint URL")
        return
    }

    // The UI switches to its running state before launch; the finally block below restores it
    // however the job ends.
    speedtestStartBtn?.text     = "Stop"
    speedtestProgressBar?.visibility = View.VISIBLE
    speedtestResultText?.text   = "Running speedtest…\nConnecting to $endpoint"

    // The Job is kept in speedtestJob while it runs and cleared in finally; the network label is
    // read inside the coroutine, so it reflects the connection at test time.
    speedtestJob = scope.launch {
        try {
            val networkLabel = getCurrentNetworkTypeLabel()
            withContext(Dispatchers.Main) {
                speedtestResultText?.text = "Testing on $networkLabel…\nDownloading…"
            }

            // SpeedtestRunner.run is moved to IO; a non-null error in its result takes the failure
            // branch, where the numbers are neither shown nor saved.
            val result = withContext(Dispatchers.IO) {
                SpeedtestRunner.run(endpoint)
            }

            withContext(Dispatchers.Main) {
                if (result.error != null) {
                    speedtestResultText?.text = buildString {
                        append("❌ Speedtest failed\n\n")
                        append(result.error)
                        append("\n\nEndpoint: $endpoint")
                    }
                    AppLogger.warn(SPD_TAG, "Speedtest error: ${result.error}")
                } else {
                    speedtestResultText?.text = buildString {
                        append("✅ Speedtest complete\n\n")
                        append("Download : %.2f Mbps\n".format(result.downloadMbps))
                        append("".format(result.uploadMbps))
                        append("Latency  : ${result.latencyMs}")
                        append("Network  : $networkLabel")
                    }

                    // Save result
                    speedtestRepository?.let { repo ->
                        val record = SpeedtestResult(
                            timestampMs = System.currentTimeMillis(),
                            networkType = networkLabel,
                            downloadMbps= result.downloadMbps,
                            uploadMbps  = result.uploadMbps,
                            latencyMs   = result.latencyMs
                        )
                        // The insert and the re-read run one after the other on IO, so the
                        // refreshed list of the last 10 is read after the new record is stored.
                        withContext(Dispatchers.IO) { repo.addResult(record) }
                        val history = withContext(Dispatchers.IO) { repo.getLastN(10) }
                        speedtestHistoryAdapter?.setItems(history)
                    }
                    AppLogger.info(SPD_TAG, "Speedtest done: ${result.downloadMbps} down, ${result.uploadMbps}")
                }
            }

        } catch (e: kotlinx.coroutines.CancellationException) {
            // Cancellation is caught ahead of the general catch so it shows a cancelled message
            // rather than an error; NonCancellable lets this UI update run even though the job is
            // already cancelled.
            withContext(kotlinx.coroutines.NonCancellable + Dispatchers.Main) { speedtestResultText?.text = "⏹ Speedtest cancelled." }
        } catch (e: Exception) {
            Log.e(SPD_TAG, "performSpeedtest: ${e.message}", e)
            AppLogger.error(SPD_TAG, "performSpeedtest: ${e.message}")
            withContext(Dispatchers.Main) {
                speedtestResultText?.text = "❌ Speedtest error: ${e.message}"
            }
        } finally {
            // NonCancellable lets the progress bar and button reset also run after cancellation.
            withContext(kotlinx.coroutines.NonCancellable + Dispatchers.Main) {
                speedtestProgressBar?.visibility = View.GONE
                speedtestStartBtn?.text = "Run Speedtest"
            }
            speedtestJob = null
        }
    }
    } catch (e: Exception) {
        // This catches failures while preparing or launching the job; errors inside the coroutine
        // are handled by its own catch blocks.
        Log.e(SPD_TAG, "performSpeedtest launch: ${e.message}", e)
        AppLogger.error(SPD_TAG, "performSpeedtest launch: ${e.message}")
    }
}
