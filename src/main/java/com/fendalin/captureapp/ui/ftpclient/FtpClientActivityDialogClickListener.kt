/*
 * Adapts a dialog button press into a call to FtpClientActivity.handleDialogClick, holding the
 * input field and values it needs.
 */
package com.fendalin.captureapp.ui.ftpclient

import android.content.DialogInterface
import android.widget.EditText

class FtpClientActivityDialogClickListener(
    val text: EditText,
    val activity: FtpClientActivity,
    val path: String,
    val position: Int,
    val name: String,
    val isRename: Boolean,
    val oldPath: String
) : DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface, i: Int) {
        // Forwards every stored field plus the dialog and button index.
        FtpClientActivity.handleDialogClick(text, activity, path, position, name, isRename, oldPath, di, i)
    }
}
