/*
 * Runs the installer copy for one volume off the main thread. It then hands the resulting error
 * string to the UI reporter, where null means success.
 */
package com.fendalin.captureapp.tabs

import android.widget.TextView
import com.fendalin.captureapp.drivecloner.StorageVolumeHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun runInstallerCopy(
    controller: SettingsTabController,
    vol: StorageVolumeHelper.VolumeItem,
    statusText: TextView?
) {
    val err = withContext(Dispatchers.IO) {
        copyInstallerForVolume(controller = controller, vol = vol)
    }
    // Toasts and TextView updates have to run on the main thread.
    withContext(Dispatchers.Main) {
        showInstallerCopyResult(
            controller = controller,
            err = err,
            vol = vol,
            statusText = statusText
        )
    }
}
