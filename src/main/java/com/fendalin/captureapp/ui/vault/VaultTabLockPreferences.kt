/*
 * Keeps the set of vault-locked tab IDs in a plain private SharedPreferences file and maps
 * alternate IDs to one canonical form through canonicalize. IDs are canonicalized both when
 * written and when read, so an alias and its canonical ID share one lock.
 */
package com.fendalin.captureapp.ui.vault

import android.content.Context
import android.util.Log

private const val TAG = "VaultTabLockPrefs"
private const val PREFS_NAME = "vault_tab_lock_prefs"
private const val KEY_LOCKED_TAB_IDS = "locked_tab_ids"

/**
 * Stores which tab IDs are protected by Vault access lock.
 */
object VaultTabLockPreferences {

    // Maps alternate tab IDs to their canonical IDs
    private val aliasToCanonical = mapOf(
        "cameraTab" to "phoneCameraTab",
        "featureXTab" to "themeTab",
        "featureYTab" to "voiceNoteTab",
        "webServerTab" to "webserverTab",
        "taskManagerTab" to "tasksTab",
        "fileManagerTab" to "fileExplorerTab",
        "filesTab" to "fileExplorerTab"
    )

    /**
     * An exact key match is tried first, then a case-insensitive one; otherwise the ID comes back
     * unchanged, and a blank ID is returned as given. Example: "FilesTab" misses the exact lookup,
     * matches "filesTab" ignoring case and becomes "fileExplorerTab".
     */
    fun canonicalize(tabId: String): String {
        if (tabId.isBlank()) return tabId
        return aliasToCanonical[tabId]
            ?: aliasToCanonical.entries.firstOrNull { it.key.equals(tabId, ignoreCase = true) }?.value
            ?: tabId
    }

    /**
     * Stored IDs are canonicalized again and blanks are dropped, so the returned set holds only
     * canonical IDs.
     */
    fun getLockedTabIds(context: Context): Set<String> {
        return try {
            context
                .getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .getStringSet(KEY_LOCKED_TAB_IDS, emptySet())
                ?.map { canonicalize(it) }
                ?.filter { it.isNotBlank() }
                ?.toSet()
                ?: emptySet()
        } catch (e: Exception) {
            Log.e(TAG, "getLockedTabIds: ${e.message}", e)
            emptySet()
        }
    }

    fun setLockedTabIds(context: Context, tabIds: Set<String>) {
        try {
            // Aliases collapse into one entry: {"filesTab", "fileManagerTab"} is stored as
            // {"fileExplorerTab"}.
            val normalized = tabIds
                .map { canonicalize(it) }
                .filter { it.isNotBlank() }
                .toSet()
            context
                .getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .edit()
                .putStringSet(KEY_LOCKED_TAB_IDS, normalized)
                .apply()
        } catch (e: Exception) {
            Log.e(TAG, "setLockedTabIds: ${e.message}", e)
        }
    }

    fun isTabLocked(context: Context, tabId: String): Boolean {
        // A blank ID returns false without reading preferences.
        if (tabId.isBlank()) return false
        val canonical = canonicalize(tabId)
        return getLockedTabIds(context).contains(canonical)
    }
}
