/*
 * Keeps a list of saved sites as one JSON array in a file under the app's internal files
 * directory, rereading the whole file on every call. Each changing method loads the current list
 * through getAll, edits it in memory and writes the full list back through persist. getAll sets
 * the shared loadFailed flag that persist checks, so after a load that threw, no write replaces
 * the unreadable file with an empty or partial list. Outcomes go to AppLogger and the Android log,
 * and failures come back as null, false or zero rather than as exceptions.
 */
package com.fendalin.captureapp.location

import android.content.Context
import android.util.Log
import com.fendalin.captureapp.console.AppLogger
import org.json.JSONArray
import org.json.JSONObject
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.UUID

/**
 * Persists saved sites in app internal storage as JSON.
 */
class SavedSitesRepository(private val context: Context) {

    /**
     * Rebuilt on each access from filesDir and FILENAME.
     */
    private val file: File
        get() = File(context.filesDir, FILENAME)

    /**
     * Written by getAll and read by persist, which links the result of one load to the write that
     * follows it.
     */
    @Volatile
    private var loadFailed = false

    fun getAll(): List<SavedSite> {
        // Reset at the start of every load, so only the most recent getAll decides whether persist
        // may write.
        loadFailed = false
        return try {
            if (!file.exists()) {
                AppLogger.info(TAG, "Load: no file, returning empty list")
                // A missing file counts as an empty list, not a failure, so loadFailed stays false
                // and the first add can create the file.
                return emptyList()
            }
            val json = file.readText(Charsets.UTF_8).trim()
            if (json.isEmpty()) {
                AppLogger.info(TAG, "Load: empty file, returning empty list")
                return emptyList()
            }
            val array = JSONArray(json)
            // Non-object entries and objects that fromJson rejects are dropped; for example,
            // [{"id":"a"}, 5, {"id":""}] loads as one site.
            val list = (0 until array.length()).mapNotNull { i ->
                val o = array.optJSONObject(i) ?: return@mapNotNull null
                fromJson(o)
            }
            AppLogger.info(TAG, "Load: ${list.size} saved sites")
            list
        } catch (e: Exception) {
            Log.e(TAG, "getAll failed", e)
            AppLogger.error(TAG, "Load failed: ${e.message}")
            // Blocks the next persist, so the file that failed to parse is left as it is.
            loadFailed = true
            emptyList()
        }
    }

    /** Returns null when the site could not be saved. */
    fun add(name: String, lat: Double, lng: Double): SavedSite? {
        // The id is a random UUID with its hyphens removed, which leaves 32 hex characters;
        // createdAt is local time in the pattern shown.
        val site = SavedSite(
            id = UUID.randomUUID().toString().replace("-", ""),
            name = name.trim(),
            lat = lat,
            lng = lng,
            createdAt = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(Date())
        )
        val list = getAll().toMutableList()
        // New sites go to index 0, so the stored order is newest first.
        list.add(0, site)
        // persist also returns false when the getAll above failed, so add returns null without
        // touching the file.
        if (!persist(list)) return null
        AppLogger.info(TAG, "Save: added site id=${site.id} name=${site.name}")
        return site
    }

    fun delete(id: String): Boolean {
        val list = getAll().filter { it.id != id }
        // Calls getAll again, which rereads the file and resets loadFailed; equal sizes mean no
        // entry had this id.
        if (list.size == getAll().size) {
            AppLogger.warn(TAG, "Delete: site not found id=$id")
            return false
        }
        if (!persist(list)) return false
        AppLogger.info(TAG, "Save: deleted site id=$id")
        return true
    }

