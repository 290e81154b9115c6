/*
 * Shows a short unzip-failure toast, then logs the exception and returns the Int result of Log.e.
 */
package com.fendalin.captureapp.documents

import android.util.Log
import android.widget.Toast

internal class ZipUnzipFailedNotifier(
    private val controller: DocumentsTabController,
    private val e: Exception
) {
    suspend fun execute(): Int {
        Toast.makeText(controller.host.activity, "Unzip failed: ${e.message}", Toast.LENGTH_SHORT).show()
        return Log.e("DocumentsTabController", "onZipFilePicked: ${e.message}", e)
    }
}
