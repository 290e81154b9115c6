package com.fendalin.captureapp.ui.webhook

import android.util.Log
import fi.iki.elonen.NanoHTTPD
import java.text.SimpleDateFormat
import java.util.ArrayDeque
import java.util.Date
import java.util.Locale

private const val TAG        = "CaptureServer"
private const val MAX_ENTRIES = 100

class CaptureServer(port: Int) : NanoHTTPD("0.0.0.0", port) {

    private val store  = ArrayDeque<WebhookEntry>(MAX_ENTRIES)
    var onCapture: ((WebhookEntry) -> Unit)? = null

    override fun serve(session: IHTTPSession): Response {
        val body = try {
            val files = mutableMapOf<String, String>()
            // NanoHTTPD stores header names in lower case; a missing or non-numeric length counts
            // as 0, so parseBody is skipped and the body stays empty.
            val len = session.headers["content-length"]?.toIntOrNull() ?: 0
            if (len > 0) {
                session.parseBody(files)
                files["postData"] ?: ""
            } else ""
        } catch (e: Exception) { "" }

        return try {
            val entry = WebhookEntry(
                method      = session.method.name,
                path        = session.uri,
                queryString = session.queryParameterString ?: "",
                headers     = session.headers
                    .filterKeys { !it.startsWith("http-") }
                    .entries.joinToString("\n") { "${it.key}: ${it.value}" },
                body        = body,
                timestamp   = SimpleDateFormat("HH:mm:ss.SSS", Locale.US).format(Date()),
                remoteIp    = session.remoteIpAddress ?: "unknown",
            )

            // Evicting before adding keeps the size at most 100; the 101st request drops the first
            // one.
            if (store.size >= MAX_ENTRIES) store.removeFirst()
            store.addLast(entry)

            onCapture?.invoke(entry)
            Log.d(TAG, "Captured ${entry.method} ${entry.path}")

            newFixedLengthResponse(
                Response.Status.OK, "application/json",
                """{"ok":true,"message":"Captured","method":"${entry.method}"}"""
            )
        } catch (e: Exception) {
            Log.e(TAG, "serve: ${e.message}", e)
            newFixedLengthResponse(
                Response.Status.INTERNAL_ERROR, "application/json",
                """{"ok":false,"error":"${e.message}"}"""
            )
        }
    }

    /**
     * Returns a copy, so a list already handed out does not change with later captures.
     */
    val entries: List<WebhookEntry> get() = store.toList()
    fun clearEntries() { store.clear() }
}
