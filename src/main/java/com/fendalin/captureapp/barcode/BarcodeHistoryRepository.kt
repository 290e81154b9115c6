package com.fendalin.captureapp.barcode

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import com.fendalin.captureapp.console.AppLogger
import org.json.JSONArray
import org.json.JSONObject
import java.util.UUID

private const val TAG = "BarcodeHistoryRepo"
private const val PREFS_NAME = "barcode_history"
private const val KEY_ENTRIES = "entries"

/**
 * One scanned barcode kept in the history.
 */
data class BarcodeHistoryEntry(
    val id: String,
    val timestampMillis: Long,
    val info: BarcodeInfo
)

/**
 * Scan history of the Barcode tab, newest first, stored as a JSON array in SharedPreferences.
 */
class BarcodeHistoryRepository(context: Context) {

    /**
     * The application context is used, so the repository never holds on to an Activity.
     */
    private val prefs: SharedPreferences =
        context.applicationContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    fun getAll(): List<BarcodeHistoryEntry> {
        val raw = prefs.getString(KEY_ENTRIES, null) ?: return emptyList()
        return try {
            val arr = JSONArray(raw)
            (0 until arr.length()).mapNotNull { i ->
                val o = arr.optJSONObject(i) ?: return@mapNotNull null
                // Entries without an id or barcode are dropped.
                val id = o.optString("id", "").ifEmpty { return@mapNotNull null }
                val infoObj = o.optJSONObject("info") ?: return@mapNotNull null
                BarcodeHistoryEntry(id, o.optLong("timestampMillis", 0L), BarcodeInfo.fromJson(infoObj))
            }.sortedByDescending { it.timestampMillis }
        } catch (e: Exception) {
            Log.e(TAG, "getAll failed", e)
            AppLogger.error("BarcodeHistory", "getAll failed: ${e.message}")
            emptyList()
        }
    }

    /**
     * Stores a scan as the newest entry and returns it, or null when it could not be written.
     */
    fun add(info: BarcodeInfo): BarcodeHistoryEntry? {
        return try {
            val entry = BarcodeHistoryEntry(UUID.randomUUID().toString(), System.currentTimeMillis(), info)
            // A stored list that cannot be read is not overwritten.
            prefs.getString(KEY_ENTRIES, null)?.let { JSONArray(it) }
            val current = getAll().toMutableList()
            current.add(0, entry)
            if (save(current)) entry else null
        } catch (e: Exception) {
            Log.e(TAG, "add failed", e)
            AppLogger.error("BarcodeHistory", "add failed: ${e.message}")
            null
        }
    }

    /**
     * Removes the entry with this id; false when there was none.
     */
    fun remove(id: String): Boolean {
        return try {
            val current = getAll().toMutableList()
            val removed = current.removeAll { it.id == id }
            if (removed) save(current)
            removed
        } catch (e: Exception) {
            Log.e(TAG, "remove failed", e)
            AppLogger.error("BarcodeHistory", "remove failed: ${e.message}")
            false
        }
    }

    fun clear(): Boolean {
        return try {
            prefs.edit().remove(KEY_ENTRIES).commit()
        } catch (e: Exception) {
            Log.e(TAG, "clear failed", e)
            AppLogger.error("BarcodeHistory", "clear failed: ${e.message}")
            false
        }
    }

    private fun save(entries: List<BarcodeHistoryEntry>): Boolean {
        val arr = JSONArray()
        entries.forEach { e ->
            arr.put(JSONObject().apply {
                put("id", e.id)
                put("timestampMillis", e.timestampMillis)
                put("info", e.info.toJson())
            })
        }
        // commit() so that a refresh right after a change reads the new list.
        return prefs.edit().putString(KEY_ENTRIES, arr.toString()).commit()
    }
}
