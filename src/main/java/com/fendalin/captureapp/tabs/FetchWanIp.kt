/*
 * Reads the whole response from the given URL as trimmed text. Failures propagate to the caller.
 */
package com.fendalin.captureapp.tabs

import java.net.URL

internal suspend fun fetchWanIp(apiUrl: String): String {
    val url = URL(apiUrl)
    val conn = url.openConnection()
    conn.connectTimeout = 5000
    conn.readTimeout = 5000
    return conn.getInputStream().bufferedReader().use { it.readText().trim() }
}
