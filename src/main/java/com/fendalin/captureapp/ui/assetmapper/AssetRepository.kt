/*
 * Stores asset profiles as one pretty-printed JSON file per profile, in a "Documents/assets"
 * folder under the parent of the app's external files directory. Every read goes through
 * loadFromFile, which rebuilds an AssetProfile with defaults for missing keys and returns null for
 * a file that fails to parse, so one bad file does not hide the others. Writes go through toJson,
 * whose keys must stay in step with the keys loadFromFile reads.
 */
package com.fendalin.captureapp.ui.assetmapper

import android.content.Context
import android.util.Log
import com.fendalin.captureapp.console.AppLogger
import java.io.File
import org.json.JSONArray
import org.json.JSONObject

private const val TAG = "AssetRepository"

class AssetRepository(context: Context) {
    /**
     * mkdirs runs once, when the repository is built. If getExternalFilesDir returns null, the
     * parent is null and java.io.File treats the child as a plain relative path.
     */
    private val dir = File(context.getExternalFilesDir(null)?.parentFile, "Documents/assets").apply { mkdirs() }

    /**
     * Files that fail to load are dropped, and a null from listFiles gives an empty list. Records
     * with no updatedAt load as 0 and so sort last.
     */
    fun getAll(): List<AssetProfile> = try {
        dir.listFiles { f -> f.extension == "json" }
            ?.mapNotNull { loadFromFile(it) }
            ?.sortedByDescending { it.updatedAt }
            ?: emptyList()
    } catch (e: Exception) { Log.e(TAG, "getAll: ${e.message}", e); emptyList() }

    /**
     * Every file is parsed on each call. The first exact barcode match wins, in listFiles order,
     * which is not sorted, so with duplicate barcodes updatedAt does not decide which record is
     * returned.
     */
    fun findByBarcode(barcode: String): AssetProfile? = try {
        dir.listFiles { f -> f.extension == "json" }
            ?.mapNotNull { loadFromFile(it) }
            ?.firstOrNull { it.barcode == barcode }
    } catch (e: Exception) { Log.e(TAG, "findByBarcode: ${e.message}", e); null }

    fun save(profile: AssetProfile) {
        try {
            // The file is named by id, so saving the same id again overwrites the earlier record.
            // Errors are logged, then thrown on to the caller.
            File(dir, "${profile.id}.json").writeText(toJson(profile).toString(2))
            AppLogger.info(TAG, "Saved asset: ${profile.name}")
        } catch (e: Exception) {
            Log.e(TAG, "save: ${e.message}", e)
            AppLogger.error(TAG, "save: ${e.message}")
            throw e
        }
    }

    fun delete(id: String) {
        // File.delete returns false when no such file exists. That result is ignored, so an
        // unknown id is silently a no-op.
        try { File(dir, "$id.json").delete() }
        catch (e: Exception) { Log.e(TAG, "delete: ${e.message}", e) }
    }

    fun exportAll(): String = try {
        // Because this reuses getAll, the export is newest first, skips unparseable files, and
        // "count" always equals the array length.
        val assets = getAll()
        JSONObject().apply {
            put("assets", JSONArray().also { a -> assets.forEach { a.put(toJson(it)) } })
            put("count", assets.size)
        }.toString(2)
    } catch (e: Exception) { Log.e(TAG, "exportAll: ${e.message}", e); """{"error": "${e.message}"}""" }

    /**
     * The id falls back to the file name without ".json", which is how save names files. Category
     * defaults to "Other", and the coordinates and timestamps default to 0.
     */
    private fun loadFromFile(file: File): AssetProfile? = try {
        val obj = JSONObject(file.readText())
        AssetProfile(
            id           = obj.optString("id", file.nameWithoutExtension),
            barcode      = obj.optString("barcode", ""),
            name         = obj.optString("name", ""),
            category     = obj.optString("category", "Other"),
            model        = obj.optString("model", ""),
            serialNumber = obj.optString("serialNumber", ""),
            location     = obj.optString("location", ""),
            notes        = obj.optString("notes", ""),
            photoPath    = obj.optString("photoPath", ""),
            latitude     = obj.optDouble("latitude", 0.0),
            longitude    = obj.optDouble("longitude", 0.0),
            createdAt    = obj.optLong("createdAt", 0L),
            updatedAt    = obj.optLong("updatedAt", 0L)
        )
    } catch (e: Exception) { Log.e(TAG, "loadFromFile ${file.name}: ${e.message}", e); null }

    private fun toJson(p: AssetProfile) = JSONObject().apply {
        put("id", p.id); put("barcode", p.barcode); put("name", p.name)
        put("category", p.category); put("model", p.model); put("serialNumber", p.serialNumber)
        put("location", p.location); put("notes", p.notes); put("photoPath", p.photoPath)
        put("latitude", p.latitude); put("longitude", p.longitude)
        put("createdAt", p.createdAt); put("updatedAt", p.updatedAt)
    }
}
