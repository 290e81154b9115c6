package com.fendalin.captureapp.webhook

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import java.util.UUID
import org.json.JSONArray
import org.json.JSONObject

/**
 * Persists and retrieves outbound webhook entries from SharedPreferences.
 *
 * Storage format: JSON array stored as a single string under key [KEY_ENTRIES].
 * Each element is a JSON object matching [WebhookEntry] fields.
 */
class WebhookRepository(context: Context) {

    companion object {
        private const val TAG = "WebhookRepository"
        private const val PREFS_NAME = "ftt_outbound_webhooks"
        private const val KEY_ENTRIES = "webhook_entries"
    }

    private val prefs: SharedPreferences =
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    // ── Read ──────────────────────────────────────────────────────────────

    /** Returns all entries (enabled and disabled), in stored order. */
    fun getAll(): List<WebhookEntry> = try {
        // A missing key means nothing has been saved yet and yields an empty list.
        val raw = prefs.getString(KEY_ENTRIES, null) ?: return emptyList()
        // If the string is not a JSON array, the outer catch returns an empty list and the next
        // write replaces the stored data; single bad elements are just skipped.
        val arr = JSONArray(raw)
        (0 until arr.length()).mapNotNull { i ->
            try { fromJson(arr.getJSONObject(i)) } catch (_: Exception) { null }
        }
    } catch (e: Exception) {
        Log.e(TAG, "getAll: ${e.message}", e)
        emptyList()
    }

    /** Returns only enabled entries. */
    fun getEnabled(): List<WebhookEntry> = getAll().filter { it.enabled }

    /** Returns enabled entries that should fire on [event]. */
    fun getForEvent(event: String): List<WebhookEntry> = getAll().filter { it.triggersFor(event) }

    // ── Write ─────────────────────────────────────────────────────────────

    /** Adds a new entry (assigning a UUID if its id is empty) and persists the list. */
    fun add(entry: WebhookEntry): WebhookEntry {
        val list = getAll().toMutableList()
        // Only an empty id is replaced; a given id is kept even if another entry already uses it.
        val newEntry = if (entry.id.isEmpty()) entry.copy(id = UUID.randomUUID().toString()) else entry
        list.add(newEntry)
        persist(list)
        return newEntry
    }

    /** Replaces the entry with the same [WebhookEntry.id], or appends if not found. */
    fun update(entry: WebhookEntry) {
        val list = getAll().toMutableList()
        val idx = list.indexOfFirst { it.id == entry.id }
        // An unknown id is appended, so this also works as an insert.
        if (idx >= 0) list[idx] = entry else list.add(entry)
        persist(list)
    }

    /** Removes the entry with the given [id]. */
    fun remove(id: String) {
        val list = getAll().filter { it.id != id }
        persist(list)
    }

    /** Sets the enabled state of an entry by [id]. */
    fun setEnabled(id: String, enabled: Boolean) {
        val list = getAll().toMutableList()
        val idx = list.indexOfFirst { it.id == id }
        if (idx >= 0) list[idx] = list[idx].copy(enabled = enabled)
        persist(list)
    }

    // ── Serialization ─────────────────────────────────────────────────────

    private fun persist(list: List<WebhookEntry>) {
        try {
            val arr = JSONArray()
            list.forEach { arr.put(toJson(it)) }
            // apply() updates the in-memory preferences at once and writes to disk in the
            // background, so an immediate getAll() sees the new list.
            prefs.edit().putString(KEY_ENTRIES, arr.toString()).apply()
        } catch (e: Exception) {
            Log.e(TAG, "persist: ${e.message}", e)
        }
    }

    private fun toJson(e: WebhookEntry): JSONObject = JSONObject().apply {
        put("id", e.id)
        put("name", e.name)
        put("url", e.url)
        put("template", e.template)
        put("enabled", e.enabled)
        put("trigger_events", e.triggerEvents)
    }

    /**
     * An element without an id gets a fresh random id on every read, so it cannot be found by id
     * until a write stores one.
     */
    private fun fromJson(o: JSONObject): WebhookEntry = WebhookEntry(
        id = o.optString("id", UUID.randomUUID().toString()),
        name = o.optString("name", "Unnamed"),
        url = o.optString("url", ""),
        template = o.optString("template", WebhookEntry.DEFAULT_TEMPLATE),
        enabled = o.optBoolean("enabled", true),
        triggerEvents = o.optString("trigger_events", "")
    )
}
