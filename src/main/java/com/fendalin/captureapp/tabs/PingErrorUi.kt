/*
 * Overwrites the ping results text with the exception message; skipped when that view is null.
 */
package com.fendalin.captureapp.tabs

internal fun showPingError(controller: TestingTabController, e: Exception) {
    controller.testingPingResults?.text = "❌ Error: ${e.message}"
}
