/*
 * Measures network speed against a server folder holding three speedtest PHP scripts: a HEAD
 * pre-flight, a timed GET for latency, a timed download and a fixed-size upload. run drives these
 * steps in that order and stops at the first pre-flight, download or upload error, returning a
 * Result that keeps whatever figures were already measured. Each helper opens its own
 * HttpURLConnection, resolves the script folder through endpointBase, and disconnects in finally.
 * The object keeps no mutable state, and every call blocks on network I/O until it finishes or
 * times out.
 */
package com.fendalin.captureapp.speedtest

import android.util.Log
import com.fendalin.captureapp.console.AppLogger
import com.fendalin.captureapp.debug.DevDebugManager
import java.net.URL

object SpeedtestRunner {

    /**
     * A non-null error means the run stopped early; speeds for steps not reached are 0.0. A
     * latency of 0 can also mean that the latency probe failed, because that step never sets
     * error.
     */
    data class Result(
        val downloadMbps: Double,
        val uploadMbps: Double,
        val latencyMs: Long,
        val error: String? = null
    )

    fun run(baseUrl: String): Result {
        /**
         * Only trailing slashes are removed here, so "" or "///" is rejected, while surrounding
         * whitespace is left for endpointBase to trim.
         */
        val base = baseUrl.trimEnd('/')
        if (base.isEmpty()) {
            return Result(0.0, 0.0, 0, "Endpoint URL is empty")
        }

        return try {
            // root is used only to build the pre-flight URL; the later helpers each derive the
            // same folder from base themselves.
            val root = endpointBase(base)

            // ── Pre-flight: check if speedtest_ping.php is accessible ──
            val pingUrl = root + "/speedtest_ping.php"
            AppLogger.debug("Speedtest", "Pre-flight HEAD → $pingUrl")
            val preflightError = runPreflightCheck(pingUrl)
            if (preflightError != null) {
                AppLogger.error("Speedtest", "Pre-flight failed: $preflightError")
                return Result(0.0, 0.0, 0, preflightError)
            }
            // Latency never ends the run: measureLatency returns 0 on any failure and the test
            // goes on to the download.
            AppLogger.debug("Speedtest", "Pre-flight OK, starting latency measurement")

            // ── Latency (ping) ──
            val latencyMs = measureLatency(base)
            AppLogger.debug("Speedtest", "Latency: ${latencyMs}ms, starting download")

            // ── Download ──
            val (downloadMbps, downloadError) = runDownload(base)
            // Latency is kept but both speeds are reported as 0.0.
            if (downloadError != null) {
                return Result(0.0, 0.0, latencyMs, downloadError)
            }
            AppLogger.debug("Speedtest", "Download: ${"%.2f".format(downloadMbps)} Mbps, starting upload")

            // ── Upload ──
            val (uploadMbps, uploadError) = runUpload(base)
            if (uploadError != null) {
                // The measured download speed is kept alongside the upload error.
                return Result(downloadMbps, 0.0, latencyMs, uploadError)
            }
            AppLogger.debug("Speedtest", "Upload: ${"%.2f".format(uploadMbps)} Mbps — test complete")

            Result(downloadMbps, uploadMbps, latencyMs)
        } catch (e: Exception) {
            // Any exception that reaches this point discards every figure, including latency that
            // was already measured.
            Log.e(TAG, "run failed", e)
            AppLogger.error("Speedtest", "run: ${e.message}")
            Result(0.0, 0.0, 0, e.message ?: "Unknown error")
        }
    }

