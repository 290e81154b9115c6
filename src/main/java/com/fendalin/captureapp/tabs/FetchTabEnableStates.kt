package com.fendalin.captureapp.tabs

import com.fendalin.captureapp.console.AppLogger
import java.net.HttpURLConnection
import java.net.URL

internal fun AdminTabController.fetchTabEnableStates(token: String): Pair<Int, String> {
    var responseCode = -1
    var respBody = ""

    try {
        val url = URL("${host.apiBaseUrl}/get_admin_config.php")
        val conn = url.openConnection() as HttpURLConnection
        conn.requestMethod = "GET"
        conn.setRequestProperty("Authorization", "Bearer $token")
        conn.connectTimeout = 15000
        conn.readTimeout = 15000
        responseCode = conn.responseCode

        // Unlike fetchServerConfig, non-2xx responses still read the error stream, so the body may
        // carry the server's message.
        val stream = if (responseCode in 200..299) conn.inputStream else conn.errorStream
        respBody = stream?.bufferedReader()?.use { it.readText() } ?: ""

        conn.disconnect()
    } catch (ex: Exception) {
        AppLogger.error("AdminTabController", "loadTabEnableStates: ${ex.message}")
        // On exception the code is -1 and the body holds the exception message instead of an empty
        // string.
        return Pair(-1, ex.message ?: "")
    }

    return Pair(responseCode, respBody)
}
