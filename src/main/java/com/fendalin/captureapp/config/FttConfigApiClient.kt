/*
 * Talks to a remote PHP API over HttpURLConnection to register a device for a token and tier, and
 * to fetch the app's tab layout and static page content. Registration posts one JSON payload to
 * two endpoints in turn and keeps the first success. Each GET goes through requestGet, which adds
 * an optional Bearer header and returns the raw body, and a parser then turns that body into a
 * sealed result. Public calls report every outcome as a sealed Success or Error instead of
 * throwing. Network and JSON exceptions are caught and logged. The object holds no mutable state,
 * and every call blocks its thread.
 */
package com.fendalin.captureapp.config

import android.util.Log
import com.fendalin.captureapp.console.AppLogger
import java.io.BufferedReader
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.util.Locale
import org.json.JSONArray
import org.json.JSONObject

/**
 * Remote tab configuration and static page content from FTT API.
 * All network calls are synchronous; call them off the main thread.
 */
object FttConfigApiClient {

    private const val TAG = "FttConfigApi"
    /**
     * Connect and read timeouts in milliseconds, applied to every connection this object opens.
     */
    private const val CONNECT_TIMEOUT_MS = 15000
    private const val READ_TIMEOUT_MS = 20000

    /**
     * Try [baseUrl]/register_device.php first, then /auto_register.php.
     */
    fun registerDevice(baseUrl: String, deviceId: String): RegisterDeviceResult {
        if (baseUrl.isBlank()) return RegisterDeviceResult.Error("Base URL is empty")
        if (deviceId.isBlank()) return RegisterDeviceResult.Error("device_id is empty")
        val trimmed = baseUrl.trimEnd(*charArrayOf())
        val candidates = listOf("$trimmed/register_device.php", "$trimmed/auto_register.php").distinct()
        // The same deviceId is sent under both device_id and install_uuid.
        val payload = JSONObject()
            .put("device_id", deviceId)
            .put("install_uuid", deviceId)
            .put("app_version", "1.2.20")
            .toString()
        var lastErr = "Device registration failed"
        for (url in candidates) {
            // Each endpoint gets a fresh connection. A network exception on the first endpoint
            // still lets the second one be tried.
            when (val result = registerDeviceAtEndpoint(url, payload)) {
                is RegisterDeviceResult.Success -> return result
                is RegisterDeviceResult.Error -> lastErr = result.message
            }
        }
        return RegisterDeviceResult.Error(lastErr)
    }

    /**
     * Posts the payload and maps the reply. A non-2xx status, a success flag that is not set, or a
     * missing token all become Error; otherwise it returns the token and tier.
     */
    private fun registerDeviceAtEndpoint(urlStr: String, payload: String): RegisterDeviceResult {
        var conn: HttpURLConnection? = null
        return try {
            val url = URL(urlStr)
            conn = url.openConnection() as HttpURLConnection
            conn.requestMethod = "POST"
            conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8")
            conn.connectTimeout = CONNECT_TIMEOUT_MS
            conn.readTimeout = READ_TIMEOUT_MS
            conn.doOutput = true
            // Writing the body before reading responseCode matters, because reading responseCode
            // is what sends the request and waits for the reply.
            conn.outputStream.use { it.write(payload.toByteArray(Charsets.UTF_8)) }

            val status = conn.responseCode
            val body = if (status in 200..299) {
                conn.inputStream?.bufferedReader()?.use { it.readText() } ?: ""
            } else {
                conn.errorStream?.bufferedReader()?.use { it.readText() } ?: "HTTP $status"
            }

            if (status !in 200..299) {
                Log.w(TAG, "registerDevice failed: $status url=$urlStr")
                // The server's own text is shown only if it is non-blank and shorter than 500
                // characters. An empty or long body on status 503 yields "Server error: 503".
                return RegisterDeviceResult.Error(
                    if (body.isNotBlank() && body.length < 500) body else "Server error: $status"
                )
            }

            // A 2xx body that is not valid JSON throws here, and the catch below reports it as
            // "Network error: …".
            val json = JSONObject(body)
            val success = json.optBoolean("success", false) ||
                json.optString("status", "").equals("", ignoreCase = true)
            if (!success) {
                // Falls back to the nested error.message.
                // {"success":false,"error":{"message":"bad"}} gives "bad". With no error object
                // the message is "Registration failed", and an error object without a message
                // gives an empty string.
                val msg = json.optString("message", "").ifBlank {
                    json.optJSONObject("error")?.optString("message", "") ?: "Registration failed"
                }
                return RegisterDeviceResult.Error(msg)
            }
            val token = extractRegistrationToken(json)
            if (token.isEmpty()) return RegisterDeviceResult.Error("No token in response")
            // A reply with no tier anywhere is treated as "trial".
            val tier = extractRegistrationTier(json).ifBlank { "trial" }
            RegisterDeviceResult.Success(token = token, tier = tier)
        } catch (e: Exception) {
            Log.e(TAG, "registerDevice failed", e)
            AppLogger.error(TAG, "registerDevice: ${e.message}")
            RegisterDeviceResult.Error("Network error: ${e.message ?: "Unknown"}")
        } finally {
            // Runs on every return path, including the early Error returns inside the try.
            conn?.disconnect()
        }
    }

