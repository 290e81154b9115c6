/*
 * Keeps every history entry as one JSON array string under a single SharedPreferences key, and
 * each operation reads the whole array, changes it and writes it back with apply(). getAll parses
 * the array and sorts it newest first, and getReceived, getSent, clearReceived and clearSent all
 * build on that parsed list. addEntry enforces a size cap by dropping the entry with the smallest
 * timestampMs. toJson and fromJson convert between entries and JSON objects, and isExpanded is
 * left out, so entries read back start collapsed.
 */
package com.fendalin.captureapp.ui.webhook

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import org.json.JSONArray
import org.json.JSONObject

/**
 * Persists the unified Webhook history (both received and sent entries)
 * as a JSON array in SharedPreferences.
 */
class WebhookHistoryRepository(context: Context) {

    private val TAG       = "WebhookHistoryRepo"
    /**
     * When the stored array already holds this many elements or more, addEntry drops one oldest
     * element before appending.
     */
    private val MAX_ENTRIES = 500

    private val prefs: SharedPreferences = context.getSharedPreferences("ftt_webhook_history", Context.MODE_PRIVATE)
    private val KEY_HISTORY = "webhook_history_v2"

    // ── Read ──────────────────────────────────────────────────────────────────

    fun getAll(): List<WebhookHistoryEntry> {
        return try {
            val raw = prefs.getString(KEY_HISTORY, null) ?: return emptyList()
            // A single malformed element is skipped by the inner catch, while an unparsable whole
            // string reaches the outer catch and yields an empty list. Storage keeps append order,
            // so the descending sort is what puts the newest entry first.
            val arr = JSONArray(raw)
            (0 until arr.length()).mapNotNull { i ->
                try { fromJson(arr.getJSONObject(i)) } catch (e: Exception) { null }
            }.sortedByDescending { it.timestampMs }
        } catch (e: Exception) {
            Log.e(TAG, "getAll: ${e.message}", e)
            emptyList()
        }
    }

    /** Returns only entries where direction == "received" */
    fun getReceived(): List<WebhookHistoryEntry> =
        getAll().filter { it.isReceived }

    /** Returns only entries where direction == "sent" */
    fun getSent(): List<WebhookHistoryEntry> =
        getAll().filter { it.isSent }

    // ── Write ─────────────────────────────────────────────────────────────────

    fun addEntry(entry: WebhookHistoryEntry) {
        try {
            val raw = prefs.getString(KEY_HISTORY, null)
            val arr = if (raw != null) JSONArray(raw) else JSONArray()
            // Trim oldest if at cap
            if (arr.length() >= MAX_ENTRIES) {
                var oldestIdx = 0; var oldestTs = Long.MAX_VALUE
                for (i in 0 until arr.length()) {
                    // An element without timestampMs reads as Long.MAX_VALUE, so it is not picked
                    // while any timed element exists. If none has a time, index 0 stays chosen.
                    // Example: timestamps [30, 10, 20] give oldestIdx 1.
                    val ts = arr.getJSONObject(i).optLong("timestampMs", Long.MAX_VALUE)
                    if (ts < oldestTs) { oldestTs = ts; oldestIdx = i }
                }
                // rebuild without oldest
                val rebuilt = JSONArray()
                for (i in 0 until arr.length()) if (i != oldestIdx) rebuilt.put(arr.getJSONObject(i))
                prefs.edit().putString(KEY_HISTORY, rebuilt.toString()).apply()
                // Reads back the trimmed array just written. apply() updates the in-memory
                // preferences at once, so this sees the rebuilt array.
                val arr2 = JSONArray(prefs.getString(KEY_HISTORY, null) ?: "[]")
                arr2.put(toJson(entry))
                prefs.edit().putString(KEY_HISTORY, arr2.toString()).apply()
                return
            }
            // Below the cap the new entry is simply appended at the end.
            arr.put(toJson(entry))
            prefs.edit().putString(KEY_HISTORY, arr.toString()).apply()
        } catch (e: Exception) {
            Log.e(TAG, "addEntry: ${e.message}", e)
        }
    }

    // ── Delete ────────────────────────────────────────────────────────────────

