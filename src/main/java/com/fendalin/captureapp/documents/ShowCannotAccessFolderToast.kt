/*
 * Shows a short cannot-access-folder toast; the caller invokes it on Dispatchers.Main.
 */
package com.fendalin.captureapp.documents

import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

class ShowCannotAccessFolderToast(private val activity: AppCompatActivity) {
    fun run() {
        Toast.makeText(
            activity, "Cannot access folder", Toast.LENGTH_SHORT
        ).show()
    }
}
