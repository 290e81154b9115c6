package com.fendalin.captureapp.config

import android.util.Log
import com.fendalin.captureapp.console.AppLogger
import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL

private const val TAG = "ConfigManager"

/**
 * Makes sure a device config bearer is stored: a stored one is kept, otherwise the device registers
 * (register_device.php, then auto_register.php). Blocking; call off the main thread.
 */
internal suspend fun ConfigManager.registerDeviceConfigBearer() {
    val bearer = FttDeviceConfigAuth.obtainBearer(ma.applicationContext, forceRefresh = false)
    if (bearer.isNullOrBlank()) {
        Log.w(TAG, "registerDeviceConfigBearer: no bearer")
    } else {
        Log.d(TAG, "registerDeviceConfigBearer: bearer present")
    }
}

/**
 * Posts the install's registration [body] (device_id, install_uuid, app_version) to
 * [apiBase]/register_device.php, then /auto_register.php, and stores the token and tier of the
 * first success with the device token store. Failures are logged only. Blocking; call off the main
 * thread.
 */
internal fun sendTokenRegistration(apiBase: String, body: JSONObject, manager: ConfigManager, deviceId: String) {
    val base = apiBase.trim().trimEnd('/')
    val payload = body.toString()
    var lastError = "no response"
    for (endpoint in listOf("$base/register_device.php", "$base/auto_register.php")) {
        var conn: HttpURLConnection? = null
        try {
            conn = URL(endpoint).openConnection() as HttpURLConnection
            conn.requestMethod = "POST"
            conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8")
            conn.connectTimeout = 10000
            conn.readTimeout = 10000
            conn.doOutput = true
            conn.outputStream.use { it.write(payload.toByteArray(Charsets.UTF_8)) }
            val status = conn.responseCode
            if (status !in 200..299) {
                lastError = "HTTP $status"
                continue
            }
            val json = JSONObject(conn.inputStream.bufferedReader().use { it.readText() })
            val data = json.optJSONObject("data")
            val token = listOf("token", "api_token", "access_token", "device_token")
                .firstNotNullOfOrNull { k -> json.optString(k, "").trim().ifEmpty { data?.optString(k, "")?.trim().orEmpty() }.takeIf { it.isNotEmpty() } }
            if (token == null) {
                lastError = json.optString("message", "no token in response")
                continue
            }
            val tier = json.optString("tier", "").ifBlank { data?.optString("tier", "").orEmpty() }
            DeviceApiTokenStore(manager.ma.applicationContext).saveToken(token, tier)
            manager.ma.sendLog("Device registered ($deviceId)", "info")
            return
        } catch (e: Exception) {
            lastError = e.message ?: e.javaClass.simpleName
        } finally {
            conn?.disconnect()
        }
    }
    Log.w(TAG, "sendTokenRegistration failed: $lastError")
    AppLogger.warn(TAG, "Token registration failed: $lastError")
}
