/*
 * Stores vault entries as one JSON array string under a single key of an encrypted preferences
 * file. getAll parses that string into VaultEntry objects. save and delete each read the full list
 * through getAll, change it in memory and write the whole array back through persist. The
 * loadFailed flag links them: getAll sets it when parsing throws, and save and delete check it
 * before persisting. Errors are logged to both Logcat and AppLogger and are not rethrown.
 */
package com.fendalin.captureapp.ui.vault

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKeys
import com.fendalin.captureapp.console.AppLogger
import org.json.JSONArray
import org.json.JSONObject
import java.util.UUID

private const val TAG = "VaultRepository"
private const val PREFS_FILE = "ftt_vault_store"
private const val KEY_ENTRIES = "vault_entries"

class VaultRepository(context: Context) {

    /**
     * Built once per instance. If the encrypted file cannot be created, this instance uses a plain
     * private file with another name for its whole lifetime, so entries in the encrypted file are
     * not read through it.
     */
    private val prefs: SharedPreferences = try {
        val key = MasterKeys.getOrCreate(MasterKeys.AES256_GCM_SPEC)
        EncryptedSharedPreferences.create(
            PREFS_FILE, key, context,
            EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
            EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
        )
    } catch (e: Exception) {
        Log.e(TAG, "EncryptedSharedPreferences init failed: ${e.message}", e)
        AppLogger.error(TAG, "init failed: ${e.message}")
        context.getSharedPreferences("ftt_vault_fallback", Context.MODE_PRIVATE)
    }

    /**
     * Reset at the start of every getAll call, so it reflects only the most recent read.
     */
    private var loadFailed = false

    fun getAll(): List<VaultEntry> {
        loadFailed = false
        return try {
            // A missing key means an empty vault, not a failure, so loadFailed stays false and a
            // later save may create the array.
            val json = prefs.getString(KEY_ENTRIES, null) ?: return emptyList()
            val arr  = JSONArray(json)
            (0 until arr.length()).mapNotNull { i ->
                val o = arr.optJSONObject(i) ?: return@mapNotNull null
                val fieldsObj = o.optJSONObject("fields")
                val legacyValue = o.optString("value", "")
                // Older entries stored a single "value" instead of a fields map
                val fields = if (fieldsObj != null) {
                    val m = mutableMapOf<String, String>()
                    val keys = fieldsObj.keys()
                    while (keys.hasNext()) { val k = keys.next(); m[k] = fieldsObj.optString(k, "") }
                    m
                } else if (legacyValue.isNotEmpty()) {
                    mapOf("value" to legacyValue)
                } else emptyMap()

                // Missing keys get defaults: category "Other" and createdAt 0. credentialType
                // becomes "generic" when it is absent and also when it is stored empty or blank.
                // Objects with an empty id are dropped after mapping.
                VaultEntry(
                    id            = o.optString("id",       ""),
                    label         = o.optString("label",    ""),
                    category      = o.optString("category", "Other"),
                    fields        = fields,
                    credentialType = o.optString("credentialType", "generic").ifBlank { "generic" },
                    createdAt     = o.optLong("createdAt",  0L)
                )
            }.filter { it.id.isNotEmpty() }
        } catch (e: Exception) {
            Log.e(TAG, "getAll: ${e.message}", e)
            AppLogger.error(TAG, "getAll: ${e.message}")
            // Any parse failure yields an empty list; saves and deletes made after that are
            // refused so the stored array is kept.
            loadFailed = true
            emptyList()
        }
    }

    fun save(entry: VaultEntry) {
        try {
            val list = getAll().toMutableList()
            // getAll has just run, so the flag is current. If it is set, check throws
            // IllegalStateException, the catch below logs it, and nothing is written.
            check(!loadFailed) { "stored entries could not be read" }
            val idx  = list.indexOfFirst { it.id == entry.id }
            // A matching id is replaced in place, keeping the order; a new id goes to the front.
            // Example: stored [A, B], saving new C gives [C, A, B]; then saving an edited A gives
            // [C, A', B].
            if (idx >= 0) list[idx] = entry else list.add(0, entry)
            persist(list)
        } catch (e: Exception) {
            Log.e(TAG, "save: ${e.message}", e)
            AppLogger.error(TAG, "save: ${e.message}")
        }
    }

    fun delete(id: String) {
        try {
            // Deleting an id that is not present still rewrites the same list.
            val list = getAll().filter { it.id != id }
            check(!loadFailed) { "stored entries could not be read" }
            persist(list)
        } catch (e: Exception) {
            Log.e(TAG, "delete: ${e.message}", e)
            AppLogger.error(TAG, "delete: ${e.message}")
        }
    }

    fun clearAll() {
        try {
            // Removes the array without reading it, so it works even when getAll cannot parse the
            // stored string; loadFailed is left as it is.
            prefs.edit().remove(KEY_ENTRIES).apply()
        } catch (e: Exception) {
            Log.e(TAG, "clearAll: ${e.message}", e)
            AppLogger.error(TAG, "clearAll: ${e.message}")
        }
    }

    /**
     * A random UUID string; it is not checked against stored ids.
     */
    fun newId(): String = UUID.randomUUID().toString()

    /**
     * Every entry gets both a fields object and a value key. Since fields is always written, the
     * next getAll reads fields and ignores value. The whole array replaces the old string in one
     * apply(), which commits asynchronously.
     */
    private fun persist(list: List<VaultEntry>) {
        val arr = JSONArray()
        list.forEach { e ->
            val fieldsObj = JSONObject()
            e.fields.forEach { (k, v) -> fieldsObj.put(k, v) }
            val obj = JSONObject().apply {
                put("id",            e.id)
                put("label",         e.label)
                put("category",      e.category)
                put("fields",        fieldsObj)
                put("value",         e.value)
                put("credentialType", e.credentialType)
                put("createdAt",     e.createdAt)
            }
            arr.put(obj)
        }
        prefs.edit().putString(KEY_ENTRIES, arr.toString()).apply()
    }
}
