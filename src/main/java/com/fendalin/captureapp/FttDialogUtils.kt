package com.fendalin.captureapp

import android.content.Context
import android.util.Log
import androidx.appcompat.app.AlertDialog

/**
 * Small shared dialogs of the main shell.
 */
object FttDialogUtils {

    private const val TAG = "FttDialogUtils"

    /**
     * Tells the user that the feature [label] is locked and how to unlock it. Shown when a locked
     * tab has neither a policy message nor content-block HTML.
     */
    fun showFeatureDialog(context: Context, label: String) {
        try {
            AlertDialog.Builder(context)
                .setTitle(label)
                .setMessage("$label is locked. Unlock it with an admin token in Settings or Admin.")
                .setPositiveButton(android.R.string.ok, null)
                .show()
        } catch (e: Exception) {
            Log.e(TAG, "showFeatureDialog: ${e.message}", e)
        }
    }
}
