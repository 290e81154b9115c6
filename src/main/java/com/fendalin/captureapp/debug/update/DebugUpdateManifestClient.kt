/*
 * Sends a POST describing this build, device and install to the debug update endpoint, using the
 * stored bearer token. It parses the reply into a ManifestResult, filling defaults and clamping
 * limits. Every failure path returns null. That covers a missing token, a non-2xx status, success
 * set to false, a missing enabled field, or any thrown exception. All of these except the missing
 * token are logged through DebugTelemetry.
 */
package com.fendalin.captureapp.debug.update

import android.content.Context
import android.os.Build
import com.fendalin.captureapp.config.DeviceApiTokenStore
import com.fendalin.captureapp.config.FttApiBase
import com.fendalin.captureapp.settings.DeviceIdProvider
import java.io.OutputStreamWriter
import java.net.HttpURLConnection
import java.net.URL
import org.json.JSONObject

object DebugUpdateManifestClient {

    fun fetchManifest(context: Context, correlationId: String): ManifestResult? {
        DebugResumeStateStore.assertDebug()
        // Trailing slashes are trimmed so that exactly one slash sits before the endpoint name.
        val base = FttApiBase.getApiBaseUrl(context).trimEnd('/')
        val urlStr = "$base/debug_update_api.php"
        // Without a stored token, no request is sent and nothing is logged.
        val token = DeviceApiTokenStore(context).getToken() ?: return null
        val payload = JSONObject().apply {
            put("action", "manifest")
            put("debug_mode", true)
            put("package_name", context.packageName)
            // version_code and version_name are fixed literals here and are not read from the
            // running package.
            put("version_code", 21)
            put("version_name", "1.2.20")
            put("device_id", DeviceIdProvider.getDeviceId(context))
            put("install_id", DebugResumeStateStore(context).installId)
            put("correlation_id", correlationId)
            put("build_fingerprint", Build.FINGERPRINT)
        }
        var conn: HttpURLConnection? = null
        try {
            DebugTelemetry.logEvent("debug_update_manifest_fetch_started", mapOf("correlation_id" to correlationId))
            conn = URL(urlStr).openConnection() as HttpURLConnection
            conn.requestMethod = "POST"
            conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8")
            conn.setRequestProperty("Authorization", "Bearer $token")
            conn.connectTimeout = 20000
            conn.readTimeout = 25000
            conn.doOutput = true
            OutputStreamWriter(conn.outputStream, Charsets.UTF_8).use { it.write(payload.toString()) }
            val code = conn.responseCode
            val text = if (code in 200..299) {
                conn.inputStream?.bufferedReader(Charsets.UTF_8)?.use { it.readText() } ?: ""
            } else {
                // errorStream can be null on some failures, so an empty body is used instead.
                conn.errorStream?.bufferedReader(Charsets.UTF_8)?.use { it.readText() } ?: ""
            }
            if (code !in 200..299) {
                // Only the first 200 characters of the error body are logged.
                DebugTelemetry.logError("debug_update_manifest_fetch_failed", Exception("HTTP $code"), mapOf("body" to text.take(200)))
                return null
            }
            // A body that isn't JSON throws here and is handled by the catch below as a fetch
            // failure.
            val raw = JSONObject(text)
            // A reply without a success field counts as success. Only an explicit false is
            // rejected.
            if (!raw.optBoolean("success", true)) {
                DebugTelemetry.logError("debug_update_manifest_fetch_failed", Exception("success=false"), emptyMap())
                return null
            }
            // enabled must be present even when false. Its value is then read with a default of
            // false.
            if (!raw.has("enabled")) {
                DebugTelemetry.logError("debug_update_manifest_fetch_failed", Exception("missing enabled"), emptyMap())
                return null
            }
            DebugTelemetry.logEvent("debug_update_manifest_fetch_succeeded", mapOf("correlation_id" to correlationId))
            // Absent fields take the defaults shown. Limits are clamped: next_poll_seconds of 2
            // becomes 5, and 100000 becomes 86400. Install attempts and resume failures stay
            // between 1 and 5.
            return ManifestResult(
                raw = raw,
                enabled = raw.optBoolean("enabled", false),
                killSwitch = raw.optBoolean("kill_switch", false),
                targetVersionCode = raw.optInt("target_version_code", 0),
                apkUrl = raw.optString("apk_url", ""),
                apkSha256 = raw.optString("apk_sha256", ""),
                apkSizeBytes = raw.optLong("apk_size_bytes", 0L),
                expectedPackageName = raw.optString("expected_package_name", context.packageName),
                resumeAction = raw.optString("resume_action", "IDLE"),
                nextPollSeconds = raw.optInt("next_poll_seconds", 300).coerceIn(5, 86400),
                maxInstallAttempts = raw.optInt("max_install_attempts_per_version", 2).coerceIn(1, 5),
                maxResumeFailures = raw.optInt("max_resume_failures", 2).coerceIn(1, 5),
                stopAfterSuccess = raw.optBoolean("stop_after_success", false),
                expiresAtUtc = raw.optString("expires_at_utc", ""),
                serverNonce = raw.optString("server_nonce", ""),
            )
        } catch (e: Exception) {
            DebugTelemetry.logError("debug_update_manifest_fetch_failed", e, emptyMap())
            return null
        } finally {
            // disconnect runs on every exit, including the early returns inside the try block.
            conn?.disconnect()
        }
    }
}
