/*
 * Tells the user and the debug log where an unzip wrote its files, using the directory's absolute
 * path.
 */
package com.fendalin.captureapp.documents

import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.fendalin.captureapp.debug.DevDebugManager
import java.io.File

internal class ZipUnzippedNotifier(
    private val activity: AppCompatActivity,
    private val downloadsDir: File
) {
    suspend fun execute() {
        // A long toast leaves time to read the full path.
        Toast.makeText(activity, "Unzipped to: ${downloadsDir.absolutePath}", Toast.LENGTH_LONG).show()
        DevDebugManager.logAction("DOCUMENTS_UNZIP", "Unzipped to: ${downloadsDir.absolutePath}")
    }
}