    /**
     * Returns null when the ping script answers 2xx to a HEAD request, and otherwise a user-facing
     * message; exceptions become a message instead of propagating.
     */
    private fun runPreflightCheck(pingUrl: String): String? {
        var conn: java.net.HttpURLConnection? = null
        return try {
            AppLogger.debug("Speedtest", "Building pre-flight HEAD request to: $pingUrl")
            conn = URL(pingUrl).openConnection() as java.net.HttpURLConnection
            conn.apply {
                requestMethod = "HEAD"
                connectTimeout = 6000
                readTimeout = 6000
                useCaches = false
            }
            // Reading responseCode sends the request and waits for the status line, within the 6 s
            // timeouts.
            val code = conn.responseCode
            AppLogger.debug("Speedtest", "Pre-flight HEAD $pingUrl → HTTP $code")
            DevDebugManager.logHttp("HEAD", pingUrl, null, "preflight code=$code", code, 0)
            // 404 means endpoint missing; any non-2xx indicates issues
            if (code == 404) return "Speedtest endpoint not found (404): $pingUrl"
            // For example, a 500 or 403 gets this generic message, while 404 gets its own wording
            // above.
            if (code !in 200..299) return "Speedtest endpoint returned HTTP $code: $pingUrl"
            null // OK
        } catch (e: Exception) {
            Log.w(TAG, "preflight check failed for $pingUrl: ${e.message}")
            AppLogger.error("Speedtest", "Pre-flight exception for $pingUrl: ${e.message}")
            "Cannot reach speedtest endpoint: $pingUrl (${e.message})"
        } finally {
            conn?.disconnect()
        }
    }

    /**
     * Times the span from connect through reading the first body byte, so the figure includes
     * connection setup and server response time. Integer division truncates, so 4.9 ms is reported
     * as 4.
     */
    private fun measureLatency(baseUrl: String): Long {
        var conn: java.net.HttpURLConnection? = null
        return try {
            val root = endpointBase(baseUrl)
            val urlStr = root + "/speedtest_ping.php"
            conn = URL(urlStr).openConnection() as java.net.HttpURLConnection
            conn.apply {
                requestMethod = "GET"
                connectTimeout = 5000
                readTimeout = 5000
                useCaches = false
            }
            val start = System.nanoTime()
            conn.connect()
            conn.inputStream?.use { it.read() }
            val ms = (System.nanoTime() - start) / 1_000_000
            // responseCode is read only after the timer stops, so it adds nothing to the measured
            // latency.
            DevDebugManager.logHttp("GET", urlStr, null, "latency=${ms}ms", conn.responseCode, ms)
            ms
        } catch (e: Exception) {
            Log.w(TAG, "latency measure failed: ${e.message}")
            DevDebugManager.logHttp("GET", "ping", null, e.message, -1, 0)
            0L
        } finally {
            conn?.disconnect()
        }
    }

    /**
     * Throughput comes from the bytes actually read, not from the size requested in the query, so
     * a shorter body still gives a consistent rate.
     */
    private fun runDownload(baseUrl: String): Pair<Double, String?> {
        var conn: java.net.HttpURLConnection? = null
        return try {
            val root = endpointBase(baseUrl)
            val urlStr = root + "/speedtest_download.php?size=1000000"
            conn = URL(urlStr).openConnection() as java.net.HttpURLConnection
            conn.apply {
                requestMethod = "GET"
                connectTimeout = 10000
                readTimeout = 30000
                useCaches = false
            }
            AppLogger.debug("Speedtest", "Download request → $urlStr")
            conn.connect()
            val code = conn.responseCode
            AppLogger.debug("Speedtest", "Download response: HTTP $code from $urlStr")
            if (code !in 200..299) {
                DevDebugManager.logHttp("GET", urlStr, null, "HTTP $code", code, 0)
                val msg = if (code == 404) "Download not found (404): $urlStr"
                          else "Download HTTP $code: $urlStr"
                return Pair(0.0, msg)
            }
            // The timer starts once the status is known, so connection and header time are left
            // out of the download rate.
            val start = System.nanoTime()
            var total = 0L
            conn.inputStream?.use { input ->
                val buf = ByteArray(8192)
                while (true) {
                    val n = input.read(buf)
                    if (n == -1) break
                    total += n
                }
            }
            val elapsedMs = (System.nanoTime() - start) / 1_000_000
            // A transfer under 1 ms truncates to 0 and would divide by zero below, so it is
            // reported as an error instead.
            if (elapsedMs <= 0) {
                DevDebugManager.logHttp("GET", urlStr, null, "too fast to measure", code, elapsedMs)
                return Pair(0.0, "Download too fast to measure")
            }
            // Example: 1,000,000 bytes in 800 ms gives 8,000,000 bits / 0.8 s = 10,000,000 bps,
            // which is 10.0 Mbps.
            val bps = total * 8.0 / (elapsedMs / 1000.0)
            val mbps = bps / 1_000_000.0
            DevDebugManager.logHttp("GET", urlStr, null, "${mbps.toInt()}Mbps ${total}B in ${elapsedMs}ms", code, elapsedMs)
            Pair(mbps, null)
        } catch (e: Exception) {
            Log.e(TAG, "download failed", e)
            AppLogger.error("Speedtest", "download: ${e.message}")
            DevDebugManager.logHttp("GET", "download", null, e.message, -1, 0)
            Pair(0.0, e.message ?: "Download failed")
        } finally {
            conn?.disconnect()
        }
    }