    /**
     * Checks the listed keys at the top level first, then the same keys inside "data". The first
     * trimmed non-empty value wins. For example, {"data":{"access_token":" abc "}} gives "abc". It
     * returns "" when no key matches, and the caller turns that into an Error.
     */
    private fun extractRegistrationToken(json: JSONObject): String {
        val keys = listOf("token", "access_token", "api_token", "bearer", "bearer_token", "device_token")
        for (key in keys) {
            json.optString(key, "").trim().takeIf { it.isNotEmpty() }?.let { return it }
        }
        json.optJSONObject("data")?.let { data ->
            for (key in keys) {
                data.optString(key, "").trim().takeIf { it.isNotEmpty() }?.let { return it }
            }
        }
        return ""
    }

    /**
     * A top-level tier takes precedence over data.tier. The result is trimmed and is "" when
     * neither is present.
     */
    private fun extractRegistrationTier(json: JSONObject): String {
        val t = json.optString("tier", "").trim()
        if (t.isNotEmpty()) return t
        return json.optJSONObject("data")?.optString("tier", "")?.trim().orEmpty()
    }

    /**
     * GET [baseUrl]/get_tab_config.php
     * @param deviceBearer optional token sent as the Authorization bearer header
     */
    fun getTabConfig(baseUrl: String, deviceBearer: String? = null): TabConfigResult {
        if (baseUrl.isBlank()) return TabConfigResult.Error("Base URL is empty")
        val urlStr = baseUrl.trimEnd(*charArrayOf()) + "/get_tab_config.php"
        return when (val raw = requestGet(urlStr, deviceBearer)) {
            is RawResult.Error -> TabConfigResult.Error(raw.message)
            is RawResult.Success -> parseTabConfig(raw.body)
        }
    }

    /**
     * GET [baseUrl]/get_page_content.php?slug=[slug]
     * @param deviceBearer optional token sent as the Authorization bearer header
     */
    fun getPageContent(baseUrl: String, slug: String, deviceBearer: String? = null): PageContentResult {
        if (baseUrl.isBlank()) return PageContentResult.Error("Base URL is empty")
        if (slug.isBlank()) return PageContentResult.Error("Slug is empty")
        // Form-style encoding turns spaces into "+" and escapes reserved characters. For example,
        // "about us" becomes "about+us".
        val encoded = URLEncoder.encode(slug, "UTF-8")
        val urlStr = baseUrl.trimEnd(*charArrayOf()) + "/get_page_content.php?slug=$encoded"
        return when (val raw = requestGet(urlStr, deviceBearer)) {
            is RawResult.Error -> PageContentResult.Error(raw.message)
            is RawResult.Success -> parsePageContent(raw.body)
        }
    }

