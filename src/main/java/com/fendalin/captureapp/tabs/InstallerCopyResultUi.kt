/*
 * Reports an installer copy outcome to the user and to the host log. It picks the success or
 * failure branch by whether the error string is null.
 */
package com.fendalin.captureapp.tabs

import android.widget.TextView
import android.widget.Toast
import com.fendalin.captureapp.drivecloner.StorageVolumeHelper

internal suspend fun showInstallerCopyResult(
    controller: SettingsTabController,
    err: String?,
    vol: StorageVolumeHelper.VolumeItem,
    statusText: TextView?
) {
    if (err == null) {
        Toast.makeText(controller.getCtx(), "Copied to ${vol.label}", Toast.LENGTH_SHORT).show()
        // When statusText is null, only the toast and the log entry are produced.
        statusText?.text = "Copied to ${vol.label}"
        controller.appHost.sendLog("Worker installer copied to ${vol.path}", "info")
    } else {
        Toast.makeText(controller.getCtx(), "Copy failed: $err", Toast.LENGTH_LONG).show()
        statusText?.text = "Copy failed"
        controller.appHost.sendLog("Worker installer copy failed: $err", "error")
    }
}
