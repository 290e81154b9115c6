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

/**
 * One file holds every visit checklist, unlike the per-site files.
 */
private const val FILENAME = "visit_checklist.json"

private const val TAG = "VisitChecklistRepository"

/**
 * Persists the visit checklist as JSON in app internal storage.
 */
class VisitChecklistRepository(private val context: Context) {

    private val file: File
        get() = File(context.filesDir, FILENAME)

    private var loadFailed = false

    /**
     * Loads the visit checklist items from the JSON file.
     * @return MutableList of ChecklistItem.
     */
    fun load(): MutableList<ChecklistItem> {
        loadFailed = false
        return try {
            if (!file.exists()) return mutableListOf()
            val txt = file.readText(Charsets.UTF_8).trim()
            if (txt.isEmpty()) return mutableListOf()
            val arr = JSONArray(txt)
            val out = mutableListOf<ChecklistItem>()
            for (i in 0 until arr.length()) {
                // Non-object entries and entries with a blank id are dropped, and the next save
                // removes them from the file.
                val o = arr.optJSONObject(i) ?: continue
                val id = o.optString("id", "").trim()
                if (id.isEmpty()) continue
                // Labels are trimmed on load as well as on write.
                out.add(
                    ChecklistItem(
                        id = id,
                        label = o.optString("label", "").trim(),
                        checked = o.optBoolean("checked", false),
                        completedAt = if (o.has("completedAt")) o.optString("completedAt")
                            .takeIf { it.isNotEmpty() } else null
                    )
                )
            }
            out
        } catch (e: Exception) {
            // Read and parse failures return an empty list, which looks the same as having no
            // checklist.
            Log.e(TAG, "load failed", e)
            loadFailed = true
            mutableListOf()
        }
    }

    /**
     * Saves the visit checklist items to the JSON file.
     * @param items List of ChecklistItem to save.
     */
    fun save(items: List<ChecklistItem>) {
        try {
            val arr = JSONArray()
            items.forEach {
                arr.put(JSONObject().apply {
                    put("id", it.id)
                    put("label", it.label)
                    put("checked", it.checked)
                    // A null completedAt is left out, and load reads the missing key back as null.
                    it.completedAt?.let { t -> put("completedAt", t) }
                })
            }
            // Overwrites the whole file. Failures are only logged.
            file.writeText(arr.toString(), Charsets.UTF_8)
        } catch (e: Exception) {
            Log.e(TAG, "save failed", e)
        }
    }

    /**
     * Appends a new item with a brand-new UUID.
     * @param label Label for the new checklist item.
     * @return The newly added ChecklistItem.
     */
    fun addItem(label: String): ChecklistItem {
        // The id is the UUID's 32 hex digits without hyphens.
        val item = ChecklistItem(
            id = UUID.randomUUID().toString().replace("-", ""),
            label = label.trim()
        )
        val list = load()
        if (loadFailed) return item
        list.add(item)
        save(list)
        return item
    }

    /**
     * Updates the checked state of a checklist item.
     * @param id ID of the checklist item to update.
     * @param checked New checked state.
     */
    fun setChecked(id: String,checked: Boolean) {
        // Reloads, changes and rewrites the full list. An unknown id saves nothing.
        val list = load()
        val idx = list.indexOfFirst { it.id == id }
        if (idx >= 0) {
            list[idx].checked = checked
            list[idx].completedAt = if (checked)
                // Minute precision in device-local time. Locale.US keeps the digits ASCII.
                SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(Date())
            else null
            save(list)
        }
    }

    /**
     * Updates the label of a checklist item.
     * @param id ID of the checklist item to update.
     * @param newLabel New label for the item.
     */
    fun updateLabel(id: String,newLabel: String) {
        val list = load()
        val idx = list.indexOfFirst { it.id == id }
        if (idx >= 0) {
            list[idx].label = newLabel.trim()
            save(list)
        }
    }

    /**
     * Deletes a checklist item from the JSON file.
     * @param id ID of the checklist item to delete.
     */
    fun delete(id: String) {
        // An unknown id still rewrites the file unchanged.
        val list = load().filter { it.id != id }
        if (loadFailed) return
        save(list)
    }

    /**
     * Clears all checklist items from the JSON file.
     */
    fun clearAll() = save(emptyList())

}
