/*
 * Keeps a list of pending ids as a JSON array of strings in a file in the app's private files
 * directory. Each change reads the whole list, edits it in memory and rewrites the file through
 * persist. Errors are logged and swallowed, so a missing, empty or unreadable file reads as an
 * empty list.
 */
package com.fendalin.captureapp.tasks

import android.content.Context
import android.util.Log
import java.io.File
import org.json.JSONArray

private const val TAG = "PendingTaskSyncRepository"

private const val FILENAME = "pending_task_sync.json"

open class PendingTaskSyncRepository(private val context: Context, private val fileName: String = FILENAME) {

    private fun getFile(): File = File(context.filesDir, fileName)

    /**
     * Entries are trimmed and blank ones dropped, but duplicates in the file are kept.
     */
    fun getPendingIds(): List<String> {
        return try {
            val file = getFile()
            if (!file.exists()) return emptyList()
            val content = file.readText().trim()
            if (content.isEmpty()) return emptyList()
            // Malformed JSON throws here, and the catch returns an empty list.
            val arr = JSONArray(content)
            (0 until arr.length()).mapNotNull { i ->
                val id = arr.optString(i, "")
                id.trim().takeIf { it.isNotEmpty() }
            }
        } catch (e: Exception) {
            Log.e(TAG, "getPendingIds failed", e)
            emptyList()
        }
    }

    fun addPending(id: String) {
        if (id.isBlank()) return
        // The set drops duplicates while keeping order, so adding an existing id changes nothing.
        val ids = getPendingIds().toMutableSet()
        ids.add(id.trim())
        persist(ids.toList())
    }

    fun removePending(id: String) {
        // Removes every entry equal to the trimmed id.
        val ids = getPendingIds().filter { it != id.trim() }
        persist(ids)
    }

    fun clear() {
        persist(emptyList())
    }

    private fun persist(ids: List<String>) {
        try {
            val arr = JSONArray()
            ids.forEach { arr.put(it) }
            getFile().writeText(arr.toString())
        } catch (e: Exception) {
            Log.e(TAG, "persist failed", e)
        }
    }
}
