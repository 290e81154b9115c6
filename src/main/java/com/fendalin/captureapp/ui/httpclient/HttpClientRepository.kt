/*
 * Keeps a history of HTTP requests and responses in one JSON array file in app-private storage,
 * newest first and capped at 20 entries. save reads the current history through load, prepends the
 * new record, trims the list and rewrites the whole file. Every save therefore costs a full read
 * and a full write. load returns an empty list for a missing or corrupt file, and clear deletes
 * the file. Errors are logged and never thrown to callers.
 */
package com.fendalin.captureapp.ui.httpclient

import android.content.Context
import android.util.Log
import java.io.File
import org.json.JSONArray
import org.json.JSONObject

class HttpClientRepository(context: Context) {
    companion object {
        private const val TAG = "HttpClientRepository"
        private const val FILE_NAME = "http_client_history.json"
        /**
         * Once the history reaches this count, each save drops the oldest entry.
         */
        private const val MAX_HISTORY = 20
    }

    private val file = File(context.filesDir, FILE_NAME)

    fun save(record: HttpRequestRecord) {
        try {
            val list = load().toMutableList()
            // Index 0 keeps the newest first. With 20 stored records the list grows to 21, and
            // take below drops the oldest.
            list.add(0, record)
            val final = list.take(MAX_HISTORY)
            val arr = JSONArray()
            for (r in final) {
                arr.put(
                    JSONObject().apply {
                        put("method", r.method)
                        put("url", r.url)
                        val headersObj = JSONObject()
                        r.headers.forEach { (k, v) -> headersObj.put(k, v) }
                        put("headers", headersObj)
                        put("body", r.body)
                        put("responseCode", r.responseCode)
                        // Response bodies are cut to their first 4000 characters on disk, so a
                        // loaded record may hold less than was received.
                        put("responseBody", r.responseBody.take(4000))
                        put("durationMs", r.durationMs)
                        put("timestampMs", r.timestampMs)
                    }
                )
            }
            // Replaces the file with the full trimmed array rather than appending to it.
            file.writeText(arr.toString())
        } catch (e: Exception) {
            Log.e(TAG, "save: ${e.message}", e)
        }
    }

    fun load(): List<HttpRequestRecord> {
        return try {
            // No file yet means no history, not an error.
            if (!file.exists()) return emptyList()
            val arr = JSONArray(file.readText())
            (0 until arr.length()).mapNotNull { i ->
                try {
                    val obj = arr.getJSONObject(i)
                    val headersObj = obj.optJSONObject("headers") ?: JSONObject()
                    val headers = headersObj.keys().asSequence().associateWith { headersObj.getString(it) }
                    // Missing fields fall back to defaults: method GET, empty strings, response
                    // code 0 and zero times.
                    HttpRequestRecord(
                        method = obj.optString("method", "GET"),
                        url = obj.optString("url", ""),
                        headers = headers,
                        body = obj.optString("body", ""),
                        responseCode = obj.optInt("responseCode", 0),
                        responseBody = obj.optString("responseBody", ""),
                        durationMs = obj.optLong("durationMs", 0L),
                        timestampMs = obj.optLong("timestampMs", 0L)
                    )
                } catch (_: Exception) { null }
            }
        } catch (e: Exception) {
            Log.e(TAG, "load: ${e.message}", e)
            // A file that is not a valid JSON array is logged and read as an empty history.
            emptyList()
        }
    }

    fun clear() {
        try { if (file.exists()) file.delete() } catch (e: Exception) { Log.e(TAG, "clear: ${e.message}", e) }
    }
}