    /**
     * Sends 8 chunks of 262,144 zero bytes, 2,097,152 bytes in all; the fixed Content-Length
     * requires the chunk size times the repeat count to equal totalBytes.
     */
    private fun runUpload(baseUrl: String): Pair<Double, String?> {
        var conn: java.net.HttpURLConnection? = null
        return try {
            val root = endpointBase(baseUrl)
            val urlStr = root + "/speedtest_upload.php"
            AppLogger.debug("Speedtest", "Upload request → $urlStr")
            // 8 chunks of 256 KiB
            val totalBytes = 2097152
            conn = URL(urlStr).openConnection() as java.net.HttpURLConnection
            conn.apply {
                requestMethod = "POST"
                doOutput = true
                connectTimeout = 10000
                readTimeout = 30000
                setRequestProperty("Content-Type", "application/octet-stream")
                setRequestProperty("Content-Length", totalBytes.toString())
            }
            conn.connect()
            // The timer covers writing the body, waiting for the status and reading one response
            // byte, so server handling time counts toward the upload rate.
            val start = System.nanoTime()
            conn.outputStream.use { out ->
                val chunk = ByteArray(256 * 1024)
                repeat(8) {
                    out.write(chunk)
                    out.flush()
                }
            }
            val code = conn.responseCode
            AppLogger.debug("Speedtest", "Upload response: HTTP $code from $urlStr")
            // Non-2xx responses return before any rate is computed, so the speed is 0.0.
            if (code !in 200..299) {
                DevDebugManager.logHttp("POST", urlStr, "${totalBytes}B", "HTTP $code", code, 0)
                val msg = if (code == 404) "Upload not found (404): $urlStr"
                          else "Upload HTTP $code: $urlStr"
                return Pair(0.0, msg)
            }
            conn.inputStream?.use { it.read() }
            val elapsedMs = (System.nanoTime() - start) / 1_000_000
            if (elapsedMs <= 0) {
                DevDebugManager.logHttp("POST", urlStr, "${totalBytes}B", "too fast to measure", code, elapsedMs)
                return Pair(0.0, "Upload too fast to measure")
            }
            // Example: 2,097,152 bytes in 1000 ms gives 16,777,216 bps, about 16.78 Mbps.
            val bps = totalBytes * 8.0 / (elapsedMs / 1000.0)
            val mbps = bps / 1_000_000.0
            DevDebugManager.logHttp("POST", urlStr, "${totalBytes}B sent", "${mbps.toInt()}Mbps in ${elapsedMs}ms", code, elapsedMs)
            Pair(mbps, null)
        } catch (e: Exception) {
            Log.e(TAG, "upload failed", e)
            AppLogger.error("Speedtest", "upload: ${e.message}")
            DevDebugManager.logHttp("POST", "upload", null, e.message, -1, 0)
            Pair(0.0, e.message ?: "Upload failed")
        } finally {
            conn?.disconnect()
        }
    }

    /**
     * The folder that holds the speedtest_*.php scripts. The configured URL is either that folder
     * (the API base) or one script in it, e.g. ".../speedtest_ping.php?x=1": a trailing script name
     * and any query are cut off, so the three endpoints are always looked up side by side.
     */
    internal fun endpointBase(url: String): String {
        val noQuery = url.trim().substringBefore('?').substringBefore('#').trimEnd('/')
        return if (noQuery.substringAfterLast('/').endsWith(".php", ignoreCase = true)) {
            noQuery.substringBeforeLast('/')
        } else {
            noQuery
        }
    }

    /**
     * Used only for android.util.Log; AppLogger calls use the separate "Speedtest" tag.
     */
    private const val TAG = "SpeedtestRunner"
}
