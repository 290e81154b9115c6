/*
 * Checks a token by sending it as a Bearer header in a GET to validate_token.php under the
 * configured API base, returning true only for HTTP 200 with the literal "valid":true in the body.
 */
package com.fendalin.captureapp.tabs

import com.fendalin.captureapp.config.FttApiBase
import java.net.HttpURLConnection
import java.net.URL

/** On I/O thread. Calls validate_token.php. Returns true if 200 and body contains "valid":true. */
internal suspend fun SettingsTabController.validateTokenTask(token: String): Boolean {
    var ok = false
    try {
        val base = FttApiBase.getApiBaseUrl(getCtx().applicationContext)
        val url = URL("$base/validate_token.php")
        val c = url.openConnection() as HttpURLConnection
        c.requestMethod = "GET"
        c.setRequestProperty("Authorization", "Bearer $token")
        c.connectTimeout = 10_000
        c.readTimeout = 10_000
        val code = c.responseCode
        val body = try {
            c.inputStream?.use { it.bufferedReader().readText() } ?: ""
        } finally {
            c.disconnect()
        }
        // This is a plain substring test, so a body with a space, as in "valid": true, does not
        // count.
        if (code == 200 && body.contains("\"valid\":true")) ok = true
    } catch (_: Exception) {
        // Any thrown exception, whether from the URL, the connection, a timeout or reading the
        // body, counts as an invalid token.
        ok = false
    }
    return ok
}
