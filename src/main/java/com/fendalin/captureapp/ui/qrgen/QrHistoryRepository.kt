/*
 * Keeps the most recent generated QR entries as a JSON array in private SharedPreferences, newest
 * first. save reads the stored list through load, moves a repeated entry to the front with a new
 * timestamp, trims the list and writes it back; clear removes the key.
 */
package com.fendalin.captureapp.ui.qrgen

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import org.json.JSONArray
import org.json.JSONObject

class QrHistoryRepository(context: Context) {

    companion object {
        private const val TAG = "QrHistoryRepository"
        private const val PREFS_NAME = "qr_gen_prefs"
        private const val KEY_HISTORY = "history"
        /**
         * Each save keeps only this many entries and drops the oldest ones past the limit.
         */
        private const val MAX_HISTORY = 10
    }

    private val prefs: SharedPreferences =
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    data class QrHistoryItem(
        val type: String,
        val content: String,
        val timestampMs: Long,
    )

    fun save(type: String, content: String) {
        try {
            val history = load().toMutableList()
            // Removing an entry with equal type and content first means saving the same code again
            // moves it to the top instead of listing it twice.
            history.removeAll { it.type == type && it.content == content }
            history.add(0, QrHistoryItem(type, content, System.currentTimeMillis()))
            // With ten entries stored, adding one at index 0 makes eleven, and take keeps the new
            // one while dropping the oldest.
            val trimmed = history.take(MAX_HISTORY)
            val arr = JSONArray()
            trimmed.forEach { item ->
                arr.put(JSONObject().apply {
                    put("type", item.type)
                    put("content", item.content)
                    put("timestampMs", item.timestampMs)
                })
            }
            prefs.edit().putString(KEY_HISTORY, arr.toString()).apply()
        } catch (e: Exception) {
            Log.e(TAG, "save: ${e.message}", e)
        }
    }

    fun load(): List<QrHistoryItem> {
        return try {
            // A missing key reads as "[]", so the first load returns an empty list.
            val arr = JSONArray(prefs.getString(KEY_HISTORY, "[]") ?: "[]")
            (0 until arr.length()).map { i ->
                val obj = arr.getJSONObject(i)
                QrHistoryItem(
                    type = obj.optString("type", "Text"),
                    content = obj.optString("content", ""),
                    timestampMs = obj.optLong("timestampMs", 0L),
                )
            }
        } catch (e: Exception) {
            // If the stored JSON can't be parsed, load returns an empty list, and the next save
            // then overwrites the history with only the new entry.
            Log.e(TAG, "load: ${e.message}", e); emptyList()
        }
    }

    fun clear() {
        prefs.edit().remove(KEY_HISTORY).apply()
    }
}
