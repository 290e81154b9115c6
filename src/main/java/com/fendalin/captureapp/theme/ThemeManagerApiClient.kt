/*
 * Fetches health status, a theme list and theme CSS from a Theme Manager server using GET requests
 * only. Each public method checks its inputs, then calls requestRaw. requestRaw builds a router
 * URL with buildUrl, adds an optional bearer token, and turns every HTTP or network failure into
 * RawResult.Error. Each public method then maps that private result onto its own sealed
 * Success/Error type, parsing JSON where needed. No state is kept between calls, and each call
 * blocks its caller until the request finishes.
 */
package com.fendalin.captureapp.theme

import android.util.Log
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import org.json.JSONObject

/**
 * Read-only client for Theme Manager API (GET only).
 */
object ThemeManagerApiClient {

    private const val TAG = "ThemeManagerApi"
    private const val CONNECT_TIMEOUT_MS = 15_000
    private const val READ_TIMEOUT_MS = 20_000

    sealed class HealthResult {
        data class Success(val body: String, val correlationId: String?) : HealthResult()
        data class Error(val message: String) : HealthResult()
    }

    sealed class ThemesResult {
        data class Success(val themes: List<ThemeItem>) : ThemesResult()
        data class Error(val message: String) : ThemesResult()
    }

    data class ThemeItem(val id: String, val version: String)

    sealed class PayloadResult {
        data class Success(val css: String) : PayloadResult()
        data class Error(val message: String) : PayloadResult()
    }

    /** Build router URL: base + /api/v1/router.php?path=... */
    private fun buildUrl(baseUrl: String, path: String, query: String? = null): String {
        val base = baseUrl.trimEnd('/')
        // The path is URL-encoded as a single parameter, so themes/abc/payload becomes
        // themes%2Fabc%2Fpayload. The query is appended as given, so callers must encode its
        // values themselves.
        var url = "$base/api/v1/router.php?path=${URLEncoder.encode(path, "UTF-8")}"
        if (!query.isNullOrBlank()) url += "&$query"
        return url
    }

    /**
     * GET request. Returns the response body on 2xx, otherwise an error message.
     * 4xx/5xx and network errors are not thrown.
     */
    private fun requestRaw(
        baseUrl: String,
        path: String,
        query: String?,
        token: String?,
        acceptJson: Boolean
    ): RawResult {
        val url = buildUrl(baseUrl, path, query)
        var conn: HttpURLConnection? = null
        return try {
            conn = URL(url).openConnection() as HttpURLConnection
            conn.requestMethod = "GET"
            conn.connectTimeout = CONNECT_TIMEOUT_MS
            conn.readTimeout = READ_TIMEOUT_MS
            conn.setRequestProperty("Accept", if (acceptJson) "application/json" else "text/css,*/*")
            // A null, empty or whitespace-only token sends no Authorization header. A token that
            // already starts with Bearer in any letter case is sent unchanged; otherwise abc
            // becomes Bearer abc.
            token?.trim()?.takeIf { it.isNotEmpty() }?.let {
                val value = if (it.uppercase().startsWith("BEARER ")) it else "Bearer $it"
                conn.setRequestProperty("Authorization", value)
            }
            // Reading responseCode sends the request, so connection failures and timeouts surface
            // here as exceptions and are caught below.
            val code = conn.responseCode
            val body = if (code in 200..299) {
                conn.inputStream?.bufferedReader()?.use { it.readText() } ?: ""
            } else {
                conn.errorStream?.bufferedReader()?.use { it.readText() } ?: "HTTP $code"
            }
            if (code !in 200..299) {
                // Only the status code shapes the returned message. 401 maps to the token message,
                // and any other non-2xx code such as 404 gives Server error: 404.
                val msg = when (code) {
                    401 -> "Invalid or expired token"
                    else -> "Server error: $code"
                }
                Log.w(TAG, "Request failed: $code (path=$path)")
                return RawResult.Error(msg)
            }
            RawResult.Success(body)
        } catch (e: Exception) {
            Log.e(TAG, "Request error: ${e.message}")
            RawResult.Error("Network error: ${e.message ?: "Unknown"}")
        } finally {
            // Runs after success, an HTTP error or an exception, so each connection opened here is
            // disconnected.
            conn?.disconnect()
        }
    }

    private sealed class RawResult {
        data class Success(val body: String) : RawResult()
        data class Error(val message: String) : RawResult()
    }

    /** GET health. Reads meta.correlation_id from the response when present. */
    fun getHealth(baseUrl: String, token: String? = null): HealthResult {
        if (baseUrl.isBlank()) return HealthResult.Error("Base URL is empty")
        val raw = requestRaw(baseUrl, "health", null, token, true)
        return when (raw) {
            is RawResult.Success -> {
                val correlationId = try {
                    // A body that is not JSON, or has no meta object, gives a null correlationId
                    // instead of an error, and the raw body is still returned.
                    JSONObject(raw.body).optJSONObject("meta")?.optString("correlation_id")
                } catch (_: Exception) { null }
                HealthResult.Success(raw.body, correlationId)
            }
            is RawResult.Error -> HealthResult.Error(raw.message)
        }
    }

    /** GET themes. Parses data.themes[] with id and version. */
    fun getThemes(baseUrl: String, token: String? = null): ThemesResult {
        if (baseUrl.isBlank()) return ThemesResult.Error("Base URL is empty")
        val raw = requestRaw(baseUrl, "themes", null, token, true)
        // The cast to Error cannot fail, because RawResult has only these two subclasses.
        val body = (raw as? RawResult.Success)?.body ?: return ThemesResult.Error((raw as RawResult.Error).message)
        val items = mutableListOf<ThemeItem>()
        try {
            val json = JSONObject(body)
            // A missing data object or themes array is treated as an empty list, not as an error.
            val data = json.optJSONObject("data") ?: return ThemesResult.Success(emptyList())
            val arr = data.optJSONArray("themes") ?: return ThemesResult.Success(emptyList())
            for (i in 0 until arr.length()) {
                // getJSONObject throws on an element that is not an object, and the catch below
                // then turns the whole response into Invalid response.
                val o = arr.getJSONObject(i)
                val id = o.optString("id", "")
                // A missing id becomes an empty string, and a missing version defaults to 1.0.0.
                val version = o.optString("version", "1.0.0")
                items.add(ThemeItem(id, version))
            }
        } catch (e: Exception) {
            Log.w(TAG, "Parse themes response: ${e.message}")
            return ThemesResult.Error("Invalid response: ${e.message}")
        }
        return ThemesResult.Success(items)
    }

    /** GET payload CSS. path=themes/{id}/payload, query=format=css&version=X. */
    fun getPayloadCss(
        baseUrl: String,
        themeId: String,
        version: String,
        token: String? = null
    ): PayloadResult {
        if (baseUrl.isBlank()) return PayloadResult.Error("Base URL is empty")
        if (themeId.isBlank()) return PayloadResult.Error("Theme ID is empty")
        // themeId is placed in the path unchanged and encoded along with it by buildUrl. version
        // is encoded here because buildUrl appends the query as given.
        val path = "themes/$themeId/payload"
        val query = "format=css&version=${URLEncoder.encode(version, "UTF-8")}"
        // Passing acceptJson as false requests text/css, and a 2xx body is returned as the CSS
        // without any parsing.
        val raw = requestRaw(baseUrl, path, query, token, false)
        return when (raw) {
            is RawResult.Success -> PayloadResult.Success(raw.body)
            is RawResult.Error -> PayloadResult.Error(raw.message)
        }
    }
}
