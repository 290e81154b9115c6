/*
 * Keeps a device API token and its tier in encrypted shared preferences, with keys encrypted by
 * AES256-SIV and values by AES256-GCM. Each accessor catches its own exceptions: reads fall back
 * to null or "trial", and writes and clears only log. A tier that is missing, blank or unreadable
 * reads as "trial".
 */
package com.fendalin.captureapp.config

import android.content.Context
import android.content.SharedPreferences
import android.util.Log

import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey

import com.fendalin.captureapp.console.AppLogger

private const val PREFS_NAME = "ftt_device_api_encrypted"

private const val KEY_DEVICE_API_TOKEN = "device_api_token"

private const val KEY_DEVICE_API_TIER = "device_api_tier"

private const val TAG = "DeviceApiTokenStore"

/**
 * Stores the device API token and its tier in encrypted shared preferences.
 */
class DeviceApiTokenStore(private val context: Context) {

    /**
     * Built in the constructor, outside any try, so an error here escapes from construction rather
     * than from a method.
     */
    private val masterKey =
        MasterKey.Builder(context)
            .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
            .build()

    /**
     * Opened on first use, so an error opening the file is raised inside, and caught by, whichever
     * method touches prefs first.
     */
    private val prefs by lazy {
        EncryptedSharedPreferences.create(
            context,
            PREFS_NAME,
            masterKey,
            EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
            EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM,
        )
    }

    fun getToken(): String? =
        try {
            // A stored value of only whitespace, such as "  ", trims to empty and reads back as
            // null.
            prefs.getString(KEY_DEVICE_API_TOKEN, null)?.trim()?.takeIf { it.isNotEmpty() }
        } catch (e: Exception) {
            Log.e(TAG, "getToken: ${e.message}", e)
            AppLogger.error(TAG, "getToken: ${e.message}")
            null
        }

    fun getTier(): String =
        try {
            prefs.getString(KEY_DEVICE_API_TIER, "trial")?.trim()?.takeIf { it.isNotEmpty() } ?: "trial"
        } catch (_: Exception) {
            "trial"
        }

    /**
     * Saves the trimmed token and tier; a blank tier is stored as "trial".
     */
    fun saveToken(token: String, tier: String) {
        // The token itself is not checked, so a blank token is saved as "" and getToken then
        // returns null for it.
        try {
            val t = tier.trim()
            val tierValue = if (t.isBlank()) "trial" else t
            prefs.edit()
                .putString(KEY_DEVICE_API_TOKEN, token.trim())
                .putString(KEY_DEVICE_API_TIER, tierValue)
                .apply()
        } catch (e: Exception) {
            Log.e(TAG, "saveToken: ${e.message}", e)
            AppLogger.error(TAG, "saveToken: ${e.message}")
        }
    }

    /**
     * Removing both keys sends getTier back to its "trial" default.
     */
    fun clearToken() {
        try {
            prefs.edit()
                .remove(KEY_DEVICE_API_TOKEN)
                .remove(KEY_DEVICE_API_TIER)
                .apply()
        } catch (e: Exception) {
            Log.e(TAG, "clearToken: ${e.message}", e)
            AppLogger.error(TAG, "clearToken: ${e.message}")
        }
    }
}
