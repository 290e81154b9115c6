/*
 * Persists one string setting in a private SharedPreferences file, returning "always" when nothing
 * has been stored yet.
 */
package com.fendalin.captureapp.settings

import android.content.Context
import android.content.SharedPreferences

private const val PREFS_NAME = "devices_prefs"

private const val KEY_STATUS_VISIBILITY = "devices_status_visibility"

private const val DEFAULT_STATUS_VISIBILITY = "always"

/**
 * Stores the devices status visibility setting: "always", "hide" or "changes_only".
 * Any other value is saved as "always".
 */
class DevicesPreferences(context: Context) {

    private val prefs: SharedPreferences =
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    fun getDevicesStatusVisibility(): String {
        return prefs.getString(KEY_STATUS_VISIBILITY, DEFAULT_STATUS_VISIBILITY) ?: DEFAULT_STATUS_VISIBILITY
    }

    fun setDevicesStatusVisibility(value: String) {
        // Only "hide" and "changes_only" pass through unchanged, so input in any other form, such
        // as "Hide", is saved as "always" and values written here are always one of three.
        val normalized = when (value) {
            "hide", "changes_only" -> value
            else -> "always"
        }
        prefs.edit().putString(KEY_STATUS_VISIBILITY, normalized).apply()
    }
}
