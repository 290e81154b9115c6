/*
 * Confirms a finished archive. A long toast shows only the zip file name, while the full absolute
 * path goes to the developer action log under DOCUMENTS_ZIP.
 */
package com.fendalin.captureapp.documents

import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.fendalin.captureapp.debug.DevDebugManager

class ZippedToastTask(
    private val activity: AppCompatActivity, private val zipFile: java.io.File
) {
    fun run() {
        Toast.makeText(
            activity,
            "Zipped to: ${zipFile.name}",
            Toast.LENGTH_LONG,
        ).show()
        DevDebugManager.logAction("DOCUMENTS_ZIP", "Zip: ${zipFile.absolutePath}")
    }
}
