/*
 * Lists the device's storage volumes that resolve to an existing, readable directory, each with a
 * display label, path, removable flag and the original StorageVolume. getMountedVolumes asks
 * StorageManager for all volumes, resolves each path through getVolumePath, drops volumes without
 * a usable path, labels the rest through getVolumeLabel and sorts them. Errors are logged and cost
 * either one volume or the whole list, which then comes back empty.
 */
package com.fendalin.captureapp.drivecloner

import android.content.Context
import android.os.Build
import android.os.storage.StorageManager
import android.os.storage.StorageVolume
import android.util.Log
import java.io.File

object StorageVolumeHelper {

    private const val TAG = "StorageVolumeHelper"

    /**
     * Returns the mounted, readable storage volumes with their paths and labels,
     * removable volumes first, then sorted by label.
     */
    fun getMountedVolumes(context: Context): List<VolumeItem> {
        return try {
            val sm = context.getSystemService(Context.STORAGE_SERVICE) as? StorageManager
            if (sm == null) {
                Log.e(TAG, "StorageManager is null")
                return emptyList()
            }
            val volumes: List<StorageVolume> = sm.storageVolumes ?: return emptyList()
            volumes
                .mapNotNull { vol ->
                    try {
                        val path = getVolumePath(vol) ?: return@mapNotNull null
                        val file = File(path)
                        // Volumes whose path is missing or unreadable are dropped rather than
                        // returned.
                        if (!file.exists() || !file.canRead()) return@mapNotNull null
                        val label = getVolumeLabel(context, vol, path)
                        VolumeItem(label, path, vol.isRemovable, vol)
                    } catch (e: Exception) {
                        Log.e(TAG, "Error parsing volume: ${e.message}", e)
                        null
                    }
                }
                .sortedWith(compareBy({ !it.isRemovable }, { it.label }))
        } catch (e: Exception) {
            Log.e(TAG, "getMountedVolumes: ${e.message}", e)
            emptyList()
        }
    }

    private fun getVolumePath(vol: StorageVolume): String? {
        return try {
            // On API 30 and later the public getDirectory is used; a null directory makes the
            // volume skipped.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                vol.directory?.absolutePath
            } else {
                // StorageVolume.getPath() is hidden; call it via reflection
                val m = StorageVolume::class.java.getMethod("getPath")
                // The reflected call may return either a File or a String path; any other result
                // counts as no path.
                when (val raw = m.invoke(vol)) {
                    is File -> raw.absolutePath
                    is String -> raw
                    else -> null
                }
            }
        } catch (e: Exception) {
            Log.e(TAG, "getVolumePath: ${e.message}", e)
            null
        }
    }

    private fun getVolumeLabel(context: Context, vol: StorageVolume, path: String): String {
        return try {
            // The label falls back from description to UUID to the raw path, and blank values
            // count as missing.
            vol.getDescription(context)?.toString()?.takeIf { it.isNotBlank() }
                ?: vol.uuid?.takeIf { it.isNotBlank() }
                ?: path
        } catch (e: Exception) {
            path
        }
    }

    /**
     * storageVolume is nullable in the type, though getMountedVolumes always fills it.
     */
    data class VolumeItem(
        val label: String,
        val path: String,
        val isRemovable: Boolean,
        val storageVolume: StorageVolume?
    )
}
