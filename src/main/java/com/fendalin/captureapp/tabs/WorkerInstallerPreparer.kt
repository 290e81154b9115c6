package com.fendalin.captureapp.tabs

import com.fendalin.captureapp.workerinstaller.WorkerInstallerHelper

/**
 * True only when the installer directory exists or could be created.
 */
internal fun prepareWorkerInstaller(controller: SettingsTabController): Boolean {
    return WorkerInstallerHelper.getOrCreateInstallerDir(controller.getCtx()) != null
}
