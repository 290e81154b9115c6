/*
 * Tracks whether a dashboard panel is shown and drives it through toggle, show and hide calls.
 * isVisible is the source of truth: each public call updates it first and then mirrors it onto
 * dashboardPanel as VISIBLE or GONE. That write uses a safe call, so while the panel is null only
 * the flag changes. Any change to visible, through toggleDashboard or showDashboard, also calls
 * refreshDashboardContent(); hiding does not.
 */
package com.fendalin.captureapp.main

import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.fendalin.captureapp.architecture.ComponentManager
import com.fendalin.captureapp.host.AppHost

class MainActivityDashboard(
    val host: AppHost
) : ComponentManager {

    private val TAG = "Dashboard"
    /**
     * host.activity is read once, when this object is constructed.
     */
    private val activity: AppCompatActivity = host.activity

    private var dashboardPanel: View? = null
    /**
     * Starts false and is never read back from the view, so a visibility change made to the panel
     * elsewhere is not seen here.
     */
    private var isVisible = false

    override fun initialize() {
        try {
            setupDashboardView()
            host.sendLog("✅ Dashboard initialized", "debug")
        } catch (e: Exception) {
            host.sendLog("❌ Dashboard init error: ${e.message}", "error")
            throw e
        }
    }

    override fun cleanup() {
        host.sendLog("✅ Dashboard cleaned up", "debug")
    }

    private fun setupDashboardView() {
        try {
            host.sendLog("Dashboard view setup placeholder", "debug")
        } catch (e: Exception) {
            host.sendLog("Error setting up dashboard view: ${e.message}", "error")
        }
    }

    private fun setupDashboardToggle() {
        try {
            host.sendLog("Dashboard toggle placeholder", "debug")
        } catch (e: Exception) {
            host.sendLog("Error setting up dashboard toggle: ${e.message}", "error")
        }
    }

    // ============================================
    // PUBLIC API
    // ============================================

    fun toggleDashboard() {
        try {
            // The flag flips before the view is updated. Only a hidden-to-visible flip reaches the
            // refresh below; visible-to-hidden only hides and logs.
            isVisible = !isVisible

            dashboardPanel?.visibility = if (isVisible) View.VISIBLE else View.GONE

            host.sendLog("Dashboard toggled: visible=$isVisible", "debug")

            if (isVisible) {
                // Refresh dashboard data when shown
                refreshDashboardContent()
            }

        } catch (e: Exception) {
            host.sendLog("Error toggling dashboard: ${e.message}", "error")
        }
    }

    fun showDashboard() {
        try {
            // Calling this while already visible does nothing: no refresh and no log.
            if (!isVisible) {
                isVisible = true
                dashboardPanel?.visibility = View.VISIBLE
                refreshDashboardContent()
                host.sendLog("Dashboard shown", "debug")
            }
        } catch (e: Exception) {
            host.sendLog("Error showing dashboard: ${e.message}", "error")
        }
    }

    fun hideDashboard() {
        try {
            // Calling this while already hidden does nothing and logs nothing.
            if (isVisible) {
                isVisible = false
                dashboardPanel?.visibility = View.GONE
                host.sendLog("Dashboard hidden", "debug")
            }
        } catch (e: Exception) {
            host.sendLog("Error hiding dashboard: ${e.message}", "error")
        }
    }

    // ============================================
    // INTERNAL HELPERS
    // ============================================

    private fun refreshDashboardContent() {
        try {
            host.sendLog("Dashboard content refreshed", "debug")
        } catch (e: Exception) {
            host.sendLog("Error refreshing dashboard: ${e.message}", "error")
        }
    }

    /**
     * Reports the tracked flag, not the panel view's actual visibility.
     */
    fun isDashboardVisible(): Boolean = isVisible
}
