package com.fendalin.captureapp.ui.httpclient

/**
 * One editable request header row; HttpHeadersAdapter writes edits back into key and value.
 */
data class HeaderItem(
    var key: String,
    var value: String,
)
