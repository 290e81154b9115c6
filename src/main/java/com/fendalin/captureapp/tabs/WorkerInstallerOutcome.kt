package com.fendalin.captureapp.tabs

import android.widget.TextView
import android.widget.Toast

/**
 * Reports to three places: the status text (skipped when null), a toast, and the host log at info
 * or error level.
 */
internal fun showWorkerInstallerOutcome(
    ok: Boolean,
    statusText: TextView?,
    controller: SettingsTabController
) {
    if (ok) {
        statusText?.text = "Ready. Copy to USB or start download server."
        Toast.makeText(controller.getCtx(), "Installer ready", Toast.LENGTH_SHORT).show()
        controller.appHost.sendLog("Worker installer prepared", "info")
    } else {
        statusText?.text = "Prepare failed. Check URL or logs."
        Toast.makeText(controller.getCtx(), "Prepare failed", Toast.LENGTH_SHORT).show()
        controller.appHost.sendLog("Worker installer prepare failed", "error")
    }
}
