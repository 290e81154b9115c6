/*
 * Posts debug-update JSON to debug_update_api.php under the configured API base, authorised with
 * the stored device bearer token. sendRegistrationAndSnapshot first hands a runtime snapshot to
 * DeviceRuntimeSnapshotReporter.sendAsync and then posts a "register" action. report posts a
 * "report" action with a caller-supplied event type and fields. Both posts block the calling
 * thread for up to their timeouts. Registration outcomes go to DebugTelemetry, while report
 * outcomes are dropped.
 */
package com.fendalin.captureapp.debug.update

import android.content.Context
import android.os.Build
import com.fendalin.captureapp.config.DeviceApiTokenStore
import com.fendalin.captureapp.config.DeviceRuntimeSnapshotReporter
import com.fendalin.captureapp.config.FttApiBase
import com.fendalin.captureapp.settings.DeviceIdProvider
import com.fendalin.captureapp.settings.FeatureLockPreferences
import java.io.OutputStreamWriter
import java.net.HttpURLConnection
import java.net.URL
import java.util.UUID
import kotlin.text.Charsets
import org.json.JSONObject

object DebugRegistrationSender {

    /**
     * The snapshot is handed off first, with empty lists and maps for its other arguments. The
     * registration post then runs on the calling thread.
     */
    fun sendRegistrationAndSnapshot(context: Context, correlationId: String, trigger: String) {
        val prefs = FeatureLockPreferences(context)
        DeviceRuntimeSnapshotReporter.sendAsync(
            context,
            trigger,
            emptyList(),
            prefs,
            emptyMap(),
            emptyList(),
        )
        postRegisterApi(context, correlationId, trigger)
    }

    private fun postRegisterApi(context: Context, correlationId: String, trigger: String) {
        // With no stored token, nothing is sent and no telemetry is logged.
        val token = DeviceApiTokenStore(context).getToken() ?: return
        val base = FttApiBase.getApiBaseUrl(context).trimEnd(*charArrayOf())
        val url = "$base/debug_update_api.php"
        val body = JSONObject().apply {
            put("action", "register")
            put("correlation_id", correlationId)
            // DebugResumeStateStore creates and saves an install id on first read, so
            // registrations and reports from one install carry the same id.
            put("install_id", DebugResumeStateStore(context).installId)
            put("device_id", DeviceIdProvider.getDeviceId(context))
            put("package_name", context.packageName)
            put("version_code", 21)
            put("version_name", "1.2.20")
            put("app_instance_state", "ACTIVE")
            put("registration_payload", JSONObject().put("trigger", trigger))
            put("debug_context", JSONObject().apply {
                put("loop_enabled", DebugResumeStateStore(context).isLoopEnabled)
                put("launched_after_update", true)
                put("trigger_source", trigger)
            })
            put("device_context", JSONObject().apply {
                put("manufacturer", Build.MANUFACTURER)
                put("model", Build.MODEL)
                put("sdk_int", Build.VERSION.SDK_INT)
            })
        }
        // This is declared outside the try so the finally block can disconnect even when opening
        // or writing throws.
        var conn: HttpURLConnection? = null
        try {
            DebugTelemetry.logEvent(
                "debug_update_registration_send_started",
                mapOf("correlation_id" to correlationId),
            )
            conn = (URL(url).openConnection() as HttpURLConnection).apply {
                requestMethod = "POST"
                setRequestProperty("Content-Type", "application/json; charset=UTF-8")
                setRequestProperty("Authorization", "Bearer $token")
                connectTimeout = 15_000
                readTimeout = 20_000
                doOutput = true
            }
            OutputStreamWriter(conn.outputStream, Charsets.UTF_8).use { it.write(body.toString()) }
            // Reading responseCode sends the buffered body and waits for the reply. Any status
            // from 200 to 299 counts as success, so 204 succeeds and 304 fails.
            val code = conn.responseCode
            val ok = code in 200..299
            if (ok) {
                DebugTelemetry.logEvent(
                    "debug_update_registration_send_succeeded",
                    mapOf("correlation_id" to correlationId),
                )
            } else {
                DebugTelemetry.logEvent(
                    "debug_update_registration_send_failed",
                    mapOf("http" to code),
                )
            }
        } catch (e: Exception) {
            // Exceptions are logged and not rethrown, so callers cannot tell a failed registration
            // from a sent one.
            DebugTelemetry.logError("debug_update_registration_send_failed", e, mapOf("correlation_id" to correlationId))
        } finally {
            conn?.disconnect()
        }
    }

    fun report(context: Context, eventType: String, fields: Map<String, Any?>) {
        val token = DeviceApiTokenStore(context).getToken() ?: return
        val base = FttApiBase.getApiBaseUrl(context).trimEnd(*charArrayOf())
        val url = "$base/debug_update_api.php"
        // An existing correlation_id field is reused as text; otherwise a fresh random UUID tags
        // this report only.
        val cid = fields["correlation_id"]?.toString() ?: UUID.randomUUID().toString()
        val body = JSONObject().apply {
            put("action", "report")
            put("event_type", eventType)
            put("correlation_id", cid)
            put("install_id", DebugResumeStateStore(context).installId)
            put("package_name", context.packageName)
            put("version_code", 21)
            // Caller fields are added only under keys not already set above, so they cannot
            // override the fixed keys. For example, {version_code=22, ok=true, note=null} keeps
            // version_code 21, adds ok as a boolean and adds note as an empty string.
            fields.forEach { (k, v) ->
                if (!has(k)) {
                    when (v) {
                        is Number -> put(k, v)
                        is Boolean -> put(k, v)
                        else -> put(k, v?.toString() ?: "")
                    }
                }
            }
        }
        var conn: HttpURLConnection? = null
        try {
            conn = (URL(url).openConnection() as HttpURLConnection).apply {
                requestMethod = "POST"
                setRequestProperty("Content-Type", "application/json; charset=UTF-8")
                setRequestProperty("Authorization", "Bearer $token")
                connectTimeout = 15_000
                readTimeout = 15_000
                doOutput = true
            }
            OutputStreamWriter(conn.outputStream, Charsets.UTF_8).use { it.write(body.toString()) }
            // The buffered request is only sent once the response is read.
            conn.responseCode
        } catch (e: Exception) {
            // Report failures are ignored.
        } finally {
            conn?.disconnect()
        }
    }
}
