/*
 * Passes the connection settings unchanged to the activity's ftpClient.
 */
package com.fendalin.captureapp.ui.ftpclient

internal suspend fun FtpClientActivity.connect(host: String, port: Int, user: String, password: String, passive: Boolean) {
    ftpClient.connect(host, port, user, password, passive)
}
