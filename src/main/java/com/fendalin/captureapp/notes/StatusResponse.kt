/*
 * Holds a status snapshot: connection flag, call counts and an optional last call.
 */
package com.fendalin.captureapp.notes

data class StatusResponse(
    val status: String,
    val connected: Boolean,
    val totalCalls: Int,
    val lastCall: String?,
    val callsToday: Int,
    val callsLastHour: Int
)
