package com.fendalin.captureapp.ui.automationhub

internal class PollTestResultUpdate(
    private val activity: AutomationHubActivity,
    private val text: String,
    private val status: String,
) {
    fun run() {
        // Appends below the "queued" line, so the command id stays visible above the result.
        activity.tdResultText?.append("\n\nResult [$status]:\n$text")
    }
}
