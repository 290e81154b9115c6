/*
 * Hides the error panel and shows a progress message. Each step has its own try, so a failure in
 * one cannot skip the other.
 */
package com.fendalin.captureapp.tabs

import android.view.View

internal suspend fun NetworkTabController.showLoadingState() {
    try {
        networkErrorPanel?.visibility = View.GONE
    } catch (ignored: Exception) {}
    try {
        networkOverviewText?.text = "Collecting network details..."
    } catch (ignored: Exception) {}
}
