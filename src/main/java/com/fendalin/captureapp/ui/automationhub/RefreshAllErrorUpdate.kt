/*
 * Replaces the status line with the message of a failed refresh.
 */
package com.fendalin.captureapp.ui.automationhub

internal class RefreshAllErrorUpdate(
    private val activity: AutomationHubActivity,
    private val e: Exception,
) {
    fun run() {
        activity.statusText.text = "Refresh error: ${e.message}"
    }
}
