package com.fendalin.captureapp.tabs

import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetDialog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Extension to run token validation in background and apply result on main thread. */
internal suspend fun AdminTabController.submitAdminToken(
    token: String, statusText: TextView?, dialog: BottomSheetDialog
) {
    // Network work runs on IO; running it on the main thread would throw.
    val ok = withContext(Dispatchers.IO) { (validateAdminToken(token)) }
    // Views and the dialog are touched only on Main.
    withContext(Dispatchers.Main) { (applyAdminUnlockResult(ok, token, statusText, dialog)) }
}
