package com.fendalin.captureapp.tabs

import com.fendalin.captureapp.MainActivity
import com.fendalin.captureapp.workerinstaller.WorkerInstallerHelper

/**
 * True only when the installer directory exists or could be created and, when the admin config
 * names a worker package URL, the package is in it.
 */
internal fun prepareWorkerInstaller(controller: SettingsTabController): Boolean {
    val url = (controller.getCtx() as? MainActivity)?.workerPackageUrl.orEmpty()
    return WorkerInstallerHelper.getOrCreateInstallerDir(controller.getCtx()) != null &&
        (url.isBlank() || WorkerInstallerHelper.downloadPackageToInstallerDir(controller.getCtx(), url))
}
