/*
 * Asks the client to stop the worker's workflow, then hands the result or error to the activity on
 * the main thread.
 */
package com.fendalin.captureapp.ui.automationhub

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun stopCurrentWorkflow(
    client: AutomationApiClient,
    worker: WorkerStatusItem,
    activity: AutomationHubActivity,
) {
    try {
        val result = client.stopWorkflow(worker.id)
        withContext(Dispatchers.Main) {
            activity.showWorkflowStopResult(result, worker)
        }
    } catch (e: Exception) {
        withContext(Dispatchers.Main) {
            activity.showWorkflowStopError(e)
        }
    }
}
