/*
 * Holds one request's fields, including its description; status, priority and createdAt stay
 * unparsed strings.
 */
package com.fendalin.captureapp.data.remote

data class RequestDetailDto(
    val requestId: String,
    val projectId: String,
    val title: String,
    val description: String,
    val status: String,
    val requestType: String,
    val priority: String,
    val createdAt: String,
)
