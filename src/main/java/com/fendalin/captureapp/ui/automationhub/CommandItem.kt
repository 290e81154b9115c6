/*
 * Immutable record of one command tied to a worker, with an empty payload by default.
 */
package com.fendalin.captureapp.ui.automationhub

data class CommandItem(
    val id: String,
    val workerId: String,
    val type: String,
    val status: String,
    val payload: String = ""
)
