package com.fendalin.captureapp.tabs

import android.content.Intent
import androidx.core.content.FileProvider
import java.io.File

/**
 * Shares the exported notes file via an implicit intent.
 *
 * Exits bulk mode if requested, reloads the list,
 * and launches a share chooser using a FileProvider URI.
 *
 * @param exitBulkModeAfter Whether bulk mode should be exited before sharing.
 * @param tmp The exported file.
 * @param fileName The exported file name to display in the chooser title.
 */
fun shareExportedNotes(
    controller: NotesTabController,
    exitBulkModeAfter: Boolean,
    tmp: File,
    fileName: String
) {
    // Bulk mode is left and the button refreshed before the list reloads.
    if (exitBulkModeAfter) {
        controller.notesAdapter.bulkMode = false
    }
    if (exitBulkModeAfter) {
        controller.updateBulkModeButtonState()
    }
    controller.loadSavedNotes()

    val shareIntent = Intent(Intent.ACTION_SEND).apply {
        type = "text/plain"
        // The authority must be the package name plus ".fileprovider". getUriForFile throws if tmp
        // lies outside the provider's configured paths.
        putExtra(
            Intent.EXTRA_STREAM,
            FileProvider.getUriForFile(controller.host.activity, "${controller.host.activity.packageName}.fileprovider", tmp)
        )
        // Without this flag the receiving app cannot read the content URI.
        addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
    }

    controller.host.activity.startActivity(Intent.createChooser(shareIntent, "Export: $fileName"))
}
