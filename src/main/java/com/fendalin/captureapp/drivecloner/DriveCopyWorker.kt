/*
 * Copies every regular file under a source directory into a target directory, recreating the
 * subdirectory layout. run checks both roots, makes a first pass to count files and bytes, then a
 * second recursive pass copies files in buffer-sized chunks, reporting progress after each file
 * and finishing through onComplete with a success flag and message. cancel may be called from
 * another thread; the shared flag is polled between directory entries and between buffer reads.
 * The copy pass records its error text in failureMessage for run to report.
 */
package com.fendalin.captureapp.drivecloner

import android.util.Log
import com.fendalin.captureapp.console.AppLogger
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Copies all files from source to target (same structure). Preserves directory structure.
 * Call from background thread; progress callbacks may run on worker thread.
 */
class DriveCopyWorker(
    private val sourceRoot: File,
    private val targetRoot: File,
    private val bufferSizeBytes: Int,
    private val maxFileSizeBytes: Long,
    private val onProgress: (currentFile: String, filesDone: Int, totalFiles: Int, bytesDone: Long, totalBytes: Long) -> Unit,
    private val onComplete: (success: Boolean, message: String) -> Unit
) {
    /**
     * Set by cancel and read by countTotal, copyRecursive and copyFile, so it must be thread-safe.
     */
    private val cancelled = AtomicBoolean(false)
    /**
     * Written by copyRecursive on the first failing file, which also stops the copy, so it holds
     * at most one message.
     */
    @Volatile private var failureMessage: String? = null

    fun cancel() {
        cancelled.set(true)
    }

    fun run() {
        try {
            if (!sourceRoot.exists() || !sourceRoot.isDirectory) {
                onComplete(false, "Source does not exist or is not a directory")
                return
            }
            // mkdirs also creates missing parent directories.
            if (!targetRoot.exists()) {
                val created = targetRoot.mkdirs()
                if (!created) {
                    onComplete(false, "Could not create target directory")
                    return
                }
            }
            if (!targetRoot.isDirectory || !targetRoot.canWrite()) {
                onComplete(false, "Target is not a writable directory")
                return
            }

            // If cancelled during counting, these totals are partial; the copy pass then stops at
            // its first cancellation check.
            val (totalFiles, totalBytes) = countTotal(sourceRoot)
            if (totalFiles == 0 && !cancelled.get()) {
                onComplete(true, "No files to copy")
                return
            }

            // Single-element arrays act as mutable counters shared by every level of the
            // recursion.
            val filesDone = intArrayOf(0)
            val bytesDone = longArrayOf(0L)
            // Used to strip the source root from each file's absolute path: with root "/mnt/a",
            // "/mnt/a/x/y.txt" becomes "/x/y.txt", then "x/y.txt" after trimming the separator.
            val sourcePrefixLen = sourceRoot.absolutePath.length

            val ok = copyRecursive(sourceRoot, targetRoot, sourcePrefixLen, totalFiles, totalBytes, filesDone, bytesDone)
            // Checked before ok because a cancel inside copyFile surfaces as a failed copy; this
            // reports it as "Cancelled" rather than as the recorded failure message.
            if (cancelled.get()) {
                onComplete(false, "Cancelled")
                return
            }
            if (ok) {
                onComplete(true, "Done: ${filesDone[0]} files")
            } else {
                val msg = failureMessage ?: "Copy failed"
                Log.e(TAG, msg)
                AppLogger.error(TAG, msg)
                onComplete(false, msg)
            }
        } catch (e: Exception) {
            Log.e(TAG, "run: ${e.message}", e)
            AppLogger.error(TAG, "run: ${e.message}")
            onComplete(false, "Error: ${e.message ?: e.javaClass.simpleName}")
        }
    }

    private fun countTotal(dir: File): Pair<Int, Long> {
        var files = 0
        var bytes = 0L
        // A directory whose listing returns null counts as empty.
        val list = dir.listFiles() ?: return Pair(0, 0L)
        for (f in list) {
            if (cancelled.get()) return Pair(files, bytes)
            if (f.isDirectory) {
                val (sub, subBytes) = countTotal(f)
                files += sub
                bytes += subBytes
            } else {
                files++
                bytes += f.length().coerceAtLeast(0L)
            }
        }
        return Pair(files, bytes)
    }

    private fun copyRecursive(
        src: File,
        destDir: File,
        prefixLen: Int,
        totalFiles: Int,
        totalBytes: Long,
        filesDone: IntArray,
        bytesDone: LongArray
    ): Boolean {
        // A directory that cannot be listed is skipped and counted as success.
        val list = src.listFiles() ?: return true
        for (f in list) {
            if (cancelled.get()) return false
            val destFile = File(destDir, f.name)
            if (f.isDirectory) {
                if (!destFile.exists()) destFile.mkdirs()
                if (!copyRecursive(f, destFile, prefixLen, totalFiles, totalBytes, filesDone, bytesDone)) return false
            } else {
                val len = f.length().coerceAtLeast(0L)
                // A limit of zero or less disables skipping. A skipped file still counts as done
                // and adds its bytes, so a 150-byte file under a 100-byte limit raises bytesDone
                // by 150 and progress can still reach the totals; its progress call carries an
                // empty name.
                if (maxFileSizeBytes > 0 && len > maxFileSizeBytes) {
                    Log.w(TAG, "Skipping large file: ${f.absolutePath} (${len} bytes)")
                    filesDone[0]++
                    bytesDone[0] += len
                    onProgress("", filesDone[0], totalFiles, bytesDone[0], totalBytes)
                    continue
                }
                val relPath = f.absolutePath.substring(prefixLen).trimStart(File.separatorChar)
                try {
                    // FileOutputStream truncates an existing target file, so files already present
                    // are overwritten.
                    copyFile(f, destFile)
                } catch (e: Exception) {
                    val msg = "Copy failed: ${f.absolutePath} — ${e.message ?: e.javaClass.simpleName}"
                    Log.e(TAG, msg, e)
                    AppLogger.error(TAG, msg)
                    failureMessage = msg
                    // Returning false unwinds every recursion level, ending the whole copy at the
                    // first failing file.
                    return false
                }
                filesDone[0]++
                bytesDone[0] += len
                onProgress(relPath, filesDone[0], totalFiles, bytesDone[0], totalBytes)
            }
        }
        return true
    }

    private fun copyFile(src: File, dest: File) {
        // use closes both streams even when a read, write or cancel throws.
        FileInputStream(src).use { input ->
            FileOutputStream(dest).use { output ->
                val buf = ByteArray(bufferSizeBytes)
                var n: Int
                while (input.read(buf).also { n = it } != -1) {
                    // A cancel stops a large file mid-way, leaving the target file holding only
                    // the chunks written so far.
                    if (cancelled.get()) throw RuntimeException("Cancelled")
                    output.write(buf, 0, n)
                }
            }
        }
    }

    companion object {
        private const val TAG = "DriveCopyWorker"
    }
}
