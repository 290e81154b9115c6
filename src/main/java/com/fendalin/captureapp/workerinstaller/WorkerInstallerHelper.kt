/*
 * Prepares a worker installer bundle in app-private storage and copies it onto a chosen storage
 * volume. getOrCreateInstallerDir creates the directory and refreshes the bundled scripts from
 * assets on every call, and both the download and the copy to a volume go through it first. The
 * expected order is to download the package, list the mounted volumes, then copy the directory's
 * files to the chosen volume path. Failures are logged to both Log and AppLogger and become false,
 * null, an empty list or an error string instead of being thrown.
 */
package com.fendalin.captureapp.workerinstaller

import android.content.Context
import android.util.Log
import com.fendalin.captureapp.console.AppLogger
import com.fendalin.captureapp.drivecloner.StorageVolumeHelper
import java.io.File
import java.io.FileOutputStream
import java.net.HttpURLConnection
import java.net.URL

private const val TAG = "WorkerInstallerHelper"
private const val ASSET_SUBDIR = "worker_installer"
private const val INSTALLER_DIR_NAME = "worker_installer"
/**
 * Each name is read from ASSET_SUBDIR in assets and written under the same name in the installer
 * dir.
 */
private val SCRIPT_NAMES = listOf("install_worker.sh", "install_worker.bat")

object WorkerInstallerHelper {

    /** App-private dir for installer scripts and downloaded package. */
    fun getInstallerDir(context: Context): File = File(context.filesDir, INSTALLER_DIR_NAME)

    /** Ensure installer dir exists and copy script assets into it. Returns dir or null on failure. */
    fun getOrCreateInstallerDir(context: Context): File? {
        return try {
            val dir = getInstallerDir(context)
            // The exists check comes first because mkdirs returns false for a directory that is
            // already there, which would be misread as a failure.
            if (!dir.exists() && !dir.mkdirs()) {
                Log.e(TAG, "getOrCreateInstallerDir: could not create $dir")
                AppLogger.error(TAG, "could not create installer dir")
                return null
            }
            // Because this runs on every call, the asset scripts overwrite any changed copies
            // already in the dir.
            copyScriptsFromAssets(context, dir)
            dir
        } catch (e: Exception) {
            Log.e(TAG, "getOrCreateInstallerDir: ${e.message}", e)
            AppLogger.error(TAG, "getOrCreateInstallerDir: ${e.message}")
            null
        }
    }

    private fun copyScriptsFromAssets(context: Context, targetDir: File) {
        for (name in SCRIPT_NAMES) {
            // Each script has its own try, so a missing asset is logged and skipped, and the dir
            // is still returned.
            try {
                context.assets.open("$ASSET_SUBDIR/$name").use { input ->
                    FileOutputStream(File(targetDir, name)).use { output ->
                        input.copyTo(output)
                    }
                }
            } catch (e: Exception) {
                Log.e(TAG, "copyScriptsFromAssets $name: ${e.message}", e)
                AppLogger.error(TAG, "copyScriptsFromAssets $name: ${e.message}")
            }
        }
    }

    /**
     * Download worker package from URL into the installer dir.
     * Returns true if download completed or file already exists and is non-empty.
     */
    fun downloadPackageToInstallerDir(context: Context, url: String): Boolean {
        var conn: HttpURLConnection? = null
        return try {
            val dir = getOrCreateInstallerDir(context) ?: return false
            val fileName = url.substringAfterLast('/').ifBlank { "worker_package.zip" }
            val dest = File(dir, fileName)
            // Any non-empty file with this name counts as done, and no request is made.
            if (dest.exists() && dest.length() > 0L) {
                Log.d(TAG, "downloadPackageToInstallerDir: already exists $fileName")
                return true
            }
            val urlObj = URL(url)
            conn = urlObj.openConnection() as HttpURLConnection
            conn.requestMethod = "GET"
            conn.connectTimeout = 30_000
            conn.readTimeout = 60_000
            conn.connect()
            // A non-2xx code returns false, and the finally block still disconnects.
            if (conn.responseCode !in 200..299) {
                Log.e(TAG, "downloadPackageToInstallerDir: HTTP ${conn.responseCode}")
                AppLogger.error(TAG, "downloadPackageToInstallerDir: HTTP ${conn.responseCode}")
                false
            } else {
                try {
                    conn.inputStream?.use { input ->
                        FileOutputStream(dest).use { output -> input.copyTo(output) }
                    }
                } catch (e: Exception) {
                    // The partial file is deleted so that the length check above doesn't treat it
                    // as complete next time. The rethrow reaches the outer catch, which logs it
                    // and returns false.
                    dest.delete()
                    throw e
                }
                true
            }
        } catch (e: Exception) {
            Log.e(TAG, "downloadPackageToInstallerDir: ${e.message}", e)
            AppLogger.error(TAG, "downloadPackageToInstallerDir: ${e.message}")
            false
        } finally {
            try {
                // conn is still null if the failure came before openConnection, hence the safe
                // call.
                conn?.disconnect()
            } catch (e: Exception) {
                Log.e(TAG, "downloadPackageToInstallerDir disconnect: ${e.message}", e)
            }
        }
    }

    /** List mounted volumes using StorageVolumeHelper. */
    fun getMountedVolumes(context: Context): List<StorageVolumeHelper.VolumeItem> {
        return try {
            StorageVolumeHelper.getMountedVolumes(context)
        } catch (e: Exception) {
            Log.e(TAG, "getMountedVolumes: ${e.message}", e)
            AppLogger.error(TAG, "getMountedVolumes: ${e.message}")
            // An empty list here can't be told apart from a device with no mounted volumes.
            emptyList()
        }
    }

    /**
     * Copy every file in the installer dir to volumePath.
     * Returns error message string or null on success.
     */
    fun copyInstallerToPath(context: Context, volumePath: String): String? {
        return try {
            val srcDir = getOrCreateInstallerDir(context) ?: return "Installer directory unavailable"
            val destDir = File(volumePath)
            // The destination must already exist, be a directory and be writable. Nothing is
            // created on the volume.
            if (!destDir.exists() || !destDir.isDirectory || !destDir.canWrite()) {
                return "Cannot write to $volumePath"
            }
            // A null listing is treated as empty, so nothing is copied and null (success) is
            // returned.
            val toCopy = srcDir.listFiles() ?: emptyArray()
            for (f in toCopy) {
                // Only top-level regular files are copied, and subdirectories are skipped.
                if (f.isFile) {
                    val destFile = File(destDir, f.name)
                    // Files of the same name are replaced. If one copy throws, the files copied
                    // before it stay on the volume.
                    f.copyTo(destFile, overwrite = true)
                }
            }
            null
        } catch (e: Exception) {
            (e.message ?: "Unknown error").also {
                Log.e(TAG, "copyInstallerToPath: $it", e)
                AppLogger.error(TAG, "copyInstallerToPath: $it")
            }
        }
    }
}
