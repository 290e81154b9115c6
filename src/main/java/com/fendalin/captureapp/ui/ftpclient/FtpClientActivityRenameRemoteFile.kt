/*
 * Renames a remote file by path and returns the ftpClient's result.
 */
package com.fendalin.captureapp.ui.ftpclient

internal suspend fun FtpClientActivity.renameRemoteFile(item: FtpFileItem, newPath: String): Boolean {
    return ftpClient.renameFile(item.path, newPath)
}
