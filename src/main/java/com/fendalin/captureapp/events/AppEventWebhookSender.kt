/*
 * Sends JSON HTTP POSTs for in-app events along three paths: a fixed note_saved body gated by
 * settings, every repository entry registered for an event, and a single custom entry. The
 * template-based paths fill placeholders through buildBody, and all three paths end in postJson.
 * postJson does the network work on the IO dispatcher and reports status and elapsed time to
 * DevDebugManager. Failures are logged and never rethrown, so callers can fire and forget.
 */
package com.fendalin.captureapp.events

import android.util.Log
import com.fendalin.captureapp.console.AppLogger
import com.fendalin.captureapp.debug.DevDebugManager
import com.fendalin.captureapp.settings.SettingsPreferences
import com.fendalin.captureapp.webhook.WebhookEntry
import com.fendalin.captureapp.webhook.WebhookRepository
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * Fires HTTP POSTs to webhook URLs for in-app events (e.g. note saved).
 */
object AppEventWebhookSender {

    private const val TAG = "AppEventWebhook"

    /**
     * Returns silently when the setting is off; otherwise builds a fixed JSON body rather than a
     * template and posts it under the note_saved label.
     */
    suspend fun sendNoteSaved(prefs: SettingsPreferences, noteId: String, title: String) {
        if (!prefs.isAppEventWebhookEnabled()) return
        val urlStr = prefs.getAppEventWebhookUrl()
        // Only https URLs are accepted; an empty or plain http URL is logged and dropped.
        if (urlStr.isEmpty() || !urlStr.startsWith("https://", ignoreCase = true)) {
            Log.w(TAG, "App event webhook: need https URL")
            return
        }
        val body = JSONObject().apply {
            put("event", "note_saved")
            put("note_id", noteId)
            put("title", title)
            put("ts_ms", System.currentTimeMillis())
        }.toString()
        postJson(urlStr, "note_saved", body)
    }

    /**
     * Send all webhooks registered for [event] in the [repo].
     * Replaces {{event}}, {{device_id}}, {{payload}}, and {{ts}} in the template.
     * Logs success/failure to [AppLogger] and [DevDebugManager].
     */
    suspend fun sendForEvent(
        repo: WebhookRepository,
        event: String,
        payload: JSONObject = JSONObject(),
        deviceId: String = "unknown"
    ) {
        // The repository lookup runs on the IO dispatcher; an empty result means nothing is sent.
        val entries = withContext(Dispatchers.IO) { repo.getForEvent(event) }
        for (entry in entries) {
            // Each entry has its own try, so one bad entry does not stop the remaining entries
            // from being posted.
            try {
                val body = buildBody(entry.template, event, deviceId, payload)
                postJson(entry.url, event, body)
            } catch (e: Exception) {
                Log.w(TAG, "sendForEvent[${entry.name}]: ${e.message}")
                AppLogger.warn(TAG, "Webhook '${entry.name}' error: ${e.message}")
            }
        }
    }

    /**
     * Send a single custom webhook entry with the "custom" event and the given payload.
     */
    suspend fun sendCustom(
        entry: WebhookEntry,
        payload: JSONObject = JSONObject(),
        deviceId: String = "unknown"
    ) {
        if (!entry.enabled) return
        try {
            val body = buildBody(entry.template, "custom", deviceId, payload)
            // The name is added to the label so logs can tell custom entries apart.
            postJson(entry.url, "custom[${entry.name}]", body)
        } catch (e: Exception) {
            Log.w(TAG, "sendCustom[${entry.name}]: ${e.message}")
            AppLogger.warn(TAG, "Custom webhook '${entry.name}' error: ${e.message}")
        }
    }

    /**
     * Fill JSON template placeholders.
     */
    private fun buildBody(template: String, event: String, deviceId: String, payload: JSONObject): String {
        // Plain text substitution with {{payload}} last, so placeholder text inside the payload
        // stays untouched; e.g. {"e":"{{event}}","p":{{payload}}} with note_saved and {"a":1}
        // gives {"e":"note_saved","p":{"a":1}}.
        return template
            .replace("{{event}}", event)
            .replace("{{device_id}}", deviceId)
            .replace("{{ts}}", System.currentTimeMillis().toString())
            .replace("{{payload}}", payload.toString())
    }

    /**
     * Core HTTP POST: sends [body] as JSON to [urlStr] and logs the result.
     * Uses [eventLabel] in log messages and the dev-debug webhook log.
     */
    private suspend fun postJson(urlStr: String, eventLabel: String, body: String) {
        withContext(Dispatchers.IO) {
            val startMs = System.currentTimeMillis()
            var conn: HttpURLConnection? = null
            try {
                conn = URL(urlStr).openConnection() as HttpURLConnection
                conn.requestMethod = "POST"
                conn.setRequestProperty("Content-Type", "application/json; charset=utf-8")
                conn.doOutput = true
                // Connect and read each time out after 12 seconds, which bounds how long a slow
                // endpoint can hold an IO thread.
                conn.connectTimeout = 12_000
                conn.readTimeout = 12_000
                conn.outputStream.use { it.write(body.toByteArray(Charsets.UTF_8)) }
                // Reading responseCode completes the request and waits for the server's status
                // line.
                val code = conn.responseCode
                val elapsed = System.currentTimeMillis() - startMs
                conn.disconnect()
                // The error text is null for any 2xx code and "HTTP <code>" otherwise.
                DevDebugManager.logWebhook(urlStr, eventLabel, code, elapsed,
                    if (code !in 200..299) "HTTP $code" else null)
                if (code in 200..299) {
                    AppLogger.info(TAG, "$eventLabel webhook OK ($code) in ${elapsed}ms")
                } else {
                    // Non-2xx responses reach only the Android log, not AppLogger.
                    Log.w(TAG, "$eventLabel webhook HTTP $code")
                }
            } catch (e: Exception) {
                conn?.disconnect()
                val elapsed = System.currentTimeMillis() - startMs
                Log.w(TAG, "$eventLabel webhook: ${e.message}")
                // A status of -1 marks a request that threw, such as a malformed URL, a timeout or
                // a connection failure.
                DevDebugManager.logWebhook(urlStr, eventLabel, -1, elapsed, e.message)
            }
        }
    }
}
