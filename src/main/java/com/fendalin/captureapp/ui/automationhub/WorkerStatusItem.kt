/*
 * Snapshot of one worker's reported state, with a case-insensitive check of whether that status
 * means online.
 */
package com.fendalin.captureapp.ui.automationhub

data class WorkerStatusItem(
    val id: String,
    val name: String,
    val status: String,
    val metadata: Map<String, String> = emptyMap(),
    val currentWorkflow: String = "",
    val remoteScreenAllowed: Boolean = false,
) {
    fun isOnline(): Boolean = status.lowercase() in listOf("online", "idle", "running", "active")
}
