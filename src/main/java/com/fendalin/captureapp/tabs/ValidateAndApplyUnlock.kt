package com.fendalin.captureapp.tabs

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Runs on IO for network, then applies unlock result on main. */
internal suspend fun SettingsTabController.validateAndApplyUnlock(token: String, statusText: android.widget.TextView?) {
    val ok = withContext(Dispatchers.IO) { validateTokenTask(token) }
    // View updates need the main thread; network errors already arrive here as ok = false.
    withContext(Dispatchers.Main) { applyUnlockResult(ok, token, statusText) }
}
