package com.fendalin.captureapp.tabs

import android.widget.TextView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun SettingsTabController.setupWorkerInstaller(statusText: TextView?) {
    // Directory creation runs off the main thread; only the boolean result returns to the UI.
    val ok = withContext(Dispatchers.IO) {
        prepareWorkerInstaller(this@setupWorkerInstaller)
    }
    withContext(Dispatchers.Main) {
        showWorkerInstallerOutcome(ok, statusText, this@setupWorkerInstaller)
    }
}