    fun update(
        id: String,
        name: String? = null,
        address: String? = null,
        lat: Double? = null,
        lng: Double? = null,
        category: String? = null,
        ranking: Int? = null,
        notes: String? = null,
        contact: String? = null,
        businessName: String? = null,
        contactPhone: String? = null,
        contactEmail: String? = null
    ): Boolean {
        val list = getAll().toMutableList()
        val idx = list.indexOfFirst { it.id == id }
        if (idx < 0) return false
        val old = list[idx]
        // Null or out-of-range coordinates keep the stored value instead of failing; for example,
        // lat = 95.0 leaves old.lat unchanged.
        val newLat = if (lat != null && lat in -90.0..90.0) lat else old.lat
        val newLng = if (lng != null && lng in -180.0..180.0) lng else old.lng
        val updatedAt = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(Date())
        // A null argument keeps the existing field, so callers pass only what changes; ranking is
        // clamped, so 7 becomes 5 and -1 becomes 0, and updatedAt is set on every update.
        list[idx] = old.copy(
            name = name ?: old.name,
            address = address ?: old.address,
            lat = newLat,
            lng = newLng,
            category = category ?: old.category,
            ranking = ranking?.coerceIn(0, 5) ?: old.ranking,
            notes = notes ?: old.notes,
            contact = contact ?: old.contact,
            businessName = businessName ?: old.businessName,
            contactPhone = contactPhone ?: old.contactPhone,
            contactEmail = contactEmail ?: old.contactEmail,
            updatedAt = updatedAt
        )
        if (!persist(list)) return false
        AppLogger.info(TAG, "Save: updated site id=${old.id}")
        return true
    }

    fun deleteBulk(ids: Set<String>): Int {
        val all = getAll()
        val kept = all.filter { it.id !in ids }
        val removed = all.size - kept.size
        // Nothing is written when no id matched; a failed write reports 0 even though removed was
        // positive.
        if (removed > 0 && !persist(kept)) return 0
        AppLogger.info(TAG, "DeleteBulk: removed $removed sites")
        return removed
    }

    /** Returns false when the write fails, or without writing when the last load failed. */
    private fun persist(sites: List<SavedSite>): Boolean {
        if (loadFailed) return false
        return try {
            val array = JSONArray()
            sites.forEach { site ->
                array.put(JSONObject().apply {
                    put("id", site.id)
                    put("name", site.name)
                    put("lat", site.lat)
                    put("lng", site.lng)
                    put("createdAt", site.createdAt)
                    // Null updatedAt and address are omitted rather than written as JSON null, and
                    // the has checks in fromJson read them back as null.
                    site.updatedAt?.let { put("updatedAt", it) }
                    site.address?.let { put("address", it) }
                    put("category", site.category)
                    put("ranking", site.ranking)
                    put("notes", site.notes)
                    put("contact", site.contact)
                    put("businessName", site.businessName)
                    put("contactPhone", site.contactPhone)
                    put("contactEmail", site.contactEmail)
                })
            }
            // Replaces the whole file with the full list on every write.
            file.writeText(array.toString(), Charsets.UTF_8)
            true
        } catch (e: Exception) {
            Log.e(TAG, "persist failed", e)
            AppLogger.error(TAG, "Save failed: ${e.message}")
            false
        }
    }

    private fun fromJson(obj: JSONObject): SavedSite? {
        // An entry with a missing or blank id makes this return null, so getAll skips it.
        val id = obj.optString("id", "").trim().ifEmpty { return null }
        // Missing coordinates load as 0.0, a missing or empty category loads as Uncategorized, and
        // ranking is clamped to 0..5.
        return SavedSite(
            id = id,
            name = obj.optString("name", "").trim(),
            lat = obj.optDouble("lat", 0.0),
            lng = obj.optDouble("lng", 0.0),
            createdAt = obj.optString("createdAt", ""),
            updatedAt = if (obj.has("updatedAt")) obj.optString("updatedAt") else null,
            address = if (obj.has("address")) obj.optString("address") else null,
            category = obj.optString("category", "Uncategorized").ifEmpty { "Uncategorized" },
            ranking = obj.optInt("ranking", 0).coerceIn(0, 5),
            notes = obj.optString("notes", ""),
            contact = obj.optString("contact", ""),
            businessName = obj.optString("businessName", ""),
            contactPhone = obj.optString("contactPhone", ""),
            contactEmail = obj.optString("contactEmail", "")
        )
    }
}

private const val TAG = "SavedSitesRepository"

private const val FILENAME = "saved_sites.json"
