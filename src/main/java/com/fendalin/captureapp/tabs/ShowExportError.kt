package com.fendalin.captureapp.tabs

import android.widget.Toast

/**
 * Shows an error toast when export fails.
 *
 * @param e The exception thrown during export.
 */
fun showExportError(controller: NotesTabController, e: Exception) {
    // A null message shows as "Export failed: null".
    Toast.makeText(controller.host.activity, "Export failed: ${e.message}", Toast.LENGTH_LONG).show()
}
