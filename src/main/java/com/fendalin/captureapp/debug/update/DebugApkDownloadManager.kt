/*
 * Downloads an APK over HTTPS into a given file and deletes stale APKs from a directory, logging
 * each outcome through DebugTelemetry. downloadApk refuses non-https URLs before any network work.
 * It then opens a GET connection and streams the body to disk only on a 2xx status. It reports
 * success as a Boolean instead of throwing. cleanupOldDownloads is independent of the download and
 * swallows every error.
 */
package com.fendalin.captureapp.debug.update

import java.io.File
import java.net.HttpURLConnection
import java.net.URL

/**
 * HTTPS-only APK download. No third-party dependencies.
 */
object DebugApkDownloadManager {

    fun downloadApk(urlStr: String, destinationFile: File, correlationId: String): Boolean {
        DebugTelemetry.logEvent("debug_update_download_started", mapOf("correlation_id" to correlationId))
        if (!urlStr.startsWith("https://")) {
            DebugTelemetry.logEvent("debug_update_download_failed", mapOf("reason" to "not_https"))
            return false
        }
        var conn: HttpURLConnection? = null
        return try {
            destinationFile.parentFile?.mkdirs()
            val u = URL(urlStr)
            conn = (u.openConnection() as HttpURLConnection).apply {
                requestMethod = "GET"
                connectTimeout = 30000
                readTimeout = 120000
                instanceFollowRedirects = true
            }
            conn.connect()
            // A non-2xx status returns false from inside try, so finally still disconnects, and
            // the destination file is never opened for writing.
            if (conn.responseCode !in 200..299) {
                DebugTelemetry.logEvent("debug_update_download_failed", mapOf("http" to conn.responseCode))
                return false
            }
            conn.inputStream.use { input ->
                destinationFile.outputStream().use { output ->
                    input.copyTo(output)
                }
            }
            DebugTelemetry.logEvent(
                "debug_update_download_succeeded",
                mapOf("correlation_id" to correlationId, "bytes" to destinationFile.length())
            )
            true
        } catch (e: Exception) {
            DebugTelemetry.logError("debug_update_download_failed", e, mapOf("correlation_id" to correlationId))
            false
        } finally {
            conn?.disconnect()
        }
    }

    fun cleanupOldDownloads(dir: File, keepName: String?) {
        try {
            if (!dir.isDirectory) return
            dir.listFiles()?.forEach { f ->
                if (f.isFile && f.name.endsWith(".apk") && (keepName == null || f.name != keepName)) {
                    f.delete()
                }
            }
        } catch (_: Exception) {
        }
    }
}
