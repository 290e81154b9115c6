/*
 * Replaces the command list text with the message of a failed refresh.
 */
package com.fendalin.captureapp.ui.automationhub

internal class RefreshCommandsErrorUpdate(
    private val activity: AutomationHubActivity,
    private val e: Exception,
) {
    fun run() {
        activity.commandsText.text = "Error: ${e.message}"
    }
}
