/*
 * Keeps a photo history as one JSON array string under a single key in private SharedPreferences,
 * and rereads or rewrites the whole array on every operation. getAll parses that string and drops
 * bad items one at a time. add, remove and orphan cleanup each read the list, change it and save
 * it inside synchronized(this). save commits synchronously and throws if the commit fails.
 * Listeners are notified only after a change has been stored, through posts to the main looper.
 */
package com.fendalin.captureapp.camera

import android.content.Context
import android.content.SharedPreferences
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.fendalin.captureapp.console.AppLogger
import org.json.JSONArray
import org.json.JSONObject
import java.io.File
import java.util.Locale
import java.util.UUID

private const val TAG = "CameraPhotoHistoryRepo"
private const val PREFS_NAME = "camera_photo_history"
private const val KEY_ENTRIES = "entries"
/**
 * Enforced only in add: the list is newest-first, so take(500) keeps the newest entries and drops
 * the oldest.
 */
private const val MAX_ENTRIES = 500

class CameraPhotoHistoryRepository(context: Context) {

    companion object {
        @Volatile
        private var instance: CameraPhotoHistoryRepository? = null

        /**
         * Double-checked locking on the volatile field. The context opens prefs through its
         * application context and is not stored.
         */
        fun getInstance(context: Context): CameraPhotoHistoryRepository {
            return instance ?: synchronized(this) {
                instance ?: CameraPhotoHistoryRepository(context).also { instance = it }
            }
        }
    }

    private val prefs: SharedPreferences =
        context.applicationContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    /**
     * Each notification copies this list with toList, so a listener can add or remove listeners
     * during its callback.
     */
    private val listeners = mutableListOf<CameraPhotoHistoryListener>()
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Nothing is cached, so every call parses the stored string. A missing key or an unparsable
     * string gives an empty list. An item is skipped if it is not an object, has no id or photo,
     * or fails fromJson. A missing timestamp becomes 0, so that entry sorts last.
     */
    fun getAll(): List<CameraPhotoHistoryEntry> {
        val raw = prefs.getString(KEY_ENTRIES, null) ?: return emptyList()
        return try {
            val arr = JSONArray(raw)
            (0 until arr.length()).mapNotNull { i ->
                val o = arr.optJSONObject(i) ?: return@mapNotNull null
                // Both an absent id and an empty id skip the item.
                val id = o.optString("id", "").ifEmpty { return@mapNotNull null }
                val ts = o.optLong("timestampMillis", 0L)
                val photoObj = o.optJSONObject("photo") ?: return@mapNotNull null
                val photo = try {
                    CameraPhotoInfo.fromJson(photoObj)
                } catch (e: Exception) {
                    AppLogger.error("CameraPhotoHistory", "fromJson failed: ${e.message}")
                    return@mapNotNull null
                }
                CameraPhotoHistoryEntry(id, ts, photo)
            }.sortedByDescending { it.timestampMillis }
        } catch (e: Exception) {
            Log.e(TAG, "getAll failed", e)
            AppLogger.error("CameraPhotoHistory", "getAll failed: ${e.message}")
            emptyList()
        }
    }

    /**
     * Get all entries filtered by camera source type (e.g., "phone", "uvc").
     * Supports both exact matches (e.g., "phone") and prefixed variants (e.g., "phone-0", "uvc-1").
     * Also cleans up orphaned entries (where the photo file is missing or empty).
     */
    fun getAllBySource(source: String): List<CameraPhotoHistoryEntry> {
        // Lazy cleanup: run on-demand
        cleanupOrphanedEntries()
        // Cleanup runs first, so the filter reads the already pruned list.
        return getAll().filter { entry ->
            isSourceMatch(entry.photo.cameraSource, source)
        }
    }

    /**
     * Check if a camera source matches a filter.
     * Matches:
     * - exact matches (case-insensitive)
     * - "phone-..." for "phone"
     * - "uvc-..." for "uvc"
     */
    fun isSourceMatch(cameraSource: String, expectedSource: String): Boolean {
        // Both sides are trimmed and lowercased with Locale.US. For example, " Phone-0 " against
        // "phone" becomes "phone-0", which fails the exact match but passes startsWith("phone-").
        // The prefix rule applies only when the filter is "phone" or "uvc", so a filter of
        // "phone-0" never matches a source of "phone".
        val source = cameraSource.trim().lowercase(Locale.US)
        val expected = expectedSource.trim().lowercase(Locale.US)
        if (source == expected) return true
        return when (expected) {
            "phone" -> source.startsWith("phone-")
            "uvc" -> source.startsWith("uvc-")
            else -> false
        }
    }

    /**
     * Find a history entry by photo file path.
     */
    fun findByPath(photoPath: String): CameraPhotoHistoryEntry? {
        return try {
            // The path must match exactly as a string, and the newest match wins because getAll
            // sorts newest-first.
            getAll().firstOrNull { it.photo.photoPath == photoPath }
        } catch (e: Exception) {
            Log.e(TAG, "findByPath failed", e)
            AppLogger.error("CameraPhotoHistory", "findByPath failed: ${e.message}")
            null
        }
    }

