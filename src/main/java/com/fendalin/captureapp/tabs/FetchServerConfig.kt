package com.fendalin.captureapp.tabs

import com.fendalin.captureapp.console.AppLogger
import java.net.HttpURLConnection
import java.net.URL

/**
 * Returns (HTTP status, body). The body is read only for 2xx, so other statuses come back with an
 * empty body, and any exception yields (-1, "").
 */
internal fun AdminTabController.fetchServerConfig(token: String): Pair<Int, String> {
    var responseCode = -1
    var respBody = ""
    try {
        val url: java.net.URL = URL("${host.apiBaseUrl}/get_admin_config.php")
        val conn: java.net.HttpURLConnection = url.openConnection() as HttpURLConnection
        conn.requestMethod = "GET"
        conn.setRequestProperty("Authorization", "Bearer $token")
        conn.setConnectTimeout(15000)
        conn.setReadTimeout(15000)
        responseCode = conn.getResponseCode()
        if (responseCode in 200..299) respBody =
            conn.inputStream?.bufferedReader()?.use { it.readText() } ?: ""
        conn.disconnect()
    } catch (ex: Exception) {
        AppLogger.error("AdminTabController", "loadServerConfig: " + ex.message)
        return Pair(-1, "")
    }
    return Pair(responseCode, respBody)
}
