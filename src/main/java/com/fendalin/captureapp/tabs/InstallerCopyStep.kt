/*
 * Makes sure the installer directory exists, then copies the installer to the volume's path.
 */
package com.fendalin.captureapp.tabs

import com.fendalin.captureapp.drivecloner.StorageVolumeHelper
import com.fendalin.captureapp.workerinstaller.WorkerInstallerHelper

internal suspend fun copyInstallerForVolume(
    controller: SettingsTabController,
    vol: StorageVolumeHelper.VolumeItem
): String? {
    WorkerInstallerHelper.getOrCreateInstallerDir(controller.getCtx())
    // Callers read null as success and any other value as the error text.
    return WorkerInstallerHelper.copyInstallerToPath(controller.getCtx(), vol.path)
}
