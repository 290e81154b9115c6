/*
 * Keeps the location-share switches as booleans in the private "settings_prefs" SharedPreferences
 * file. Each getter reads one key and returns its own default while that key is unset. Each setter
 * writes with apply(), so the new value is seen in memory at once and reaches disk later.
 * LocationHelper.buildShareText reads the four include flags to decide which lines go into shared
 * text.
 */
package com.fendalin.captureapp.location

import android.content.Context
import android.content.SharedPreferences

class LocationSharePreferences(context: Context) {
    private companion object {
        /**
         * Every key below lives in this one file, so the same key name written elsewhere into this
         * file would overwrite these values.
         */
        const val PREFS_NAME = "settings_prefs"
        const val KEY_SHOW_SHARE_DIALOG = "location_show_share_dialog"
        const val KEY_SHARE_INCLUDE_NAME = "location_share_include_name"
        const val KEY_SHARE_INCLUDE_COORDS = "location_share_include_coords"
        const val KEY_SHARE_INCLUDE_ADDRESS = "location_share_include_address"
        const val KEY_SHARE_INCLUDE_TIMESTAMP = "location_share_include_timestamp"
    }

    private val prefs: SharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    /**
     * Defaults to true, so the share dialog shows until it is switched off.
     */
    fun getShowLocationShareDialog(): Boolean = prefs.getBoolean(KEY_SHOW_SHARE_DIALOG, true)
    fun setShowLocationShareDialog(show: Boolean) {
        prefs.edit().putBoolean(KEY_SHOW_SHARE_DIALOG, show).apply()
    }

    fun getShareIncludeName(): Boolean = prefs.getBoolean(KEY_SHARE_INCLUDE_NAME, true)
    fun setShareIncludeName(include: Boolean) {
        prefs.edit().putBoolean(KEY_SHARE_INCLUDE_NAME, include).apply()
    }

    fun getShareIncludeCoords(): Boolean = prefs.getBoolean(KEY_SHARE_INCLUDE_COORDS, true)
    fun setShareIncludeCoords(include: Boolean) {
        prefs.edit().putBoolean(KEY_SHARE_INCLUDE_COORDS, include).apply()
    }

    fun getShareIncludeAddress(): Boolean = prefs.getBoolean(KEY_SHARE_INCLUDE_ADDRESS, true)
    fun setShareIncludeAddress(include: Boolean) {
        prefs.edit().putBoolean(KEY_SHARE_INCLUDE_ADDRESS, include).apply()
    }

    /**
     * The only include flag that is off by default, so unset preferences share name, coordinates,
     * address and the link, but no time.
     */
    fun getShareIncludeTimestamp(): Boolean = prefs.getBoolean(KEY_SHARE_INCLUDE_TIMESTAMP, false)
    fun setShareIncludeTimestamp(include: Boolean) {
        prefs.edit().putBoolean(KEY_SHARE_INCLUDE_TIMESTAMP, include).apply()
    }

    /**
     * Set all share preferences at once.
     */
    fun setShareDefaults(includeName: Boolean, includeCoords: Boolean, includeAddress: Boolean, includeTimestamp: Boolean) {
        // All four flags go through one editor and one apply(), so readers never see only part of
        // the change; the dialog flag is left untouched.
        prefs.edit()
            .putBoolean(KEY_SHARE_INCLUDE_NAME, includeName)
            .putBoolean(KEY_SHARE_INCLUDE_COORDS, includeCoords)
            .putBoolean(KEY_SHARE_INCLUDE_ADDRESS, includeAddress)
            .putBoolean(KEY_SHARE_INCLUDE_TIMESTAMP, includeTimestamp)
            .apply()
    }
}
