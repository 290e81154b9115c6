/*
 * A plain data holder for one event tied to a request and a project, with every field, including
 * createdAt, kept as a String.
 */
package com.fendalin.captureapp.data.local

data class RequestEventEntity(
    val eventId: String,
    val requestId: String,
    val projectId: String,
    val eventType: String,
    val eventSource: String,
    val message: String,
    val createdAt: String,
)
