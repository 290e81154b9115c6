/*
 * Reports a failed zip with a short toast that carries the exception message. The exception and
 * its stack trace are also logged at error level.
 */
package com.fendalin.captureapp.documents

import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

class ZipFailedToastTask(
    private val activity: AppCompatActivity, private val e: Exception
) {
    fun run(): Int {
        Toast.makeText(
            activity, "Zip failed: ${e.message}", Toast.LENGTH_SHORT
        ).show()
        return android.util.Log.e("DocumentsTabController", "documentsZip: ${e.message}", e)
    }
}
