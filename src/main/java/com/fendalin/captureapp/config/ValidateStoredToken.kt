/*
 * Checks the stored token with a blocking GET on the calling thread, using 8-second connect and
 * read timeouts. It returns true only for status 200 with the exact text "valid":true in the body.
 * Any other status, or any exception, gives false.
 */
package com.fendalin.captureapp.config

/**
 * Validates the stored token against the server.
 * Returns true if valid, false otherwise.
 */
fun validateStoredToken(manager: ConfigManager, storedToken: String): Boolean {
    val validateUrl = "${FttApiBase.getApiBaseUrl(manager.ma.applicationContext)}/validate_token.php"
    val tvStartMs = System.currentTimeMillis()
    return try {
        val conn = java.net.URL(validateUrl).openConnection() as java.net.HttpURLConnection
        conn.requestMethod = "GET"
        conn.setRequestProperty("Authorization", "Bearer $storedToken")
        conn.connectTimeout = 8000
        conn.readTimeout = 8000
        val status = conn.responseCode
        val durationMs = System.currentTimeMillis() - tvStartMs
        val responseBody = try {
            conn.inputStream?.use { it.bufferedReader().readText() } ?: ""
        } finally {
            conn.disconnect()
        }
        // The validity test is a plain substring match: "valid":true passes, but "valid": true
        // with a space does not. Only that flag or the status is logged, never the body.
        com.fendalin.captureapp.debug.DevDebugManager.logHttp("GET", validateUrl, null, if (status == 200) "valid=${responseBody.contains("\"valid\":true")}" else "HTTP $status", status, durationMs)
        // Valid only on HTTP 200 with "valid":true in the body
        status == 200 && responseBody.contains("\"valid\":true")
    } catch (e: Exception) {
        val durationMs = System.currentTimeMillis() - tvStartMs
        com.fendalin.captureapp.debug.DevDebugManager.logHttp("GET", validateUrl, null, e.message, -1, durationMs)
        // Timeouts, connection errors and error-status stream failures all map to false, with
        // status -1 in the log.
        false
    }
}
