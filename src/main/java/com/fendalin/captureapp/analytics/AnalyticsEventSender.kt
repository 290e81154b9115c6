/*
 * Posts analytics events as JSON to the analytics endpoint on an IO coroutine, so callers return
 * at once and never see a failure. The base URL comes from the settings preferences, falling back
 * to a built-in default. Each sent body carries the device id and a session id created on the
 * first send and reused afterwards. Events are dropped when no device id is available, and
 * failures or non-2xx statuses are only logged.
 */
package com.fendalin.captureapp.analytics

import android.content.Context
import android.util.Log
import com.fendalin.captureapp.settings.DeviceIdProvider
import java.net.HttpURLConnection
import java.net.URL
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * Sends feature-level analytics events (analytics_event.php).
 * Fire-and-forget; does not block UI.
 */
object AnalyticsEventSender {

    private const val TAG = "AnalyticsEvent"
    /**
     * Kept only in memory, so it lasts as long as this object does in the running process.
     */
    @Volatile
    private var sessionId: String? = null

    /**
     * Creates a random UUID on the first call and returns that cached value on later calls.
     */
    private fun getOrCreateSessionId(): String {
        var id = sessionId
        if (id == null) {
            id = UUID.randomUUID().toString()
            sessionId = id
        }
        return id
    }

    @JvmStatic
    fun send(
        context: Context,
        eventType: String,
        tabId: String? = null,
        actionId: String? = null,
        durationSeconds: Int? = null,
        extra: Map<String, Any?>? = null
    ) {
        val baseUrl = getBaseUrl(context)
        // A failing lookup counts as a blank id, and such events are dropped before any coroutine
        // starts.
        val deviceId = try { DeviceIdProvider.getDeviceId(context) } catch (_: Exception) { "" }
        if (deviceId.isBlank()) return
        // Resolved on the caller's thread, so the launched job captures a fixed session value.
        val session = getOrCreateSessionId()
        // Each call uses a new scope and keeps no job, so the request can't be awaited or
        // cancelled.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val url = URL("$baseUrl/analytics_event.php")
                (url.openConnection() as HttpURLConnection).apply {
                    requestMethod = "POST"
                    setRequestProperty("Content-Type", "application/json; charset=utf-8")
                    doOutput = true
                    connectTimeout = 8000
                    readTimeout = 8000
                    val body = JSONObject().apply {
                        put("event_type", eventType)
                        put("source", "android")
                        put("device_id", deviceId)
                        put("session_id", session)
                        if (tabId != null) put("tab_id", tabId)
                        if (actionId != null) put("action_id", actionId)
                        if (durationSeconds != null) put("duration_seconds", durationSeconds)
                        if (extra != null) {
                            put("extra", JSONObject().apply {
                                // Null entries are left out of extra, while other values go to
                                // JSONObject.put as given.
                                extra.forEach { (k, v) -> if (v != null) put(k, v) }
                            })
                        }
                    }
                    // disconnect runs in finally even when the write or the status read throws,
                    // and that exception then reaches the outer catch.
                    val code = try {
                        outputStream.use { it.write(body.toString().toByteArray(Charsets.UTF_8)); it.flush() }
                        responseCode
                    } finally {
                        disconnect()
                    }
                    // 204 already lies in 200..299, so any 2xx status passes without a warning.
                    if (code !in 200..299 && code != 204) {
                        Log.w(TAG, "Analytics event returned $code")
                    }
                }
            } catch (e: Exception) {
                Log.w(TAG, "Analytics send failed: ${e.message}")
            }
        }
    }

    private fun getBaseUrl(context: Context): String {
        return try {
            val prefs = context.getSharedPreferences("settings_prefs", Context.MODE_PRIVATE)
            // Trailing slashes are trimmed so the path joined later has exactly one separator, and
            // any preferences error falls back to the default.
            prefs.getString("apk_base_url", "https://system.vendor.example/tools/ftt/api")?.trimEnd('/')
                ?: "https://system.vendor.example/tools/ftt/api".trimEnd('/')
        } catch (_: Exception) {
            "https://system.vendor.example/tools/ftt/api"
        }
    }
}
