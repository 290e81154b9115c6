package com.fendalin.captureapp.documents

import android.net.Uri

/**
 * One file found under a picked document tree. modifiedDate is epoch milliseconds (0 when the
 * provider does not report it); mimeType may be null for providers that give no type.
 */
data class DocumentItem(
    val uri: Uri,
    val name: String,
    val size: Long,
    val modifiedDate: Long,
    val mimeType: String?
)
