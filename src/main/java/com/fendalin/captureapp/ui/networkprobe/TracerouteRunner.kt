/*
 * Builds a traceroute by running the system ping once for each TTL from 1 to 30 on the IO
 * dispatcher and passing each hop line to onLine. parseTracerouteHop turns each ping's output into
 * one line. The loop stops when the coroutine is cancelled or when a ping exits with 0 and reports
 * one reply received. A failing hop becomes a "* * *" line. A failure outside the loop is logged
 * and sent as an "[ERROR]" line.
 */
package com.fendalin.captureapp.ui.networkprobe

import android.util.Log
import java.io.BufferedReader
import java.io.InputStreamReader
import java.net.InetAddress
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext

class TracerouteRunner {

    companion object {
        private const val TAG = "TracerouteRunner"
        private const val MAX_HOPS = 30
    }

    suspend fun run(host: String, onLine: suspend (String) -> Unit) {
        withContext(Dispatchers.IO) {
            try {
                // If the name cannot be resolved, the header repeats the host string in the
                // parentheses.
                val targetAddr = try {
                    InetAddress.getByName(host).hostAddress
                } catch (e: Exception) {
                    host
                }

                onLine("traceroute to $host ($targetAddr), max $MAX_HOPS hops")

                for (ttl in 1..MAX_HOPS) {
                    // Cancellation is only checked between hops, so a ping that has started runs
                    // to completion.
                    if (!isActive) break
                    try {
                        val start = System.currentTimeMillis()
                        // -t sets the TTL, -c 1 sends a single packet and -W 2 limits the wait to
                        // 2 seconds.
                        val proc = Runtime.getRuntime().exec(
                            arrayOf("ping", "-t", ttl.toString(), "-c", "1", "-W", "2", host)
                        )
                        val output = BufferedReader(InputStreamReader(proc.inputStream)).use { it.readText() }
                        val exitCode = proc.waitFor()
                        // This time covers starting the process, reading its output and waiting
                        // for it to exit, not only the packet's round trip.
                        val rtt = System.currentTimeMillis() - start

                        val line = parseTracerouteHop(ttl, output, rtt)
                        onLine(line)

                        if (exitCode == 0 && (output.contains("1 received") || output.contains("1 packets received"))) {
                            onLine("Reached destination in $ttl hops.")
                            break
                        }
                    } catch (e: Exception) {
                        onLine(" $ttl  * * *  (${e.message})")
                    }
                }
            } catch (e: Exception) {
                Log.e(TAG, "run: ${e.message}", e)
                onLine("[ERROR] Traceroute failed: ${e.message}")
            }
        }
    }

    internal fun parseTracerouteHop(ttl: Int, output: String, rtt: Long): String {
        return try {
            val fromLine = output.lines().firstOrNull { it.startsWith("From ") || it.contains("from") }
            val ipRegex = "(\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\.\\d{1,3})".toRegex()
            // This takes the first dotted IPv4 in the reply line, else anywhere in the output, or "*" if there is none.
            val ip = (fromLine?.let { ipRegex.find(it) } ?: ipRegex.find(output))?.value ?: "*"
            if (output.contains("Time to live exceeded") || output.contains("Time exceeded")) {
                " $ttl  $ip  ${rtt}ms  (TTL exceeded)"
            } else if (output.contains("1 received") || output.contains("1 packets received")) {
                " $ttl  $ip  ${rtt}ms  [destination reached]"
            } else {
                " $ttl  * * *"
            }
        } catch (e: Exception) {
            " $ttl  * * *"
        }
    }
}
