/*
 * Holds a worker's identifier, status text and an optional extra string.
 */
package com.fendalin.captureapp.data.remote

data class WorkerDto(
    val workerId: String,
    val status: String,
    val extra: String? = null
)
