package com.fendalin.captureapp.logging

import android.content.Context
import android.util.Log
import com.fendalin.captureapp.config.FttApiBase
import com.fendalin.captureapp.console.AppLogger
import com.fendalin.captureapp.settings.DeviceIdProvider
import com.fendalin.captureapp.settings.LogSubmissionPreferences
import java.io.OutputStream
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject

/**
 * Batches log entries locally and sends them to the API in one request.
 *
 * - enqueue() appends an entry to a queue kept in SharedPreferences
 * - flush() sends up to MAX_FLUSH queued entries in one request
 * - at most MAX_QUEUE entries are kept; the oldest are dropped first
 * - each entry holds message + type + tag + optional tab_id + timestamp
 *
 * API endpoint: POST /add_log_batch.php
 * Body: JSON { device_id, logs: [{message, type, tag, level, tab_id?, device_info}] }
 */
object LogBatchSender {

    private const val TAG = "LogBatchSender"
    private const val PREF_FILE = "ftt_log_batch_queue"
    private const val PREF_KEY_QUEUE = "log_batch_queue"
    private const val MAX_QUEUE = 500
    private const val MAX_FLUSH = 200

    /**
     * Appends one log entry to the local queue.
     * @param message  log text
     * @param type     log type, e.g. "info", "warning", "error"
     * @param tag      log tag (default "FTT")
     * @param tabId    tab id; null or blank for a global entry
     */
    fun enqueue(
        context: Context,
        message: String,
        type: String = "info",
        tag: String = "FTT",
        tabId: String? = null
    ) {
        try {
            val logPrefs = LogSubmissionPreferences(context)
            // When submission is disabled or consent is missing, the entry is discarded, not
            // queued for later.
            if (!logPrefs.isSubmitToApiEnabled || !logPrefs.isConsentGiven) {
                return
            }

            synchronized(this) {
                val prefs = context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE)
                val existing = prefs.getString(PREF_KEY_QUEUE, null)
                val arr = if (existing != null) {
                    // Unparseable stored data is replaced by a fresh queue holding only the new
                    // entry.
                    try { JSONArray(existing) } catch (e: Exception) { JSONArray() }
                } else JSONArray()

                val entry = JSONObject().apply {
                    put("message", message)
                    put("type", type)
                    put("tag", tag)
                    put("ts", System.currentTimeMillis())
                    if (!tabId.isNullOrBlank()) put("tab_id", tabId)
                }

                // Drop the oldest entries so the queue stays within MAX_QUEUE
                val startIdx = if (arr.length() >= MAX_QUEUE) arr.length() - MAX_QUEUE + 1 else 0
                // With 500 entries queued, startIdx is 1, so entries 1 to 499 plus the new one
                // keep the queue at 500.
                val trimmed = JSONArray()
                for (i in startIdx until arr.length()) {
                    trimmed.put(arr.opt(i))
                }
                trimmed.put(entry)

                prefs.edit().putString(PREF_KEY_QUEUE, trimmed.toString()).apply()
            }
        } catch (e: Exception) {
            Log.e(TAG, "enqueue: ${e.message}", e)
        }
    }

    /**
     * Sends queued entries to the API in the background without blocking the caller.
     */
    fun flush(context: Context) {
        try {
            val logPrefs = LogSubmissionPreferences(context)
            if (!logPrefs.isSubmitToApiEnabled || !logPrefs.isConsentGiven) {
                return
            }

            // The caller returns at once. Failures are only logged, and a later flush sends
            // whatever is still queued.
            scope.launch {
                try {
                    flushSync(context)
                } catch (e: Exception) {
                    Log.e(TAG, "flush coroutine: ${e.message}", e)
                }
            }
        } catch (e: Exception) {
            Log.e(TAG, "flush: ${e.message}", e)
        }
    }

    /**
     * Performs the flush synchronously (network call; not for the main thread).
     */
    @Suppress("BlockingMethodInCoroutine")
    private fun flushSync(context: Context) {
        try {
            val prefs = context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE)
            // The batch is taken and removed under the lock so two concurrent flushes never send
            // the same entries; the network call below runs outside the lock so enqueue is not
            // blocked meanwhile.
            val batch = synchronized(this) {
                // These returns exit flushSync entirely and release the lock, because synchronized
                // is inline.
                val existing = prefs.getString(PREF_KEY_QUEUE, null) ?: return
                if (existing.isEmpty() || existing == "[]") return
                val a = try { JSONArray(existing) } catch (e: Exception) { return }
                if (a.length() == 0) return

                // Take the first MAX_FLUSH entries for this request
                val batch = JSONArray()
                // With 350 entries queued, 200 are sent and 150 stay queued for the next flush.
                val count = minOf(a.length(), MAX_FLUSH)
                for (i in 0 until count) {
                    batch.put(a.opt(i))
                }
                // Keep the rest in the queue
                val remain = JSONArray()
                for (i in count until a.length()) {
                    remain.put(a.opt(i))
                }
                prefs.edit().putString(PREF_KEY_QUEUE, remain.toString()).apply()
                batch
            }

            if (batch.length() == 0) return

            val deviceIdStr = DeviceIdProvider.getDeviceId(context)
            // The batch has already been removed from the queue, so returning here neither sends
            // nor restores it.
            if (deviceIdStr.isBlank()) {
                AppLogger.warn(TAG, "flush: no device_id, skipping")
                return
            }

            val logPrefs = LogSubmissionPreferences(context)
            val uuid = logPrefs.installUuid

            val apiBase = FttApiBase.getApiBaseUrl(context)
            val urlStr = apiBase.trimEnd('/') + "/add_log_batch.php"

            // Map queued entries to the server's log format
            val logsForServer = JSONArray()
            for (i in 0 until batch.length()) {
                // Entries that are not JSON objects are dropped from the request.
                val entry = batch.optJSONObject(i) ?: continue
                val mappedLog = JSONObject().apply {
                    put("message", entry.optString("message", ""))
                    put("type", entry.optString("type", "info"))
                    put("tag", entry.optString("tag", "FTT"))
                    // Matching ignores case. "warn" and "warning" both map to WARN, and any
                    // unknown type maps to INFO.
                    put("level", when (entry.optString("type", "info").lowercase()) {
                        "error" -> "ERROR"
                        "warning", "warn" -> "WARN"
                        "info" -> "INFO"
                        else -> "INFO"
                    })
                    // tab_id is only stored when non-blank, so it appears in the request only for
                    // tab-specific entries.
                    if (entry.has("tab_id")) {
                        put("tab_id", entry.optString("tab_id", ""))
                    }
                    put("device_info", JSONObject().apply {
                        put("install_uuid", uuid)
                        put("batch_ts", entry.optLong("ts", 0))
                    })
                }
                logsForServer.put(mappedLog)
            }

            val body = JSONObject().apply {
                put("device_id", deviceIdStr)
                put("logs", logsForServer)
            }

            val url = URL(urlStr)
            val conn = url.openConnection() as HttpURLConnection
            var code = -1
            var resp = ""
            try {
                conn.requestMethod = "POST"
                conn.setRequestProperty("Content-Type", "application/json")
                conn.doOutput = true
                conn.connectTimeout = 15000
                conn.readTimeout = 15000

                conn.outputStream.use { os: OutputStream ->
                    os.write(body.toString().toByteArray(Charsets.UTF_8))
                }

                code = conn.responseCode
                // HttpURLConnection throws on inputStream for error statuses, so resp is empty there.
                resp = try {
                    conn.inputStream.bufferedReader(Charsets.UTF_8).readText()
                } catch (_: Exception) { "" }
            } catch (e: Exception) {
                Log.e(TAG, "flushSync request: ${e.message}", e)
            } finally {
                conn.disconnect()
            }

            if (code !in 200..299) {
                AppLogger.warn(TAG, "flush HTTP $code: $resp")
                // Put the unsent batch back at the front of the queue
                synchronized(this) {
                    val existing = try {
                        JSONArray(prefs.getString(PREF_KEY_QUEUE, "[]") ?: "[]")
                    } catch (_: Exception) { JSONArray() }
                    // The failed batch goes ahead of entries enqueued during the request, keeping
                    // oldest-first order. Nothing is trimmed here, so the queue can exceed
                    // MAX_QUEUE until the next enqueue cuts it back to 500.
                    val requeued = JSONArray()
                    for (i in 0 until batch.length()) requeued.put(batch.opt(i))
                    for (i in 0 until existing.length()) requeued.put(existing.opt(i))
                    prefs.edit().putString(PREF_KEY_QUEUE, requeued.toString()).apply()
                }
                return
            }

            // A 2xx with an empty or non-JSON body still counts as sent; inserted is then reported
            // as 0.
            val json = try { JSONObject(resp) } catch (_: Exception) { null }
            val inserted = json?.optInt("inserted", 0) ?: 0

            AppLogger.log("INFO", TAG, "Flushed ${batch.length()} log entries, inserted=$inserted", null)

        } catch (e: Exception) {
            Log.e(TAG, "flushSync: ${e.message}", e)
            AppLogger.error(TAG, "flushSync failed: ${e.message}")
        }
    }

    /** Returns the number of entries waiting in the queue. */
    fun pendingCount(context: Context): Int {
        return try {
            val prefs = context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE)
            // A missing or unparseable queue counts as 0 pending.
            val existing = prefs.getString(PREF_KEY_QUEUE, null) ?: return 0
            JSONArray(existing).length()
        } catch (_: Exception) { 0 }
    }

    /** Empties the queue. */
    fun clear(context: Context) {
        try {
            val prefs = context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE)
            prefs.edit().remove(PREF_KEY_QUEUE).apply()
        } catch (e: Exception) {
            Log.e(TAG, "clear: ${e.message}", e)
        }
    }

    /**
     * SupervisorJob keeps the scope usable after one flush fails, and Dispatchers.IO suits the
     * blocking network call.
     */
    private val scope = CoroutineScope(
        SupervisorJob() + Dispatchers.IO
    )

    data class LogEntry(
        val message: String,
        val type: String,
        val tag: String,
        val tabId: String?,
        val timestampMs: Long = System.currentTimeMillis()
    )
}
