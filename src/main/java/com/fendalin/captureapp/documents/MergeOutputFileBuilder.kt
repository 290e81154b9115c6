/*
 * Picks the controller's merge routine by exact extension: "pdf" or "docx", otherwise text, so
 * "PDF" merges as text.
 */
package com.fendalin.captureapp.documents

import android.net.Uri
import java.io.File

internal class MergeOutputFileBuilder(
    private val firstExt: String,
    private val controller: DocumentsTabController,
    private val uris: List<Uri>
) {
    suspend fun execute(): File {
        return if (firstExt == "pdf") controller.mergePdfs(uris) else if (firstExt == "docx") controller.mergeDocxFiles(uris) else controller.mergeTextFiles(uris)
    }
}
