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

private const val TAG = "SiteChecklistRepository"

/**
 * Simple JSON file persistence per site.
 */
class SiteChecklistRepository(private val context: Context) {

    /**
     * Hyphens become underscores, so "a-b" and "a_b" share one file. For example, "site-1" maps to
     * site_checklist_site_1.json.
     */
    private fun fileFor(siteId: String): File =
        File(context.filesDir, "site_checklist_${siteId.replace("-", "_")}.json")

    /**
     * Reads and parses the site checklist for a site.
     * @param siteId ID of the site.
     * @return MutableList of checklist items.
     */
    fun loadForSite(siteId: String): MutableList<SiteChecklistItem> = readForSite(siteId) ?: mutableListOf()

    private fun readForSite(siteId: String): MutableList<SiteChecklistItem>? {
        return try {
            val f = fileFor(siteId)
            if (!f.exists()) return mutableListOf()
            val txt = f.readText(Charsets.UTF_8).trim()
            if (txt.isEmpty()) return mutableListOf()
            val arr = JSONArray(txt)
            val out = mutableListOf<SiteChecklistItem>()
            for (i in 0 until arr.length()) {
                // Non-object entries and entries with a blank id are skipped, and the next save
                // drops them from the file.
                val o = arr.optJSONObject(i) ?: continue
                val id = o.optString("id", "").trim()
                if (id.isEmpty()) continue
                // A missing label defaults to an empty string and category to "Setup". completedAt
                // is null when absent or empty.
                out.add(
                    SiteChecklistItem(
                        id = id,
                        label = o.optString("label", ""),
                        category = o.optString("category", "Setup"),
                        required = o.optBoolean("required", false),
                        checked = o.optBoolean("checked", false),
                        completedAt = if (o.has("completedAt")) o.optString("completedAt").takeIf { it.isNotEmpty() } else null
                    )
                )
            }
            out
        } catch (e: Exception) {
            // Any read or parse failure yields null. loadForSite turns that into an empty list, so
            // its callers cannot tell a broken file from an empty checklist.
            Log.e(TAG, "loadForSite $siteId: ${e.message}", e)
            null
        }
    }

    /**
     * Writes the site checklist for a site to JSON.
     * @param siteId ID of the site.
     * @param items List of SiteChecklistItem to write.
     */
    fun saveForSite(siteId: String, items: List<SiteChecklistItem>) {
        try {
            val arr = JSONArray()
            items.forEach { it ->
                arr.put(JSONObject().apply {
                    put("id", it.id)
                    put("label", it.label)
                    put("category", it.category)
                    put("required", it.required)
                    put("checked", it.checked)
                    // A null completedAt is left out rather than written, and loading treats the
                    // missing key as null.
                    it.completedAt?.let { t -> put("completedAt", t) }
                })
            }
            // This replaces the whole file. A write failure is only logged and never reported to
            // the caller.
            fileFor(siteId).writeText(arr.toString(), Charsets.UTF_8)
        } catch (e: Exception) {
            Log.e(TAG, "saveForSite $siteId: ${e.message}", e)
        }
    }

    /**
     * Append a new item with a fresh UUID.
     * @param siteId ID of the site.
     * @param label Label for the new item.
     * @param category Category for the new item.
     * @param required Whether the new item is required.
     * @return The newly added SiteChecklistItem.
     */
    fun addItem(siteId: String,label: String,category: String = "Setup", required: Boolean = false): SiteChecklistItem {
        val item = SiteChecklistItem(
            id = UUID.randomUUID().toString().replace("-", ""),
            label = label.trim(),
            category = category,
            required = required
        )
        // Every change reloads the full file, edits it and writes it all back.
        val list = readForSite(siteId) ?: return item
        list.add(item)
        saveForSite(siteId, list)
        return item
    }

    /**
     * Sets the checked state for a specific item. Updates completedAt accordingly.
     * @param siteId ID of the site.
     * @param itemId ID of the item to update.
     * @param checked New checked state.
     */
    fun setChecked(siteId: String,itemId: String,checked: Boolean) {
        val list = loadForSite(siteId)
        val idx = list.indexOfFirst { it.id == itemId }
        if (idx >= 0) {
            list[idx].checked = checked
            list[idx].completedAt = if (checked) {
                // Device-local time to the minute. Locale.US keeps the digits ASCII.
                SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(Date())
            } else null
            saveForSite(siteId, list)
        }
    }

    /**
     * Update label/category/required for a specific item.
     * @param siteId ID of the site.
     * @param itemId ID of the item to update.
     * @param label New label for the item.
     * @param category New category for the item.
     * @param required Whether the item is required.
     */
    fun updateItem(siteId: String,itemId: String,label: String? = null,category: String? = null,required: Boolean? = null) {
        val list = loadForSite(siteId)
        val idx = list.indexOfFirst { it.id == itemId }
        if (idx >= 0) {
            val cur = list[idx]
            // Null arguments leave that field unchanged. Only the label is trimmed.
            label?.let { cur.label = it.trim() }
            category?.let { cur.category = it }
            required?.let { cur.required = it }
            saveForSite(siteId, list)
        }
    }

    /**
     * Deletes a specific checklist item for a site.
     * @param siteId ID of the site.
     * @param itemId ID of the item to remove.
     */
    fun deleteItem(siteId: String,itemId: String) {
        // An unknown itemId still rewrites the file with unchanged contents.
        val list = (readForSite(siteId) ?: return).filter { it.id != itemId }
        saveForSite(siteId, list)
    }


}
