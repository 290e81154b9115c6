/*
 * Checks a bearer token with a GET to the API's validate_token endpoint, returning true only for
 * HTTP 200 with a body containing "valid":true.
 */
package com.fendalin.captureapp.tabs

import java.net.HttpURLConnection
import java.net.URL

/** Extension to validate token against API (called from IO dispatcher). */
internal suspend fun AdminTabController.validateAdminToken(token: String): Boolean = try {
    val url = URL("${(host.apiBaseUrl)}/validate_token.php")
    val conn = url.openConnection() as HttpURLConnection
    conn.requestMethod = "GET"
    conn.setRequestProperty("Authorization", "Bearer $token")
    conn.connectTimeout = 10000
    conn.readTimeout = 10000
    val code = conn.responseCode
    val body = conn.inputStream?.use { it.bufferedReader(Charsets.UTF_8).readText() }.orEmpty()
    conn.disconnect()
    code == 200 && body.contains("\"valid\":true")
} catch (_: Exception) {
    false
}
