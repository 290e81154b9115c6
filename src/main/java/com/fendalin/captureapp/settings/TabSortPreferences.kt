/*
 * Stores tab-sorting settings in a private SharedPreferences file: an on/off flag, a sort mode
 * string, and a last-use time and use count for each tab. Those per-tab values sit under keys made
 * of a fixed prefix plus the tab id. Missing entries read back as disabled, SORT_NONE, 0L and 0.
 * Every write goes through apply().
 */
package com.fendalin.captureapp.settings

import android.content.Context

class TabSortPreferences(context: Context) {

    companion object {
        private const val PREFS_NAME = "ftt_tab_sort_prefs"
        private const val KEY_SORT_ENABLED = "sort_enabled"
        private const val KEY_SORT_MODE = "sort_mode"
        private const val PREFIX_LAST_USED = "last_used_"
        private const val PREFIX_USE_COUNT = "use_count_"

        /**
         * Mode values are stored as these plain strings. The sortMode setter accepts any string
         * without checking it.
         */
        const val SORT_NONE = "none"
        const val SORT_AZ = "az"
        const val SORT_ZA = "za"
        const val SORT_LAST_USED = "last_used"
        const val SORT_MOST_USED = "most_used"
    }

    private val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    var isSortEnabled: Boolean
        get() = prefs.getBoolean(KEY_SORT_ENABLED, false)
        set(enabled) = prefs.edit().putBoolean(KEY_SORT_ENABLED, enabled).apply()

    var sortMode: String
        get() = prefs.getString(KEY_SORT_MODE, SORT_NONE) ?: SORT_NONE
        set(mode) = prefs.edit().putString(KEY_SORT_MODE, mode).apply()

    // -- Usage tracking --

    fun recordTabUsage(tabId: String) {
        // The count is read before the edit opens. The timestamp and the incremented count are
        // then committed together in one apply(). On a tab's first use the count goes from 0 to 1.
        val currentCount = prefs.getInt(PREFIX_USE_COUNT + tabId, 0)
        prefs.edit()
            .putLong(PREFIX_LAST_USED + tabId, System.currentTimeMillis())
            .putInt(PREFIX_USE_COUNT + tabId, currentCount + 1)
            .apply()
    }

    /**
     * Returns 0L for a tab that has never been recorded. That value sorts before any real
     * timestamp.
     */
    fun getLastUsed(tabId: String): Long =
        prefs.getLong(PREFIX_LAST_USED + tabId, 0L)

    fun getUseCount(tabId: String): Int =
        prefs.getInt(PREFIX_USE_COUNT + tabId, 0)
}
