/*
 * Downloads the caller's IP location details from a public lookup service as raw JSON text. Both
 * timeouts are six seconds, and any failure gives null.
 */
package com.fendalin.captureapp.tabs

import java.net.HttpURLConnection
import java.net.URL

internal suspend fun fetchIspJson(): String? {
    val fetchedUrl = "https://ipapi.co/json/"
    try {
        val connection = URL(fetchedUrl).openConnection() as HttpURLConnection
        connection.connectTimeout = 6000
        connection.readTimeout = 6000
        connection.setRequestProperty("User-Agent", "FTT-Android/1.0")
        // Any status other than 200 gives null, so an error body is never read.
        if (connection.responseCode != HttpURLConnection.HTTP_OK) {
            return null
        }
        return connection.inputStream.bufferedReader().use { it.readText() }
    } catch (ignored: Exception) {
        return null
    }
}
