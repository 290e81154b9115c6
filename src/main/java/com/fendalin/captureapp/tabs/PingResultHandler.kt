/*
 * Moves a finished ping result onto the main dispatcher for the list update, suspending the caller
 * until it completes.
 */
package com.fendalin.captureapp.tabs

import com.fendalin.captureapp.ui.networkprobe.PingResultItem
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun handlePingResult(
    controller: TestingTabController,
    item: PingResultItem
) {
    withContext(Dispatchers.Main) { updatePingResultUi(controller, item) }
}
