/*
 * Applies an admin token check result: on success it stores the token, marks features unlocked,
 * refreshes the tab grid and admin content and closes the sheet; otherwise it only shows an error.
 */
package com.fendalin.captureapp.tabs

import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetDialog

/** Extension to apply admin token validation result on main thread. */
internal fun AdminTabController.applyAdminUnlockResult(
    ok: Boolean, token: String, statusText: TextView?, dialog: BottomSheetDialog
) {
    if (ok) {
        featureLockPreferences.lastValidToken = token
        // Both preferences are written before the grid and admin content refresh below.
        featureLockPreferences.isUnlocked = true
        host.sendLog("Admin tab: unlocked via app admin bottom sheet", "info")
        statusText?.text = "Unlocked"
        (host.refreshTabGridFromLockedState())
        dialog.dismiss()
        refreshAdminTabContent()
    } else {
        statusText?.text = "Invalid token"
    }
}
