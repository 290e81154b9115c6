package com.fendalin.captureapp.ui.ftpclient

/**
 * No dispatcher switch or catch here; callers handle threading and errors.
 */
internal suspend fun FtpClientActivity.listRemoteFiles(path: String): List<FtpFileItem> {
    // Returns the entries at the given server path
    return ftpClient.listFiles(path)
}
