/*
 * Keeps each site's tasks as one JSON array in its own app-private file. Each change reads the
 * whole file, edits the list in memory and writes it all back through persist. loadOrNull
 * separates a missing or blank file, which gives an empty list, from an unreadable one, which
 * gives null. The changing methods stop when they get null, so a file that cannot be parsed is
 * never overwritten.
 */
package com.fendalin.captureapp.checklist

import android.content.Context
import android.util.Log

import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.UUID

import org.json.JSONArray
import org.json.JSONObject

private const val TAG = "VisitTaskRepository"

/**
 * Stores visit-scoped field tasks in app-private files:
 * `visit_tasks_{siteId}.json`.
 */
class VisitTaskRepository(private val context: Context) {

    /**
     * Callers of this method cannot tell a broken file from a site with no tasks, since both give
     * an empty list.
     */
    fun loadForSite(siteId: String): List<VisitTaskEntry> = loadOrNull(siteId) ?: emptyList()

    // Returns null when the file exists but cannot be read or parsed.
    private fun loadOrNull(siteId: String): List<VisitTaskEntry>? {
        return try {
            val file = fileFor(siteId)
            if (!file.exists()) return emptyList()
            val raw = file.readText(Charsets.UTF_8).trim()
            if (raw.isEmpty()) return emptyList()

            val arr = JSONArray(raw)
            buildList {
                for (i in 0 until arr.length()) {
                    // Array elements that are not objects, and objects whose id is blank, are
                    // skipped without notice. Missing fields take the same defaults as the data
                    // class.
                    val obj = arr.optJSONObject(i) ?: continue
                    val id = obj.optString("id", "").trim()
                    if (id.isEmpty()) continue
                    add(
                        VisitTaskEntry(
                            id = id,
                            description = obj.optString("description", ""),
                            priority = obj.optString("priority", "Medium"),
                            dueTime = obj.optString("dueTime", ""),
                            done = obj.optBoolean("done", false),
                            createdAt = obj.optString("createdAt", "")
                        )
                    )
                }
            }
        } catch (e: Exception) {
            Log.e(TAG, "loadForSite $siteId: ${e.message}", e)
            null
        }
    }

    fun add(
        siteId: String,
        description: String,
        priority: String,
        dueTime: String
    ): VisitTaskEntry {
        // The id is a random UUID with its dashes removed, giving 32 hex characters. createdAt
        // uses the device's default time zone. Description and due time are trimmed, but priority
        // is stored as given.
        val entry = VisitTaskEntry(
            id = UUID.randomUUID().toString().replace("-", ""),
            description = description.trim(),
            priority = priority,
            dueTime = dueTime.trim(),
            createdAt = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(Date())
        )
        // Read-modify-write of the whole file. A file that fails to load is left untouched and
        // this entry is not saved.
        val list = loadOrNull(siteId)?.toMutableList() ?: return entry
        // New entries go at the end, so the file keeps tasks in the order they were added.
        list.add(entry)
        persist(siteId, list)
        return entry
    }

    fun setDone(siteId: String, taskId: String, done: Boolean) {
        // Every entry with a matching id is changed. If the id is unknown, the unchanged list is
        // still written back.
        val updated = (loadOrNull(siteId) ?: return).map { entry ->
            if (entry.id == taskId) entry.copy(done = done) else entry
        }
        persist(siteId, updated)
    }

    fun delete(siteId: String, taskId: String) {
        // All entries sharing the id are removed.
        val remaining = (loadOrNull(siteId) ?: return).filter { it.id != taskId }
        persist(siteId, remaining)
    }

    private fun persist(siteId: String, entries: List<VisitTaskEntry>) {
        try {
            val arr = JSONArray()
            entries.forEach { entry ->
                arr.put(
                    JSONObject().apply {
                        put("id", entry.id)
                        put("description", entry.description)
                        put("priority", entry.priority)
                        put("dueTime", entry.dueTime)
                        put("done", entry.done)
                        put("createdAt", entry.createdAt)
                    }
                )
            }
            val file = fileFor(siteId)
            // The file's contents are replaced. A failed write is only logged, so add still
            // returns its entry even though it was not saved.
            file.writeText(arr.toString(), Charsets.UTF_8)
        } catch (e: Exception) {
            Log.e(TAG, "persist $siteId: ${e.message}", e)
        }
    }

    private fun fileFor(siteId: String): File {
        // Only dashes are replaced: "site-12" becomes visit_tasks_site_12.json.
        val safeSiteId = siteId.replace("-", "_")
        return File(context.filesDir, "visit_tasks_$safeSiteId.json")
    }
}
