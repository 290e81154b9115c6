/*
 * Two suspend helpers restore admin state for a ConfigManager. The first GETs the admin config
 * with a bearer token. When the JSON reports success, it applies the config on the main thread and
 * caches the raw body. A non-200 status or any exception makes it replay the last cached body
 * instead. The second sets the unlock flag and refreshes the admin fields and tab grid. Network
 * I/O stays on the caller's dispatcher, and only the apply steps switch to Main.
 */
package com.fendalin.captureapp.config

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * Fetches the admin config from the server and applies it; falls back to the cached config on failure.
 */
internal suspend fun fetchAdminConfigRestore(manager: ConfigManager, token: String) {
    val adminConfigUrl = "${FttApiBase.getApiBaseUrl(manager.ma.applicationContext)}/get_admin_config.php"
    val acStartMs = System.currentTimeMillis()
    try {
        val conn = java.net.URL(adminConfigUrl).openConnection() as java.net.HttpURLConnection
        conn.requestMethod = "GET"
        conn.setRequestProperty("Authorization", "Bearer $token")
        conn.connectTimeout = 10000
        conn.readTimeout = 10000
        // Reading responseCode sends the request, so durationMs covers the time to the status line
        // but not to the body.
        val status = conn.responseCode
        val durationMs = System.currentTimeMillis() - acStartMs
        val responseBody = try {
            conn.inputStream?.use { it.bufferedReader().readText() } ?: ""
        } finally {
            // Disconnecting in finally releases the connection even when reading the body throws.
            conn.disconnect()
        }
        com.fendalin.captureapp.debug.DevDebugManager.logHttp("GET", adminConfigUrl, null, com.fendalin.captureapp.debug.DevDebugManager.summarize(responseBody, 128), status, durationMs)
        // Turning a non-200 status into an exception sends it down the same cache fallback path.
        if (status != 200) throw Exception("HTTP $status")
        val json = JSONObject(responseBody)
        // A body with success false is neither applied nor cached, and no fallback runs.
        if (json.optBoolean("success", false)) {
            // The config is applied before the body is cached, so a body whose apply throws is
            // never cached; the older cache is applied instead.
            withContext(Dispatchers.Main) { manager.applyAdminConfigFromJson(json) }
            // Cache validated config JSON for offline fallback.
            manager.ma.settingsPreferences.setLastAdminConfigJson(responseBody)
        }
    } catch (e: Exception) {
        val durationMs = System.currentTimeMillis() - acStartMs
        com.fendalin.captureapp.debug.DevDebugManager.logHttp("GET", adminConfigUrl, null, e.message, -1, durationMs)
        manager.ma.sendLog("fetchAdminConfig failed: ${e.message}", "warn")
        // Fallback: apply the last cached admin config JSON.
        val cached = manager.ma.settingsPreferences.getLastAdminConfigJson()
        // A null or blank cache leaves the current config untouched.
        if (!cached.isNullOrBlank()) {
            try {
                val json = JSONObject(cached)
                withContext(Dispatchers.Main) { manager.applyAdminConfigFromJson(json) }
            } catch (e2: Exception) {
                // A failure to parse or apply the cached copy is only logged, and the function
                // returns normally.
                android.util.Log.e("ConfigManager", "Fallback to admin config cache failed: ${e2.message}")
            }
        }
    }
}

/**
 * Marks the device unlocked and refreshes the admin fields and tab grid on the main thread.
 */
internal suspend fun restoreUnlockedState(manager: ConfigManager) {
    withContext(Dispatchers.Main) {
        manager.ma.featureLockPreferences.isUnlocked = true
        manager.ma.applyAppAdminApkFieldsState()
        manager.ma.refreshTabGridFromLockedState()
    }
}
