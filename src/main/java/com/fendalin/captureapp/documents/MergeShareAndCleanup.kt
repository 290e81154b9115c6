/*
 * After a merge, shows the output file's name, offers the file through a share chooser, then
 * clears the selection and refreshes the merge list and run button.
 */
package com.fendalin.captureapp.documents

import android.content.Intent
import android.util.Log
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import com.fendalin.captureapp.console.AppLogger
import java.io.File

internal class MergeShareAndCleanup(
    private val statusText: TextView?,
    private val outFile: File,
    private val activity: AppCompatActivity,
    private val firstExt: String,
    private val controller: DocumentsTabController
) {
    suspend fun execute() {
        statusText?.text = "Merged: ${outFile.name}"
        try {
            // The authority must match a FileProvider declared for this package, or getUriForFile
            // throws and sharing is skipped.
            val uri = FileProvider.getUriForFile(activity, "${activity.packageName}.fileprovider", outFile)
            // Any value other than "pdf", including a merged docx, is shared as text/plain.
            val mime = if (firstExt == "pdf") "application/pdf" else "text/plain"
            val intent = Intent(Intent.ACTION_SEND).apply {
                type = mime
                putExtra(Intent.EXTRA_STREAM, uri)
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }
            activity.startActivity(Intent.createChooser(intent, "Share merged file"))
        } catch (e: Exception) {
            // A share failure is only logged, so the cleanup below still runs.
            Log.e("DocumentsTabController", "mergeFiles share: ${e.message}", e)
            AppLogger.error("DocumentsTabController", "mergeFiles share: ${e.message}")
        }

        controller.selectedMergeFiles.clear()
        controller.mergeAdapter?.notifyDataSetChanged()
        controller.updateMergeRunButton()
    }
}
