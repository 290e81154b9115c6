/*
 * Outcome of a sync: success, offline, or failure holding its error.
 */
package com.fendalin.captureapp.tasks

sealed class SyncResult {
    object Success : SyncResult()
    object Offline : SyncResult()
    data class Failure(val error: Throwable) : SyncResult()
}
