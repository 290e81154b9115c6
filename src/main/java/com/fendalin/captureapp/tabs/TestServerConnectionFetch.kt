package com.fendalin.captureapp.tabs

import android.widget.Button
import android.widget.TextView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL

internal suspend fun fetchAdminConfig(baseUrl: String, token: String?, btn: Button, resultText: TextView) {
    val conn = (URL("$baseUrl/get_admin_config.php").openConnection() as HttpURLConnection)
        .apply {
            requestMethod = "GET"
            // Only authenticate when a token is available
            if (!token.isNullOrBlank()) setRequestProperty("Authorization", "Bearer $token")
            // Both timeouts are in milliseconds, so connecting and reading each give up after 10
            // seconds.
            connectTimeout = 10000
            readTimeout = 10000
        }
    // Reading the code sends the request; a connection failure throws here and is reported by the
    // caller's catch.
    val code = conn.responseCode
    val body = try {
        // Error responses carry their body on the error stream
        (if (code >= 400) conn.errorStream else conn.inputStream)
            ?.bufferedReader(Charsets.UTF_8)?.readText().orEmpty()
    } catch (_: Exception) {
        ""
    }
    conn.disconnect()

    val sb = StringBuilder()
    sb.append("Admin Config API: HTTP $code").append('\n')
    // Only a 200 body is parsed; any other code shows at most the first 100 characters of the raw
    // body.
    if (code == 200) {
        try {
            val root = JSONObject(body)
            val success = root.optBoolean("success", false)
            sb.append("  success: $success").append('\n')
            if (root.has("feature_policy")) {
                // Throws if the value is not an array, which is reported as invalid JSON.
                val policy = root.getJSONArray("feature_policy")
                sb.append("  feature_policy entries: ${policy.length()}").append('\n')
            }
            if (root.has("caller_tier")) sb.append("  caller_tier: ${root.optString("caller_tier")}").append('\n')
        } catch (_: Exception) {
            sb.append("  (response not valid JSON)").append('\n')
        }
    } else {
        sb.append("  Body: ${body.take(100)}").append('\n')
    }
    sb.append("Poll interval: 2 min").append('\n')

    // The views may only be touched on the main thread.
    withContext(Dispatchers.Main) {
        finishTestConnection(sb, btn, resultText)
    }
}
