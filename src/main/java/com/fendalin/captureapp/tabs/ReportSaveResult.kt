package com.fendalin.captureapp.tabs

import android.widget.TextView
import android.widget.Toast

/**
 * statusView may be null; then only the toast, plus the log on success, reports the outcome.
 */
internal fun AdminTabController.reportSaveResult(ok: Boolean, statusView: TextView?, code: Int) {
    if (ok) {
        statusView?.text = "Saved to server"
        host.sendLog("Admin: tab enable states saved to server", "info")
        Toast.makeText(host.activity, "Tab settings saved to server", Toast.LENGTH_SHORT).show()
    } else {
        statusView?.text = "Save failed (HTTP $code)"
        Toast.makeText(host.activity, "Save failed (HTTP $code)", Toast.LENGTH_SHORT).show()
    }
}
