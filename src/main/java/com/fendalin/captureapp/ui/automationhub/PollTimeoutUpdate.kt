package com.fendalin.captureapp.ui.automationhub

internal class PollTimeoutUpdate(
    private val activity: AutomationHubActivity,
) {
    fun run() {
        // The command may still finish on the worker; only this screen stops waiting for it.
        activity.tdResultText?.append("\n\nNo result after 90 s; the command may still be running.")
    }
}
