/*
 * Applies a token check's result: success stores the token, sets the unlocked flag, then refreshes
 * the admin fields, tab grid and admin tab and logs; failure only changes the status text.
 */
package com.fendalin.captureapp.tabs

/** On main thread. Updates UI and unlock state after validation. */
internal fun SettingsTabController.applyUnlockResult(ok: Boolean, token: String, statusText: android.widget.TextView?) {
    if (ok) {
        featureLockPreferences.lastValidToken = token
        featureLockPreferences.isUnlocked = true
        statusText?.text = "Unlocked"
        applyAppAdminApkFieldsState()
        appHost.refreshTabGridFromLockedState()
        appHost.refreshAdminTabContent()
        appHost.sendLog("Admin unlocked via Validate", "info")
    } else {
        statusText?.text = "Invalid token"
    }
}
