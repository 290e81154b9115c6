/*
 * Persists the debug-mode flag, a device id and a per-install UUID in a private SharedPreferences
 * file. Every accessor catches exceptions and logs them, returning false, "" or a fresh random
 * UUID instead of throwing. Writes use apply, so they are queued asynchronously rather than
 * committed before return.
 */
package com.fendalin.captureapp.debug

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import java.util.UUID

class DevDebugSettings(context: Context) {

    /**
     * Lazy, so the preferences file is opened on first access rather than at construction.
     */
    private val prefs: SharedPreferences by lazy {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
    }

    fun isDebugModeEnabled(): Boolean {
        return try {
            prefs.getBoolean(KEY_DEBUG_ENABLED, false)
        } catch (e: Exception) {
            Log.e(TAG, "isDebugModeEnabled: ${e.message}", e)
            false
        }
    }

    fun setDebugModeEnabled(enabled: Boolean) {
        try {
            prefs.edit().putBoolean(KEY_DEBUG_ENABLED, enabled).apply()
            Log.i(TAG, "Developer Debug Mode set to: $enabled")
        } catch (e: Exception) {
            Log.e(TAG, "setDebugModeEnabled: ${e.message}", e)
        }
    }

    fun getDeviceId(): String {
        return try {
            // Returns "" when no id has been set.
            prefs.getString(KEY_DEVICE_ID, "") ?: ""
        } catch (e: Exception) {
            Log.e(TAG, "getDeviceId: ${e.message}", e)
            ""
        }
    }

    fun setDeviceId(id: String) {
        try {
            prefs.edit().putString(KEY_DEVICE_ID, id).apply()
        } catch (e: Exception) {
            Log.e(TAG, "setDeviceId: ${e.message}", e)
        }
    }

    /**
     * The first call creates and stores the UUID; later calls read it back, so it stays the same
     * until the preferences are cleared.
     */
    fun getInstallUuid(): String {
        return try {
            var uuid = prefs.getString(KEY_INSTALL_UUID, "") ?: ""
            // Generate and persist a new id on first use
            if (uuid.isBlank()) {
                uuid = UUID.randomUUID().toString()
                prefs.edit().putString(KEY_INSTALL_UUID, uuid).apply()
            }
            uuid
        } catch (e: Exception) {
            Log.e(TAG, "getInstallUuid: ${e.message}", e)
            // This fallback is not saved, so repeated failures return a different value each time.
            UUID.randomUUID().toString()
        }
    }

    companion object {
        private const val TAG = "DevDebugSettings"
        const val PREFS_NAME = "dev_debug_prefs"
        const val KEY_DEBUG_ENABLED = "debug_mode_enabled"
        const val KEY_DEVICE_ID = "device_id"
        const val KEY_INSTALL_UUID = "install_uuid"
    }
}
