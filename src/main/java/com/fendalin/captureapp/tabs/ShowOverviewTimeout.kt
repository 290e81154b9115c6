/*
 * Uses the same retry panel as the error path, but with fixed timeout wording instead of an
 * exception message.
 */
package com.fendalin.captureapp.tabs

import android.view.View

internal suspend fun NetworkTabController.showOverviewTimeout() {
    try {
        networkOverviewText?.text = "Network overview timed out. Connection basics may still be available below."
        networkErrorPanel?.let { panel ->
            panel.visibility = View.VISIBLE
            panel.text = "Network overview timed out.\n\nTap to retry."
            // Each call replaces the panel's click listener, so repeated timeouts still leave only
            // one retry action.
            panel.setOnClickListener {
                loadNetworkInfo()
            }
        }
    } catch (ignored: Exception) {}
}