    fun add(info: CameraPhotoInfo): CameraPhotoHistoryEntry? {
        return try {
            // The id and timestamp come from here, not from info, so adding the same photo twice
            // creates two entries.
            val entry = CameraPhotoHistoryEntry(
                id = UUID.randomUUID().toString(),
                timestampMillis = System.currentTimeMillis(),
                photo = info
            )
            // The lock covers the read, change and save, so concurrent add, remove and cleanup
            // calls cannot overwrite each other's writes.
            synchronized(this) {
                val current = getAll().toMutableList()
                current.add(0, entry)
                save(current.take(MAX_ENTRIES))
            }
            // This is reached only after save succeeds. If save throws, the catch returns null and
            // no listener hears about it.
            mainHandler.post {
                listeners.toList().forEach { it.onPhotoAdded(entry) }
            }
            entry
        } catch (e: Exception) {
            Log.e(TAG, "add failed", e)
            AppLogger.error("CameraPhotoHistory", "add failed: ${e.message}")
            null
        }
    }

    fun remove(id: String): Boolean {
        return try {
            synchronized(this) {
                val current = getAll().toMutableList()
                // Removes every entry with this id, duplicates included. If nothing matches,
                // nothing is saved or posted, and the result is false.
                val removed = current.removeAll { it.id == id }
                if (removed) {
                    save(current)
                    mainHandler.post {
                        listeners.toList().forEach { it.onPhotoRemoved(id) }
                    }
                }
                removed
            }
        } catch (e: Exception) {
            Log.e(TAG, "remove failed", e)
            AppLogger.error("CameraPhotoHistory", "remove failed: ${e.message}")
            false
        }
    }

    fun clear(): Boolean {
        return try {
            // Removing the key makes getAll return an empty list. Listeners are notified only if
            // the commit succeeds.
            val success = prefs.edit().remove(KEY_ENTRIES).commit()
            if (success) {
                mainHandler.post {
                    listeners.toList().forEach { it.onHistoryCleared() }
                }
            }
            success
        } catch (e: Exception) {
            Log.e(TAG, "clear failed", e)
            AppLogger.error("CameraPhotoHistory", "clear failed: ${e.message}")
            false
        }
    }

    fun addListener(listener: CameraPhotoHistoryListener) {
        // Uses equals, so registering the same listener again does nothing.
        if (!listeners.contains(listener)) {
            listeners.add(listener)
        }
    }

    fun removeListener(listener: CameraPhotoHistoryListener) {
        listeners.remove(listener)
    }

    /**
     * Writes entries in the order given. Because it uses commit rather than apply, a failed write
     * throws here, and the callers catch it, return null or false, and skip notifications.
     */
    private fun save(entries: List<CameraPhotoHistoryEntry>) {
        try {
            val arr = JSONArray()
            entries.forEach { e ->
                val obj = JSONObject().apply {
                    put("id", e.id)
                    put("timestampMillis", e.timestampMillis)
                    put("photo", e.photo.toJson())
                }
                arr.put(obj)
            }
            if (!prefs.edit().putString(KEY_ENTRIES, arr.toString()).commit()) {
                throw IllegalStateException("commit returned false")
            }
        } catch (e: Exception) {
            Log.e(TAG, "save failed", e)
            AppLogger.error("CameraPhotoHistory", "save failed: ${e.message}")
            throw e
        }
    }

    /**
     * Lazy cleanup: remove entries whose photo file is missing or empty.
     * Called during getAllBySource() to clean up orphaned entries on-demand.
     */
    private fun cleanupOrphanedEntries() {
        try {
            // The file checks run on this snapshot outside the lock.
            val current = getAll().toMutableList()
            val removedIds = mutableListOf<String>()
            
            current.forEach { entry ->
                val file = File(entry.photo.photoPath)
                // A missing file and a zero-length file are both treated as orphans.
                if (!file.exists() || file.length() == 0L) {
                    removedIds.add(entry.id)
                    AppLogger.info("CameraPhotoHistory", "Cleaning up orphaned entry: ${entry.id} (file not found or empty)")
                }
            }
            
            if (removedIds.isNotEmpty()) {
                // Rereads inside the lock and removes only the collected ids, so entries added
                // during the file checks are kept. Listeners are not notified of these removals.
                synchronized(this) {
                    val latest = getAll().toMutableList()
                    latest.removeAll { it.id in removedIds }
                    save(latest)
                }
            }
        } catch (e: Exception) {
            // Failures are logged and swallowed, so getAllBySource still returns its results.
            Log.e(TAG, "cleanupOrphanedEntries failed", e)
            AppLogger.error("CameraPhotoHistory", "cleanupOrphanedEntries failed: ${e.message}")
        }
    }
}
