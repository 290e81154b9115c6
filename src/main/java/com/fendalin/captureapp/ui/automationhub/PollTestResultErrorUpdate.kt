/*
 * Appends the poll error message to the test result text, and does nothing when that view is null.
 */
package com.fendalin.captureapp.ui.automationhub

internal class PollTestResultErrorUpdate(
    private val activity: AutomationHubActivity,
    private val e: Exception,
) {
    fun run() {
        activity.tdResultText?.append("\n\nPoll error: ${e.message}")
    }
}
