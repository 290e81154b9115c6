/*
 * Writes a remote file into a content URI and returns false when no output stream opens.
 */
package com.fendalin.captureapp.ui.ftpclient

import android.net.Uri

internal suspend fun FtpClientActivity.downloadFile(uri: Uri, item: FtpFileItem): Boolean {
    return contentResolver.openOutputStream(uri)?.use { out ->
        ftpClient.downloadFile(item.path, out)
    } ?: false
}
