/*
 * Switches to the main dispatcher so a ping output line from a background coroutine can be shown.
 */
package com.fendalin.captureapp.tabs

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun handlePingLine(
    controller: TestingTabController,
    line: String
) {
    withContext(Dispatchers.Main) { showPingLine(controller, line) }
}
