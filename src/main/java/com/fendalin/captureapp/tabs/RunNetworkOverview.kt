/*
 * Entry point that hands the work straight to the controller's loadNetworkOverview.
 */
package com.fendalin.captureapp.tabs

internal suspend fun NetworkTabController.runNetworkOverview() {
    loadNetworkOverview()
}
