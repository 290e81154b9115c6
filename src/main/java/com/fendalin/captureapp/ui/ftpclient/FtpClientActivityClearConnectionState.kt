/*
 * Resets the activity after disconnecting: clears the connected flag, breadcrumb and file list,
 * restores the disconnected UI and root path.
 */
package com.fendalin.captureapp.ui.ftpclient

import com.fendalin.captureapp.console.AppLogger

internal suspend fun FtpClientActivity.clearConnectionState() {
    isConnected = false
    breadcrumb.clear()
    fileAdapter.setItems(emptyList())
    setUiDisconnected()
    binding.ftpPathText.setText("/")
    AppLogger.info("FtpClientActivity", "FTP disconnected")
}
