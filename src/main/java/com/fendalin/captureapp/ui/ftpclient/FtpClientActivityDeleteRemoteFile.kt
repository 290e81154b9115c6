/*
 * Deletes a remote file on the IO dispatcher, then refreshes the listing and logs the deleted
 * path.
 */
package com.fendalin.captureapp.ui.ftpclient

import android.widget.Toast
import com.fendalin.captureapp.console.AppLogger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun FtpClientActivity.deleteRemoteFile(item: FtpFileItem) {
    try {
        withContext(Dispatchers.IO) { ftpClient.deleteFile(item.path) }
        // Refresh and log run only if deleteFile returns without throwing.
        refreshCurrentDirectory()
        AppLogger.info("FtpClientActivity", "FTP deleted: ${item.path}")
    } catch (e: Exception) {
        // Errors from the delete or the refresh show as a toast.
        Toast.makeText(this, "Delete failed: ${e.message}", Toast.LENGTH_SHORT).show()
    }
}