    fun deleteById(id: String) {
        try {
            val raw = prefs.getString(KEY_HISTORY, null) ?: return
            val arr = JSONArray(raw)
            val rebuilt = JSONArray()
            for (i in 0 until arr.length()) {
                val obj = arr.getJSONObject(i)
                // Every element with a matching id is removed, so duplicates all go. If nothing
                // matches, the same array is written back.
                if (obj.optString("id") != id) rebuilt.put(obj)
            }
            prefs.edit().putString(KEY_HISTORY, rebuilt.toString()).apply()
        } catch (e: Exception) { Log.e(TAG, "deleteById: ${e.message}", e) }
    }

    fun deleteMultiple(ids: Set<String>) {
        try {
            val raw = prefs.getString(KEY_HISTORY, null) ?: return
            val arr = JSONArray(raw)
            val rebuilt = JSONArray()
            for (i in 0 until arr.length()) {
                val obj = arr.getJSONObject(i)
                if (obj.optString("id") !in ids) rebuilt.put(obj)
            }
            prefs.edit().putString(KEY_HISTORY, rebuilt.toString()).apply()
        } catch (e: Exception) { Log.e(TAG, "deleteMultiple: ${e.message}", e) }
    }

    fun clearAll() {
        try { prefs.edit().remove(KEY_HISTORY).apply() }
        catch (e: Exception) { Log.e(TAG, "clearAll: ${e.message}", e) }
    }

    fun clearReceived() {
        try {
            // Round-trips through getAll, so the kept entries are rewritten newest first and
            // unparsable elements are dropped. An entry whose direction is neither value is
            // removed here and in clearSent.
            val kept = getAll().filter { it.isSent }
            val arr  = JSONArray()
            kept.forEach { arr.put(toJson(it)) }
            prefs.edit().putString(KEY_HISTORY, arr.toString()).apply()
        } catch (e: Exception) { Log.e(TAG, "clearReceived: ${e.message}", e) }
    }

    fun clearSent() {
        try {
            // Mirrors clearReceived and keeps only "received" entries.
            val kept = getAll().filter { it.isReceived }
            val arr  = JSONArray()
            kept.forEach { arr.put(toJson(it)) }
            prefs.edit().putString(KEY_HISTORY, arr.toString()).apply()
        } catch (e: Exception) { Log.e(TAG, "clearSent: ${e.message}", e) }
    }

    /** Returns total entry count */
    fun getCount(): Int {
        return try {
            val raw = prefs.getString(KEY_HISTORY, null) ?: return 0
            // Counts raw array elements, including ones fromJson would reject, so the result can
            // exceed getAll().size.
            JSONArray(raw).length()
        } catch (e: Exception) { 0 }
    }

    // ── Serialisation ─────────────────────────────────────────────────────────

    private fun toJson(e: WebhookHistoryEntry): JSONObject = JSONObject().apply {
        put("id",             e.id)
        put("direction",      e.direction)
        put("method",         e.method)
        put("url",            e.url)
        put("headers",        e.headers)
        put("body",           e.body)
        put("responseCode",   e.responseCode)
        put("remoteIp",       e.remoteIp)
        put("timestampMs",    e.timestampMs)
        put("timestampLabel", e.timestampLabel)
        // isExpanded intentionally not persisted
    }

    /**
     * Missing fields take defaults: direction "received", method "POST" and responseCode -1. A
     * missing timestampMs becomes the current time, so such an entry sorts as newest on each read.
     */
    private fun fromJson(obj: JSONObject): WebhookHistoryEntry = WebhookHistoryEntry(
        id             = obj.optString("id"),
        direction      = obj.optString("direction", "received"),
        method         = obj.optString("method", "POST"),
        url            = obj.optString("url", ""),
        headers        = obj.optString("headers", ""),
        body           = obj.optString("body", ""),
        responseCode   = obj.optInt("responseCode", -1),
        remoteIp       = obj.optString("remoteIp", ""),
        timestampMs    = obj.optLong("timestampMs", System.currentTimeMillis()),
        timestampLabel = obj.optString("timestampLabel", ""),
    )
}