    /**
     * Success carries a 2xx body as-is and leaves parsing to the caller. Error carries only a
     * short message.
     */
    private sealed class RawResult {
        data class Success(val body: String) : RawResult()
        data class Error(val message: String) : RawResult()
    }

    /**
     * The body must have success set to true. Missing tabs or home_quick_links arrays give empty
     * lists rather than errors.
     */
    private fun parseTabConfig(body: String): TabConfigResult {
        return try {
            val json = JSONObject(body)
            if (!json.optBoolean("success", false)) {
                return TabConfigResult.Error(json.optString("message", "Unknown error"))
            }
            val tabsArray = json.optJSONArray("tabs") ?: JSONArray()
            val updatedAt = json.optString("updated_at", "")
            val list = mutableListOf<TabConfigItem>()
            // Tabs are kept in array order. The order field is stored but not used for sorting
            // here.
            for (i in 0 until tabsArray.length()) {
                // Entries that are not JSON objects are skipped without failing the whole config.
                val obj = tabsArray.optJSONObject(i) ?: continue
                list.add(
                    TabConfigItem(
                        id = obj.optString("", ""),
                        label = obj.optString("label", ""),
                        icon = obj.optString("icon", ""),
                        order = obj.optInt("order", 0),
                        contentType = obj.optString("content_type", "native"),
                        contentSlug = obj.optString("content_slug", "").takeIf { it.isNotEmpty() },
                        requiresToken = obj.optInt("requires_token", 0),
                        tabTitle = obj.optString("tab_title", ""),
                        buttonColorHex = obj.optString("button_color_hex", ""),
                        activeColorHex = obj.optString("active_color_hex", ""),
                        disabledColorHex = obj.optString("disabled_color_hex", ""),
                        overrideThemeColor = obj.optBoolean("override_theme_color", false)
                    )
                )
            }
            val quickLinksArr = json.optJSONArray("home_quick_links") ?: JSONArray()
            val quickLinks = mutableListOf<HomeQuickLinkItem>()
            for (i in 0 until quickLinksArr.length()) {
                val obj = quickLinksArr.optJSONObject(i) ?: continue
                val id = obj.optString("", "").trim()
                // Quick links with an empty id are dropped.
                if (id.isEmpty()) continue
                quickLinks.add(
                    HomeQuickLinkItem(
                        id = id,
                        label = obj.optString("label", id).trim(),
                        icon = obj.optString("icon", "").trim(),
                        tabId = obj.optString("tab_id", id).trim(),
                        enabled = obj.optBoolean("enabled", true)
                    )
                )
            }
            // The column count is clamped to the range 1..4, so 0 becomes 1 and 6 becomes 4. A
            // missing value means 1.
            val quickLinksColumns = json.optInt("home_quick_links_columns", 1).coerceIn(1, 4)
            TabConfigResult.Success(
                tabs = list,
                updatedAt = updatedAt,
                homeQuickLinks = quickLinks,
                homeQuickLinksColumns = quickLinksColumns
            )
        } catch (e: Exception) {
            Log.e(TAG, "parseTabConfig failed", e)
            AppLogger.error(TAG, "parseTabConfig: ${e.message}")
            TabConfigResult.Error("Invalid response: ${e.message}")
        }
    }

    /**
     * The body must have success set to true, otherwise the server message or "Not found" is
     * returned. The format defaults to "html" and the version to 1.
     */
    private fun parsePageContent(body: String): PageContentResult {
        return try {
            val json = JSONObject(body)
            if (!json.optBoolean("success", false)) {
                return PageContentResult.Error(json.optString("message", "Not found"))
            }
            PageContentResult.Success(
                PageContent(
                    slug = json.optString("slug", ""),
                    format = json.optString("format", "html"),
                    body = json.optString("body", ""),
                    version = json.optInt("version", 1),
                    updatedAt = json.optString("updated_at", "")
                )
            )
        } catch (e: Exception) {
            Log.e(TAG, "parsePageContent failed", e)
            AppLogger.error(TAG, "parsePageContent: ${e.message}")
            PageContentResult.Error("Invalid response: ${e.message}")
        }
    }

