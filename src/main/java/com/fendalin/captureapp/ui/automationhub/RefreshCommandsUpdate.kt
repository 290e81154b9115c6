/*
 * Shows the commands as plain text, one line per command.
 */
package com.fendalin.captureapp.ui.automationhub

internal class RefreshCommandsUpdate(
    private val activity: AutomationHubActivity,
    private val cmds: List<CommandItem>,
) {
    fun run() {
        activity.commandsText.text = if (cmds.isEmpty()) "No commands"
        else cmds.take(20).joinToString("\n") { "[${it.status}] ${it.type} (${it.id.take(8)})" }
    }
}
