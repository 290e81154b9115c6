/*
 * Packs every file under a user-chosen document tree into a timestamped zip in the public
 * Downloads/FTT folder, then reports the outcome with a toast. The file and stream work runs in
 * whatever coroutine context the caller uses, while each toast is switched to Dispatchers.Main. If
 * the tree cannot be opened, the cannot-access toast is shown and no archive is created; any
 * exception ends in the failure toast.
 */
package com.fendalin.captureapp.documents

import androidx.appcompat.app.AppCompatActivity

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class DocumentsZipTask(private val uriStr: String, private val activity: AppCompatActivity) {
    suspend fun run() {
        try {
            val downloadDir = java.io.File(
                    android.os.Environment.getExternalStoragePublicDirectory(
                        android.os.Environment.DIRECTORY_DOWNLOADS
                    ), "FTT"
                )
            // The return value is ignored: an existing folder is fine, and a folder that cannot be
            // made shows up as an exception from FileOutputStream, which reaches the failure
            // toast.
            downloadDir.mkdirs()
            // The millisecond timestamp gives each run its own file name.
            val zipFile = java.io.File(downloadDir, "ftt_documents_${System.currentTimeMillis()}.zip")
            val uri = android.net.Uri.parse(uriStr)
            val docTree = androidx.documentfile.provider.DocumentFile.fromTreeUri(activity, uri)
            // This check comes before the output stream is opened, so an unreadable tree leaves no
            // empty zip behind.
            if (docTree == null) {
                withContext(Dispatchers.Main) {
                    ShowCannotAccessFolderToast(activity).run()
                }
                return
            }

            java.util.zip.ZipOutputStream(java.io.BufferedOutputStream(java.io.FileOutputStream(zipFile)))
                .use { zos ->
                    // Walks the tree recursively, storing files under their relative folder path
                    fun addToZip(doc: androidx.documentfile.provider.DocumentFile, path: String) {
                        if (doc.isDirectory) {
                            doc.listFiles().forEach { child ->
                                addToZip(child, "$path${doc.name}/")
                            }
                        } else {
                            val entry = java.util.zip.ZipEntry("$path${doc.name}")
                            zos.putNextEntry(entry)
                            // If no stream is returned, the entry is still written, with no
                            // content.
                            activity.contentResolver.openInputStream(doc.uri)?.use { input ->
                                input.copyTo(zos)
                            }
                            zos.closeEntry()
                        }
                    }
                    // Root children start with an empty prefix, so the chosen folder's own name
                    // never appears in entry paths.
                    docTree.listFiles().forEach { child -> addToZip(child, "") }
                }
            // This runs after use has closed the stream, so the archive is complete when the
            // success toast appears.
            withContext(Dispatchers.Main) {
                ZippedToastTask(activity, zipFile).run()
            }
        } catch (e: Exception) {
            withContext(Dispatchers.Main) {
                ZipFailedToastTask(activity, e).run()
            }
        }
    }
}
