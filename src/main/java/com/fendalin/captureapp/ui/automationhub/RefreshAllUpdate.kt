/*
 * Loads the fetched workers and workflows into their adapters and writes their counts to the
 * status line.
 */
package com.fendalin.captureapp.ui.automationhub

internal class RefreshAllUpdate(
    private val activity: AutomationHubActivity,
    private val workers: List<WorkerStatusItem>,
    private val workflows: List<WorkflowItem>,
) {
    fun run() {
        // The saved worker id is used first. Only when it is empty does the current selection's id
        // apply, or an empty string if nothing is selected.
        activity.workerAdapter.update(workers, activity.prefs.lastWorkerId.ifEmpty { activity.selectedWorker?.id ?: "" })
        activity.workflowAdapter.update(workflows)
        activity.statusText.text = "${workers.size} worker(s), ${workflows.size} workflow(s)"
    }
}
