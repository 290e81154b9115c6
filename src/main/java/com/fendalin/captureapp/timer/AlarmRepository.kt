/*
 * Keeps the Site Timer's quick alarm presets in one JSON file in app storage, with no cache. Every
 * change reads the whole list through getAll, edits it in memory and writes it back whole through
 * persist. Read and write errors are logged and turned into an empty list, null or false instead
 * of being thrown.
 */
package com.fendalin.captureapp.timer

import android.content.Context
import android.util.Log
import com.fendalin.captureapp.console.AppLogger
import java.io.File
import java.util.UUID
import org.json.JSONArray
import org.json.JSONObject

private const val PRESETS_FILE = "site_timer_alarm_presets.json"
private const val PRESETS_TAG = "AlarmRepository"

/** Quick alarm presets of the Site Timer, stored as a JSON array in files/site_timer_alarm_presets.json. */
class AlarmRepository(private val context: Context) {

    /**
     * Built on each access from the app's private files directory; the file exists only after the
     * first successful persist.
     */
    private val file: File
        get() = File(context.filesDir, PRESETS_FILE)

    /** Presets in the order they were added. Entries without an id or with no time are dropped. */
    fun getAll(): List<AlarmEntry> {
        return try {
            if (!file.exists()) return emptyList()
            // A blank file parses as an empty array, while malformed JSON throws and is caught
            // below, giving an empty list.
            val arr = JSONArray(file.readText(Charsets.UTF_8).ifBlank { "[]" })
            (0 until arr.length()).mapNotNull { i ->
                val o = arr.optJSONObject(i) ?: return@mapNotNull null
                val id = o.optString("id", "").trim()
                val seconds = o.optInt("seconds", 0)
                // For example {"id":"a1","seconds":0} is dropped, and so is an id of only spaces;
                // a missing label becomes an empty string.
                if (id.isEmpty() || seconds <= 0) return@mapNotNull null
                AlarmEntry(id = id, label = o.optString("label", ""), seconds = seconds)
            }
        } catch (e: Exception) {
            Log.e(PRESETS_TAG, "getAll failed", e)
            AppLogger.error("SiteTimer", "Alarm presets load failed: ${e.message}")
            emptyList()
        }
    }

    /** Appends a preset; [seconds] must be above zero, else nothing is stored and null returned. */
    fun add(label: String, seconds: Int): AlarmEntry? {
        if (seconds <= 0) return null
        // The id is a random UUID with its dashes removed, so it is 32 hex characters.
        val entry = AlarmEntry(UUID.randomUUID().toString().replace("-", ""), label.trim(), seconds)
        // The entry is returned only when the whole rewritten list was saved; null tells the
        // caller the preset was not kept.
        return if (persist(getAll() + entry)) entry else null
    }

    /**
     * Returns false without writing when no preset has the id; otherwise it returns the result of
     * the write.
     */
    fun remove(id: String): Boolean {
        val list = getAll()
        val kept = list.filter { it.id != id }
        if (kept.size == list.size) return false
        return persist(kept)
    }

    /**
     * Overwrites the whole file with the list and returns false instead of throwing on a JSON or
     * I/O error.
     */
    private fun persist(list: List<AlarmEntry>): Boolean {
        return try {
            val arr = JSONArray()
            list.forEach { a ->
                arr.put(JSONObject().apply {
                    put("id", a.id)
                    put("label", a.label)
                    put("seconds", a.seconds)
                })
            }
            file.writeText(arr.toString(), Charsets.UTF_8)
            true
        } catch (e: Exception) {
            Log.e(PRESETS_TAG, "persist failed", e)
            AppLogger.error("SiteTimer", "Alarm presets save failed: ${e.message}")
            false
        }
    }
}
