/*
 * Reports a failed network load in both the overview text and the error panel. The panel becomes a
 * tap-to-retry button that calls loadNetworkInfo.
 */
package com.fendalin.captureapp.tabs

import android.view.View

internal suspend fun NetworkTabController.showOverviewError(e: Exception) {
    try {
        // A null exception message falls back to "Unknown error".
        networkOverviewText?.text = "Network load error: ${e.message ?: "Unknown error"}"
        networkErrorPanel?.let { panel ->
            panel.visibility = View.VISIBLE
            panel.text = "Network load error: ${e.message ?: "Unknown error"}\n\nTap to retry."
            panel.setOnClickListener {
                loadNetworkInfo()
            }
        }
    } catch (ignored: Exception) {}
}
