/*
 * Holds a request's summary fields, the same as the detail form minus description.
 */
package com.fendalin.captureapp.data.remote

data class RequestDto(
    val requestId: String,
    val projectId: String,
    val title: String,
    val status: String,
    val requestType: String,
    val priority: String,
    val createdAt: String,
)
