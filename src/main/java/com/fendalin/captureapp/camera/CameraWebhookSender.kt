/*
 * Posts photo files to a webhook and reports the outcome, shaping the request by webhook type.
 * send does the blocking work and turns every outcome, including exceptions, into a SendResult.
 * sendAsync runs send on a new thread and shows the result as a toast. Teams gets one JSON post
 * that names the files, Discord gets multipart posts of up to ten files each, and any other type
 * gets one multipart post carrying every file.
 */
package com.fendalin.captureapp.camera

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.widget.Toast
import com.fendalin.captureapp.console.AppLogger
import org.json.JSONObject
import java.io.DataOutputStream
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.util.Locale

/**
 * Sends captured photos to the webhook set in the camera options (type "discord", "teams" or
 * "custom", as stored by the Webhook tab).
 */
internal object CameraWebhookSender {

    private const val TAG = "CameraWebhookSender"

    /** Discord takes at most 10 attachments per message, so larger batches go in several posts. */
    private const val DISCORD_MAX_FILES = 10

    data class SendResult(val success: Boolean, val message: String)

    /**
     * Blocking: performs network I/O, so call it off the main thread. Missing files are left out.
     */
    fun send(url: String, type: String, files: List<File>, message: String): SendResult {
        /**
         * These checks return before any connection is opened.
         */
        if (url.isBlank()) return SendResult(false, "No webhook URL configured")
        val existing = files.filter { it.isFile }
        if (existing.isEmpty()) return SendResult(false, "No photo files to send")
        return try {
            // The type is matched case-insensitively, and any unrecognised value takes the
            // multipart branch. For Discord, 23 files become three posts of 10, 10 and 3, each
            // with the same message, and their codes are judged only after all are made.
            val codes = when (type.lowercase(Locale.ROOT)) {
                // Teams incoming webhooks accept only a JSON message, so the photos are named, not
                // attached.
                "teams" -> listOf(postJson(url, JSONObject().put("text", message + "\n" +
                        existing.joinToString("\n") { it.name }).toString()))
                "discord" -> existing.chunked(DISCORD_MAX_FILES).map { batch ->
                    postMultipart(url, mapOf("payload_json" to JSONObject().put("content", message).toString()),
                        batch) { i -> "files[$i]" }
                }
                else -> listOf(postMultipart(url, mapOf("message" to message), existing) { "file" })
            }
            // Any status outside 200–299 counts as failure, and only the first failing code is
            // reported; with several Discord posts, the others may already have been accepted.
            val failed = codes.filter { it !in 200..299 }
            if (failed.isEmpty()) {
                SendResult(true, "Sent ${existing.size} photo(s)")
            } else {
                SendResult(false, "Webhook returned HTTP ${failed.first()}")
            }
        } catch (e: Exception) {
            Log.e(TAG, "send: ${e.message}", e)
            AppLogger.error(TAG, "send: ${e.message}")
            SendResult(false, "Webhook error: ${e.message}")
        }
    }

    /**
     * Runs [send] on a background thread and reports the outcome in a toast on the main thread.
     */
    fun sendAsync(context: Context, url: String, type: String, files: List<File>, message: String) {
        // The application context keeps the posted toast from holding a reference to the caller's
        // activity.
        val appContext = context.applicationContext
        val main = Handler(Looper.getMainLooper())
        // Each call starts its own thread, so several sends can run at once.
        Thread {
            val result = send(url, type, files, message)
            if (result.success) AppLogger.info(TAG, result.message) else AppLogger.error(TAG, result.message)
            main.post { Toast.makeText(appContext, result.message, Toast.LENGTH_SHORT).show() }
        }.start()
    }

    private fun postJson(url: String, body: String): Int {
        val conn = (URL(url).openConnection() as HttpURLConnection).apply {
            requestMethod = "POST"
            setRequestProperty("Content-Type", "application/json")
            doOutput = true
            connectTimeout = 10000
            readTimeout = 15000
        }
        try {
            conn.outputStream.use { it.write(body.toByteArray(Charsets.UTF_8)) }
            // Reading responseCode completes the request and waits for the reply, within the 15 s
            // read timeout.
            return conn.responseCode
        } finally {
            // Disconnect runs whether the write succeeds or throws; an exception then reaches
            // send's catch.
            conn.disconnect()
        }
    }

    private fun postMultipart(url: String, fields: Map<String, String>, files: List<File>, partName: (Int) -> String): Int {
        // The boundary is built from the current time, and the same string is used in the header,
        // between parts and at the end.
        val boundary = "----FttBoundary${System.currentTimeMillis()}"
        val conn = (URL(url).openConnection() as HttpURLConnection).apply {
            requestMethod = "POST"
            setRequestProperty("Content-Type", "multipart/form-data; boundary=$boundary")
            doOutput = true
            connectTimeout = 10000
            readTimeout = 60000
        }
        try {
            DataOutputStream(conn.outputStream).use { out ->
                for ((name, value) in fields) {
                    out.writeBytes("--$boundary\r\n")
                    out.writeBytes("Content-Disposition: form-data; name=\"$name\"\r\n\r\n")
                    // Field values are written as UTF-8 bytes because writeBytes keeps only the
                    // low byte of each char.
                    out.write(value.toByteArray(Charsets.UTF_8))
                    out.writeBytes("\r\n")
                }
                // Each file part takes its name from partName with the file's index: files[0],
                // files[1] and so on for Discord, and "file" for every part otherwise.
                files.forEachIndexed { i, file ->
                    out.writeBytes("--$boundary\r\n")
                    out.writeBytes("Content-Disposition: form-data; name=\"${partName(i)}\"; filename=\"${file.name}\"\r\n")
                    // A name ending in .png, in any letter case, is sent as image/png; every other
                    // file is sent as image/jpeg.
                    out.writeBytes("Content-Type: ${if (file.name.endsWith(".png", true)) "image/png" else "image/jpeg"}\r\n\r\n")
                    file.inputStream().use { it.copyTo(out) }
                    out.writeBytes("\r\n")
                }
                // The boundary followed by two dashes closes the multipart body.
                out.writeBytes("--$boundary--\r\n")
            }
            return conn.responseCode
        } finally {
            conn.disconnect()
        }
    }
}
