/*
 * Checks the stored admin unlock token against the server's validate_token.php endpoint on the IO
 * dispatcher and turns the outcome into a short report. It then shows the report in the result
 * view and re-enables the registration button on the main thread.
 */
package com.fendalin.captureapp.tabs

import android.widget.Button
import android.widget.TextView
import com.fendalin.captureapp.config.FttApiBase
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun runDeviceAuthDiagnostic(controller: SettingsTabController, deviceRegBtn: Button, resultText: TextView) {
    val ctx = controller.getCtx().applicationContext
    val apiBase = FttApiBase.getApiBaseUrl(ctx)

    val adminToken = controller.featureLockPreferences.lastValidToken
    // A null or blank token skips the request, but the report is still shown and the button is
    // still re-enabled.
    val validateResult = if (adminToken.isNullOrBlank()) {
        "Skipped (no admin unlock token)"
    } else {
        withContext(Dispatchers.IO) {
            try {
                val url = URL("$apiBase/validate_token.php")
                (url.openConnection() as HttpURLConnection).run {
                    requestMethod = "GET"
                    setRequestProperty("Authorization", "Bearer $adminToken")
                    // Connecting and reading are each allowed 8 seconds; a timeout throws, and the
                    // exception's message is reported as the error.
                    connectTimeout = 8000
                    readTimeout = 8000
                    val code = responseCode
                    // An unreadable body (e.g. error status) is treated as empty
                    val body = try { inputStream.bufferedReader().readText() } catch (_: Exception) { "" }
                    disconnect()
                    // The token counts as valid only if the status is 200 and the body contains
                    // the exact text "valid":true.
                    val valid = code == 200 && body.contains("\"valid\":true")
                    "HTTP $code, valid=${valid} (admin unlock)"
                }
            } catch (e: Exception) {
                "Error: ${e.message}"
            }
        }
    }

    val msg = buildString {
        appendLine("Device + config auth diagnostic")
        appendLine("- admin validate_token: $validateResult")
    }

    withContext(Dispatchers.Main) {
        setTestResult(resultText, msg.trimEnd())
        deviceRegBtn.isEnabled = true
    }
}
