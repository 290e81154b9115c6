/*
 * Overwrites the ping results text with a cancel notice; skipped when that view is null.
 */
package com.fendalin.captureapp.tabs

internal fun showPingCancelled(controller: TestingTabController) {
    controller.testingPingResults?.text = "⏹ Ping cancelled."
}