    /**
     * Returns the body only for 2xx statuses. For any other status the message depends only on the
     * code: 401 becomes "Unauthorized" and anything else becomes "Server error: N".
     */
    private fun requestGet(urlStr: String, deviceBearer: String?): RawResult {
        var conn: HttpURLConnection? = null
        return try {
            val url = URL(urlStr)
            conn = url.openConnection() as HttpURLConnection
            conn.requestMethod = "GET"
            conn.connectTimeout = CONNECT_TIMEOUT_MS
            conn.readTimeout = READ_TIMEOUT_MS
            conn.setRequestProperty("Accept", "application/json")
            // A blank or null token adds no header. A value that already starts with "Bearer " in
            // any case is sent unchanged, so "bearer xyz" stays as it is. Any other value gets the
            // prefix, so "abc" becomes "Bearer abc".
            val authValue = deviceBearer
                ?.trim()
                ?.takeIf { it.isNotEmpty() }
                ?.let { token ->
                    if (token.uppercase(Locale.ROOT).startsWith("BEARER ")) token
                    else "Bearer $token"
                }
            authValue?.let { conn.setRequestProperty("Authorization", it) }
            // Reading responseCode sends the request, so every header must be set before this
            // line.
            val status = conn.responseCode
            val body = if (status in 200..299) {
                conn.inputStream?.bufferedReader()?.use { it.readText() } ?: ""
            } else {
                conn.errorStream?.bufferedReader()?.use { it.readText() } ?: "HTTP $status"
            }
            if (status !in 200..299) {
                Log.w(TAG, "Request failed: $status url=$urlStr")
                return RawResult.Error(
                    if (status == 401) "Unauthorized" else "Server error: $status"
                )
            }
            RawResult.Success(body)
        } catch (e: Exception) {
            Log.e(TAG, "requestGet failed", e)
            AppLogger.error(TAG, "requestGet: ${e.message}")
            RawResult.Error("Network error: ${e.message ?: "Unknown"}")
        } finally {
            // Runs on every return path, including the non-2xx early return.
            conn?.disconnect()
        }
    }

    /**
     * One tab as parsed from get_tab_config. requiresToken keeps the integer exactly as the server
     * sent it.
     */
    data class TabConfigItem(
        val id: String,
        val label: String,
        val icon: String,
        val order: Int,
        val contentType: String,
        val contentSlug: String?,
        val requiresToken: Int,
        val tabTitle: String = "",
        val buttonColorHex: String = "",
        val activeColorHex: String = "",
        val disabledColorHex: String = "",
        val overrideThemeColor: Boolean = false
    )

    /**
     * A home-screen shortcut. tabId names the tab it opens, and enabled defaults to true when
     * absent.
     */
    data class HomeQuickLinkItem(
        val id: String,
        val label: String,
        val icon: String,
        val tabId: String,
        val enabled: Boolean
    )

    sealed class TabConfigResult {
        /**
         * homeQuickLinksColumns is already clamped to 1..4 by parseTabConfig.
         */
        data class Success(
            val tabs: List<TabConfigItem>,
            val updatedAt: String,
            val homeQuickLinks: List<HomeQuickLinkItem> = emptyList(),
            val homeQuickLinksColumns: Int = 1
        ) : TabConfigResult()
        data class Error(val message: String) : TabConfigResult()
    }

    data class PageContent(
        val slug: String,
        val format: String,
        val body: String,
        val version: Int,
        val updatedAt: String
    )

    sealed class PageContentResult {
        data class Success(val content: PageContent) : PageContentResult()
        data class Error(val message: String) : PageContentResult()
    }

    /**
     * Success always holds a non-empty token and a non-empty tier.
     */
    sealed class RegisterDeviceResult {
        data class Success(
            val token: String,
            val tier: String
        ) : RegisterDeviceResult()
        data class Error(val message: String) : RegisterDeviceResult()
    }

    data class AppTabFeatureToggle(
        val tabId: String,
        val featureKey: String,
        val enabled: Boolean
    )
}
