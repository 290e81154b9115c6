package com.fendalin.captureapp.documents

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import org.json.JSONArray

/**
 * Changing these strings orphans values already stored under them.
 */
private const val PREFS_NAME = "documents_prefs"
private const val KEY_TREE_URIS = "documents_tree_uris"
private const val KEY_TREE_URI = "documents_tree_uri"
private const val TAG = "DocumentsPreferences"

/**
 * The document tree URIs (SAF folders) picked in the Documents tab, kept in order of adding as a
 * JSON array under KEY_TREE_URIS. A URI saved by older builds under the single KEY_TREE_URI is
 * still listed, first, until it is removed.
 */
class DocumentsPreferences(context: Context) {

    private val prefs: SharedPreferences =
        context.applicationContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    /** Every saved tree URI, without blanks or duplicates. */
    fun getAllTreeUris(): List<String> {
        val result = mutableListOf<String>()
        prefs.getString(KEY_TREE_URI, null)?.trim()?.takeIf { it.isNotEmpty() }?.let { result.add(it) }
        val raw = prefs.getString(KEY_TREE_URIS, null) ?: return result
        try {
            val arr = JSONArray(raw)
            for (i in 0 until arr.length()) {
                val uri = arr.optString(i, "").trim()
                if (uri.isNotEmpty() && uri !in result) result.add(uri)
            }
        } catch (e: Exception) {
            // An unreadable list counts as empty; the legacy single URI is still returned.
            Log.w(TAG, "getAllTreeUris: ${e.message}")
        }
        return result
    }

    /** Adds a tree URI at the end; a blank or already saved URI changes nothing. */
    fun addTreeUri(uri: String) {
        val value = uri.trim()
        if (value.isEmpty()) return
        val current = getAllTreeUris()
        if (value in current) return
        save(current + value)
    }

    /** Removes a tree URI, the legacy single entry included. */
    fun removeTreeUri(uri: String) {
        val value = uri.trim()
        save(getAllTreeUris().filter { it != value })
    }

    private fun save(uris: List<String>) {
        // The legacy key is folded into the list on every write, so it is read only once.
        prefs.edit()
            .putString(KEY_TREE_URIS, JSONArray(uris).toString())
            .remove(KEY_TREE_URI)
            .apply()
    }
}
