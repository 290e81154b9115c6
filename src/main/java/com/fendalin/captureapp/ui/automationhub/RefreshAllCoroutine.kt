/*
 * Fetches the workers and then the workflows, then shows both lists on the main thread, or shows
 * the error if either call throws.
 */
package com.fendalin.captureapp.ui.automationhub

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class RefreshAllCoroutine(
    private val client: AutomationApiClient,
    private val activity: AutomationHubActivity,
) {
    suspend fun run() {
        try {
            val workers = client.listWorkers()
            // This call runs only after listWorkers returns. If either call fails, neither list is
            // updated, so the adapters keep their old contents.
            val workflows = client.listWorkflows()
            withContext(Dispatchers.Main) {
                RefreshAllUpdate(activity, workers, workflows).run()
            }
        } catch (e: Exception) {
            withContext(Dispatchers.Main) {
                RefreshAllErrorUpdate(activity, e).run()
            }
        }
    }
}
