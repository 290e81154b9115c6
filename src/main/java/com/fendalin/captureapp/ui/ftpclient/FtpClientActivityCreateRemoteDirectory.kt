/*
 * Creates a remote directory off the main thread, then reloads the current listing.
 */
package com.fendalin.captureapp.ui.ftpclient

import android.widget.Toast
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun FtpClientActivity.createRemoteDirectory(newPath: String) {
    try {
        withContext(Dispatchers.IO) { ftpClient.makeDirectory(newPath) }
        refreshCurrentDirectory()
    } catch (e: Exception) {
        // Failures from creating or refreshing become a short toast and are not rethrown.
        Toast.makeText(this, "Failed: ${e.message}", Toast.LENGTH_SHORT).show()
    }
}
