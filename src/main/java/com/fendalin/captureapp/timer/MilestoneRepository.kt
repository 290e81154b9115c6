/*
 * Stores the Site Timer's named stopwatch milestones in one JSON file in app storage, with no
 * cache. Each change re-reads the whole list with getAll, edits it in memory and rewrites the file
 * through persist. Entries are matched by id. Loading sorts by offset, so callers always see the
 * earliest milestone first, whatever order the file holds. Read and write errors are logged and
 * become an empty list or false.
 */
package com.fendalin.captureapp.timer

import android.content.Context
import android.util.Log
import com.fendalin.captureapp.console.AppLogger
import java.io.File
import java.util.UUID
import org.json.JSONArray
import org.json.JSONObject

private const val MILESTONES_FILE = "site_timer_milestones.json"
private const val MILESTONES_TAG = "MilestoneRepository"

/** Named stopwatch milestones, stored as a JSON array in files/site_timer_milestones.json. */
class MilestoneRepository(private val context: Context) {

    /**
     * Resolved on each access in the app's private files directory; the file is absent until the
     * first persist.
     */
    private val file: File
        get() = File(context.filesDir, MILESTONES_FILE)

    /** Every milestone, earliest offset first; fired is always false on load. */
    fun getAll(): List<MilestoneEntry> {
        return try {
            if (!file.exists()) return emptyList()
            // A blank file counts as an empty array, and malformed JSON is caught below, giving an
            // empty list.
            val arr = JSONArray(file.readText(Charsets.UTF_8).ifBlank { "[]" })
            (0 until arr.length()).mapNotNull { i ->
                val o = arr.optJSONObject(i) ?: return@mapNotNull null
                val id = o.optString("id", "").trim()
                // Only a missing or blank id drops an entry.
                if (id.isEmpty()) return@mapNotNull null
                // The other fields fall back: a missing name becomes "Milestone", a negative
                // offset such as -500 becomes 0, and an empty ringtoneUri becomes null. sortedBy
                // is stable, so two milestones at the same offset keep their file order.
                MilestoneEntry(
                    id = id,
                    name = o.optString("name", "Milestone"),
                    offsetMs = o.optLong("offsetMs", 0L).coerceAtLeast(0L),
                    ringtoneUri = o.optString("ringtoneUri", "").takeIf { it.isNotBlank() }
                )
            }.sortedBy { it.offsetMs }
        } catch (e: Exception) {
            Log.e(MILESTONES_TAG, "getAll failed", e)
            AppLogger.error("SiteTimer", "Milestones load failed: ${e.message}")
            emptyList()
        }
    }

    /**
     * A blank name becomes "Milestone" and a negative offset becomes 0. The returned entry carries
     * the generated 32-character id that update and remove need.
     */
    fun add(name: String, offsetMs: Long, ringtoneUri: String? = null): MilestoneEntry {
        val entry = MilestoneEntry(
            id = UUID.randomUUID().toString().replace("-", ""),
            name = name.trim().ifEmpty { "Milestone" },
            offsetMs = offsetMs.coerceAtLeast(0L),
            ringtoneUri = ringtoneUri
        )
        // The new entry is written after the sorted list, and the next getAll puts it into offset
        // order.
        persist(getAll() + entry)
        return entry
    }

    /** Replaces the stored milestone with the same id; returns false when there is none. */
    fun update(entry: MilestoneEntry): Boolean {
        // The replacement is stored as given, in the old entry's slot. Its fired flag is not
        // written, because persist never stores it.
        val list = getAll().toMutableList()
        val idx = list.indexOfFirst { it.id == entry.id }
        if (idx < 0) return false
        list[idx] = entry
        return persist(list)
    }

    /**
     * Returns false without writing when no milestone has the id; otherwise it returns the result
     * of the write.
     */
    fun remove(id: String): Boolean {
        val list = getAll()
        val kept = list.filter { it.id != id }
        if (kept.size == list.size) return false
        return persist(kept)
    }

    private fun persist(list: List<MilestoneEntry>): Boolean {
        return try {
            val arr = JSONArray()
            list.forEach { m ->
                arr.put(JSONObject().apply {
                    put("id", m.id)
                    put("name", m.name)
                    put("offsetMs", m.offsetMs)
                    // The key is written only when a ringtone is set, and getAll reads a missing
                    // key back as null.
                    m.ringtoneUri?.let { put("ringtoneUri", it) }
                })
            }
            file.writeText(arr.toString(), Charsets.UTF_8)
            true
        } catch (e: Exception) {
            Log.e(MILESTONES_TAG, "persist failed", e)
            AppLogger.error("SiteTimer", "Milestones save failed: ${e.message}")
            false
        }
    }
}
