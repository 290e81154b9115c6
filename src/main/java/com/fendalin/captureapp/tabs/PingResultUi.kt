/*
 * Appends one ping result to the list and scrolls to it, logging any failure instead of throwing.
 */
package com.fendalin.captureapp.tabs

import com.fendalin.captureapp.console.AppLogger
import com.fendalin.captureapp.ui.networkprobe.PingResultItem

internal fun updatePingResultUi(
    controller: TestingTabController,
    item: PingResultItem
) {
    try {
        controller.pingResultAdapter?.addResult(item)
        // A null adapter gives 1, so the scroll target is 0; with 5 items it scrolls to 4.
        val count = controller.pingResultAdapter?.itemCount ?: 1
        controller.pingResultsRecyclerView?.scrollToPosition(count - 1)
    } catch (e: Exception) {
        AppLogger.error("Ping", "onPingResult UI: ${e.message}")
    }
}
