/*
 * Holds one keyed sync record with a Long timestamp and a success flag.
 */
package com.fendalin.captureapp.data.local

data class SyncStateEntity(
    val key: String,
    val lastSyncAt: Long,
    val success: Boolean,
)
