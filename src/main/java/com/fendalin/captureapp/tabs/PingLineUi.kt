/*
 * Writes the latest ping output line over the results text, logging rather than throwing if the
 * update fails.
 */
package com.fendalin.captureapp.tabs

import com.fendalin.captureapp.console.AppLogger

internal fun showPingLine(controller: TestingTabController, line: String) {
    try { controller.testingPingResults?.text = line } catch (e: Exception) {
        AppLogger.error("Ping", "onLine UI: ${e.message}")
    }
}
