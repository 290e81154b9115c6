/*
 * Holds one HTTP request with its response code, body, duration and timestamp.
 */
package com.fendalin.captureapp.ui.httpclient

data class HttpRequestRecord(
    val method: String,
    val url: String,
    val headers: Map<String, String>,
    val body: String,
    val responseCode: Int,
    val responseBody: String,
    val durationMs: Long,
    val timestampMs: Long
)
