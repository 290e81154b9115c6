/*
 * Batches debug entries drained from DevDebugManager and POSTs them as JSON to the write_batch
 * endpoint under the configured base URL. The batches run on a background HandlerThread. start
 * creates the thread and schedules the first flush one interval later; the runnable then
 * reschedules itself while running is true, and stop clears the flag and the thread. Entries from
 * a failed send go into a bounded retry queue and are sent ahead of fresh entries on the next
 * flush.
 */
package com.fendalin.captureapp.debug

import android.content.Context
import android.os.Handler
import android.os.HandlerThread
import java.net.HttpURLConnection
import java.net.URL
import kotlin.text.Charsets
import org.json.JSONArray
import org.json.JSONObject

/**
 * - 定时扫描 DevDebugManager 的内存缓存
 * - 以 30 秒为周期批量 POST 到 dev_debug.php?action=write_batch
 * - 写入失败自动重新入队，下次重试（最多保留 500 条）
 */
class DevDebugLogger(
    private val context: Context,
    private val settings: DevDebugSettings,
    private val getApiBaseUrl: () -> String,
    private val getDeviceId: () -> String
)

 {

    private val TAG = "DevDebugLogger"
    private val FLUSH_INTERVAL_MS = 30_000L
    /**
     * Cap on retried entries: 500. Entries beyond it are dropped.
     */
    private val MAX_RETRY_BUFFER = 500

    private var thread: HandlerThread? = null
    private var handler: Handler? = null
    /**
     * Guards against a second start and tells the runnable whether to reschedule.
     */
    private var running = false

    // 重试队列（发送失败的条目）
    private val retryBuffer = ArrayDeque<DevDebugManager.DebugEntry>()

    private val flushRunnable: Runnable = object : Runnable {
        override fun run() {
            // The exception is caught here so that one failed flush does not end the 30-second
            // chain.
            try {
                flush()
            } catch (e: Exception) {
                android.util.Log.e(TAG, "flushRunnable: ${e.message}", e)
            }
            if (running) {
                handler?.postDelayed(this, FLUSH_INTERVAL_MS)
            }
        }
    }

    fun start() {
        try {
            if (running) return
            running = true
            val t = HandlerThread("DevDebugLogger").apply { start() }
            thread = t
            handler = Handler(t.looper)
            // The first flush runs 30 seconds after start, not immediately.
            handler?.postDelayed(flushRunnable, FLUSH_INTERVAL_MS)
            android.util.Log.i(TAG, "DevDebugLogger started")
        } catch (e: Exception) {
            android.util.Log.e(TAG, "start: ${e.message}", e)
        }
    }

    fun stop() {
        try {
            running = false
            handler?.removeCallbacks(flushRunnable)
            // Removing the callback drops the pending flush. quitSafely still lets messages
            // already due finish before the looper exits.
            thread?.quitSafely()
            thread = null
            handler = null
            android.util.Log.i(TAG, "DevDebugLogger stopped")
        } catch (e: Exception) {
            android.util.Log.e(TAG, "stop: ${e.message}", e)
        }
    }

    /**
     * 将内存缓存中的条目与重试队列合并，批量 POST 出去。
     * 可手动调用，也由定时任务调用。
     */
    fun flush() {
        // Declared outside try so that the catch can requeue whatever was already taken.
        var toSend: List<DevDebugManager.DebugEntry> = emptyList()
        try {
            // With debug mode off nothing is drained, so entries stay in DevDebugManager.
            if (!settings.isDebugModeEnabled()) return

            val fresh = DevDebugManager.drainEntries()
            toSend = if (retryBuffer.isNotEmpty()) {
                // Retried entries go first, keeping older entries ahead of fresh ones. The buffer
                // is emptied because a failure requeues the whole merged list.
                val merged = retryBuffer.toList() + fresh
                retryBuffer.clear()
                merged
            } else {
                fresh
            }

            if (toSend.isEmpty()) return

            // Trailing slashes are trimmed so the join gives a single slash: "base/" becomes
            // "base/dev_debug.php?...".
            val baseUrl = getApiBaseUrl().trimEnd('/')

            if (baseUrl.isBlank()) {
                android.util.Log.w(TAG, "flush: no base URL configured")
                requeueForRetry(toSend)
                return
            }

            val payload = JSONObject().apply {
                // A blank device id falls back to the install UUID.
                put("device_id", getDeviceId().ifBlank { settings.getInstallUuid() })
                put("entries", JSONArray().also { arr ->
                    toSend.forEach { arr.put(it.toJson()) }
                })
            }

            val endpoint = baseUrl + "/dev_debug.php?action=write_batch"
            val url = URL(endpoint)
            val conn = (url.openConnection() as HttpURLConnection).apply {
                requestMethod = "POST"
                setRequestProperty("Content-Type", "application/json; charset=utf-8")
                connectTimeout = 8_000
                readTimeout = 8_000
                doOutput = true
            }

            val body = payload.toString().toByteArray(Charsets.UTF_8)
            val code = try {
                conn.outputStream.use { it.write(body) }
                conn.responseCode
            } finally {
                conn.disconnect()
            }

            android.util.Log.d(TAG, "flush: sent ${toSend.size} entries → HTTP $code")

            // Any status outside 200..299 keeps the batch for the next cycle.
            if (code !in 200..299) {
                android.util.Log.w(TAG, "flush: server returned $code, retrying next cycle")
                requeueForRetry(toSend)
            }
        } catch (e: Exception) {
            android.util.Log.e(TAG, "flush: ${e.message}", e)
            // If the failure came before toSend was assigned, this requeues an empty list.
            requeueForRetry(toSend)
        }
    }

    /**
     * Fills only the free room, keeping the newest entries. With an empty buffer and 600 failed
     * entries, capacity is 500, so the last 500 are kept and the oldest 100 are lost. A full
     * buffer discards the whole list.
     */
    private fun requeueForRetry(entries: List<DevDebugManager.DebugEntry>) {
        try {
            val capacity = MAX_RETRY_BUFFER - retryBuffer.size
            if (capacity <= 0) return
            val toAdd = if (entries.size > capacity) entries.takeLast(capacity) else entries
            retryBuffer.addAll(toAdd)
        } catch (e: Exception) {
            android.util.Log.e(TAG, "requeueForRetry: ${e.message}", e)
        }
    }
}
