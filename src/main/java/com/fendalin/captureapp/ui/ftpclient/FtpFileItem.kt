package com.fendalin.captureapp.ui.ftpclient

/**
 * One entry of a remote directory listing. path is the full server path; lastModifiedMs is 0
 * when the server gave no timestamp.
 */
data class FtpFileItem(
    val name: String,
    val path: String,
    val isDirectory: Boolean,
    val size: Long,
    val lastModifiedMs: Long,
)
