/*
 * Fetches a tab's HTML with an authenticated GET to the feature message endpoint, using the last
 * valid token and the configured base URL. It returns the body only when the status is 200 and the
 * text is not blank. A missing token, any other status, a blank body or any thrown error gives
 * null.
 */
package com.fendalin.captureapp

import android.net.Uri
import com.fendalin.captureapp.config.FttApiBase
import com.fendalin.captureapp.config.FttConfigApiClient
import java.net.HttpURLConnection
import java.net.URL

/**
 * Fetches HTML content for a tab from the feature message API.
 * Used when a tab is opened (user action).
 */
internal fun fetchTabHtml(manager: TabManager, item: FttConfigApiClient.TabConfigItem): String? {
    return try {
        // Without a stored token no request is made.
        val token = manager.ma.featureLockPreferences.lastValidToken ?: return null
        val baseUrl = FttApiBase.getApiBaseUrl(manager.ma.applicationContext)
        // Uri.Builder percent-encodes the tab id, so ids with spaces or '&' keep the query intact.
        val urlString = Uri.parse("$baseUrl/get_feature_message.php")
            .buildUpon()
            .appendQueryParameter("tab_id", item.id)
            .build()
            .toString()
        val url = URL(urlString)
        val conn = (url.openConnection() as HttpURLConnection).apply {
            requestMethod = "GET"
            setRequestProperty("Authorization", "Bearer $token")
            connectTimeout = 8000
            readTimeout = 8000
        }
        val code = conn.responseCode
        // Non-200 statuses become an empty body, which the blank check below turns into null.
        val body = if (code == HttpURLConnection.HTTP_OK) {
            conn.inputStream?.use { it.bufferedReader(Charsets.UTF_8).readText() }.orEmpty()
        } else ""
        conn.disconnect()
        body.takeIf { it.isNotBlank() }
    } catch (_: Throwable) { null }
}
