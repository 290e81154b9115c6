/*
 * Keeps a bounded, in-memory log of debug events that is recorded only while the debug flag in
 * DevDebugSettings is on. Callers run init once with a settings instance; until then isEnabled
 * returns false and every log call discards its entry. The typed helpers all route into log, which
 * truncates fields, stamps the time and appends to a shared deque. The oldest entries are evicted
 * at capacity. Readers either drainEntries, which removes what they take, or peekEntries, which
 * copies without removing; each DebugEntry can then be serialized with toJson.
 */
package com.fendalin.captureapp.debug

import android.util.Log
import java.util.concurrent.LinkedBlockingDeque
import org.json.JSONObject

object DevDebugManager {
    /**
     * MAX_BUFFER is a const val inlined at compile time, so this capacity is 1000 even though the
     * constant is declared below.
     */
    private val buffer = LinkedBlockingDeque<DebugEntry>(MAX_BUFFER)
    private const val MAX_BUFFER = 1000
    private const val TAG = "DevDebugManager"
    /**
     * Null until init runs, which makes isEnabled false.
     */
    private var settings: DevDebugSettings? = null

    fun init(s: DevDebugSettings) {
        settings = s
    }

    fun isEnabled(): Boolean {
        return settings?.isDebugModeEnabled() == true
    }

    /**
     * The cut limits are 32, 16, 512, 512 and 512 chars for category, method, url, request and
     * response; a null body becomes "". A statusCode of -1 and a durationMs of 0 are the defaults
     * when none is given.
     */
    fun log(
        category: String,
        method: String = "",
        url: String = "",
        requestBody: String? = null,
        responseBody: String? = null,
        statusCode: Int = -1,
        durationMs: Long = 0L,
    ) {
        try {
            // The settings flag is read on every call, so toggling it takes effect on the next log
            // without calling init again.
            if (!isEnabled()) return
            val entry = DebugEntry(
                category = category.take(32),
                method = method.take(16),
                url = url.take(512),
                requestSummary = requestBody?.take(512) ?: "",
                responseSummary = responseBody?.take(512) ?: "",
                statusCode = statusCode,
                durationMs = durationMs,
                ts = System.currentTimeMillis(),
            )
            // Drop the oldest entry once the buffer is full
            if (buffer.size >= MAX_BUFFER) buffer.pollFirst()
            buffer.addLast(entry)
        } catch (e: Exception) {
            Log.e(TAG, "log: ${e.message}", e)
        }
    }

    fun drainEntries(): List<DebugEntry> {
        val drained = mutableListOf<DebugEntry>()
        try {
            // Moves every queued entry into the list and empties the buffer, so a second drain
            // right after returns an empty list.
            buffer.drainTo(drained)
        } catch (e: Exception) {
            Log.e(TAG, "drainEntries: ${e.message}", e)
        }
        return drained
    }

    fun peekEntries(): List<DebugEntry> {
        return try {
            // Copies a snapshot and leaves the buffer intact.
            buffer.toList()
        } catch (e: Exception) {
            Log.e(TAG, "peekEntries: ${e.message}", e)
            emptyList()
        }
    }

    fun clear() {
        try {
            buffer.clear()
        } catch (e: Exception) {
            Log.e(TAG, "clear: ${e.message}", e)
        }
    }

    /**
     * Blank or null input yields "". Otherwise the trimmed text is cut and an ellipsis is
     * appended, so the result can be maxLen+1 chars: "  abcdef " with maxLen 3 gives "abc…". log
     * does not call this, so callers must summarize bodies themselves.
     */
    fun summarize(body: String?, maxLen: Int = 256): String {
        if (body.isNullOrBlank()) return ""
        val trimmed = body.trim()
        return if (trimmed.length > maxLen) trimmed.take(maxLen) + "\u2026" else trimmed
    }

    fun logHttp(
        method: String,
        url: String,
        requestSummary: String? = null,
        responseSummary: String? = null,
        statusCode: Int = -1,
        durationMs: Long = 0L,
    ) = log(Category.HTTP, method, url, requestSummary, responseSummary, statusCode, durationMs)

    /**
     * The identifier is stored in the method field and the summary as the response.
     */
    fun logPoll(
        identifier: String,
        url: String,
        statusCode: Int = -1,
        durationMs: Long = 0L,
        summary: String? = null,
    ) = log(Category.POLL, identifier, url, responseBody = summary, statusCode = statusCode, durationMs = durationMs)

    /**
     * The action goes in method, the detail in url and the error in the response; duration is left
     * at 0.
     */
    fun logAction(
        action: String,
        detail: String = "",
        error: String? = null,
        statusCode: Int = -1,
    ) = log(Category.ACTION, action, detail, responseBody = error, statusCode = statusCode)

    /**
     * The method is fixed to "POST" and the event text is stored as the request summary.
     */
    fun logWebhook(
        url: String,
        event: String,
        statusCode: Int = -1,
        durationMs: Long = 0L,
        error: String? = null,
    ) = log(Category.WEBHOOK, "POST", url, requestBody = event, responseBody = error, statusCode = statusCode, durationMs = durationMs)

    /**
     * FTP, SMTP, SSH and DB have no helper here and are passed to log directly.
     */
    object Category {
        const val HTTP = "HTTP"
        const val FTP = "FTP"
        const val SMTP = "SMTP"
        const val SSH = "SSH"
        const val DB = "DB"
        const val WEBHOOK = "WEBHOOK"
        const val POLL = "POLL"
        const val ACTION = "ACTION"
    }

    data class DebugEntry(
        val category: String,
        val method: String,
        val url: String,
        val requestSummary: String,
        val responseSummary: String,
        val statusCode: Int,
        val durationMs: Long,
        val ts: Long,
    ) {
        /**
         * Keys are snake_case, and ts is epoch milliseconds from System.currentTimeMillis.
         */
        fun toJson(): JSONObject = JSONObject().apply {
            put("category", category)
            put("method", method)
            put("url", url)
            put("request_summary", requestSummary)
            put("response_summary", responseSummary)
            put("status_code", statusCode)
            put("duration_ms", durationMs)
            put("ts", ts)
        }
    }
}
