package com.fendalin.captureapp.config

import android.content.Context

/**
 * Resolves the API base URL from settings_prefs, falling back to a built-in default.
 */
object FttApiBase {

    private const val PREFS_NAME = "settings_prefs"
    private const val KEY_APK_BASE_URL = "apk_base_url"
    private const val FALLBACK_BASE = "https://portal.example/tools/ftt/api"

    /** API base URL, e.g. "https://portal.example/tools/ftt/api". */
    @JvmStatic
    fun getApiBaseUrl(context: Context): String {
        return try {
            val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            val stored = prefs.getString(KEY_APK_BASE_URL, null)?.takeIf { it.isNotBlank() }
            // Without a stored URL, the default web base gets "/api" appended
            val base = stored ?: "https://portal.example/tools/ftt".let { b ->
                if (b.isBlank()) FALLBACK_BASE
                else b.trimEnd(*charArrayOf()) + (if (b.endsWith("/api")) "" else "/api")
            }
            base.trimEnd(*charArrayOf())
        } catch (_: Exception) {
            FALLBACK_BASE
        }
    }

    /** Same as getApiBaseUrl. */
    @JvmStatic
    fun getWebApiBaseUrl(context: Context): String = getApiBaseUrl(context)
}
