/*
 * Looks up the header views from the activity by id and pushes title text and visibility into
 * them. initialize() runs in a fixed order: find the views, bind listeners, then apply the initial
 * chrome, so the apply steps act on views already found. titleProvider and chromeVisibility are
 * called afresh on every refresh, so title and visibility follow the caller's current state and
 * are never cached. The dashboard panel's shown state is read from the view itself and is not kept
 * in a field.
 */
package com.fendalin.captureapp.main

import android.view.View
import android.widget.Button
import android.widget.TextView
import com.fendalin.captureapp.R
import com.fendalin.captureapp.architecture.ComponentManager
import com.fendalin.captureapp.host.AppHost

/**
 * Owns the header views and keeps the title, subtitle, tab strip and dashboard panel in step.
 * [titleProvider] gives the header title for the current tab; [chromeVisibility] whether the
 * subtitle and the tab strip (the menu's filter bar) show.
 */
class MainActivityHeaderManager(
    val host: AppHost,
    private val titleProvider: () -> String = { "FTT" },
    private val chromeVisibility: () -> Pair<Boolean, Boolean> = { true to true }
) : ComponentManager {

    private val TAG = "HeaderManager"

    // Views owned by this manager
    private var headerTitle: TextView? = null
    private var headerSubtitle: TextView? = null
    private var dashboardButton: Button? = null
    private var dashboardPanel: View? = null
    private var tabStrip: View? = null

    override fun initialize() {
        try {
            // The order matters: the apply steps write through the view fields, and before
            // setupViews() has run those writes fall on null and do nothing.
            setupViews()
            bindListeners()
            applyInitialState()
            host.sendLog("✅ HeaderManager initialized", "debug")
        } catch (e: Exception) {
            host.sendLog("❌ HeaderManager init error: ${e.message}", "error")
            throw e
        }
    }

    override fun cleanup() {
        host.sendLog("✅ HeaderManager cleaned up", "debug")
    }

    // ============================================
    // VIEW SETUP
    // ============================================

    private fun setupViews() {
        try {
            val activity = host.activity
            // Activity.findViewById returns null for an id that the current layout lacks. The
            // fields are nullable and every later write uses a safe call, so a missing view is
            // skipped.
            headerTitle = activity.findViewById(R.id.headerTitleText)
            headerSubtitle = activity.findViewById(R.id.subtitleText)
            dashboardPanel = activity.findViewById(R.id.dashboardTabContent)
            tabStrip = activity.findViewById(R.id.menuFilterTabsBar)
            host.sendLog("HeaderManager views setup", "debug")
        } catch (e: Exception) {
            host.sendLog("Error setting up header views: ${e.message}", "error")
        }
    }

    private fun bindListeners() {
        dashboardButton?.setOnClickListener { showDashboardFromHeader() }
    }

    private fun applyInitialState() {
        // Runs the theme step first, then subtitle and tab strip visibility, then the title text
        // from titleProvider.
        applyMainChromeLayoutFromThemePrefs()
        applyMainChromeSubtitleAndTabStripVisibility()
        applyHeaderTitleUi()
    }

    // ============================================
    // PUBLIC API FOR HEADER HANDLING
    // ============================================

    fun applyMainChromeLayoutFromThemePrefs() {
        try {
            host.sendLog("Header theme applied", "debug")
        } catch (e: Exception) {
            host.sendLog("Error applying header theme: ${e.message}", "error")
        }
    }

    fun persistAppHeaderTitleFromServer() {
        try {
            // Sets the literal "FTT" rather than the titleProvider value. A later
            // applyHeaderTitleUi() or updateHeaderNavAfterShellChange() overwrites it with the
            // provider's label.
            val appTitle = "FTT"
            headerTitle?.text = appTitle
            host.sendLog("Header title updated: $appTitle", "debug")
        } catch (e: Exception) {
            host.sendLog("Error updating header title: ${e.message}", "error")
        }
    }

    fun updateHeaderNavAfterShellChange() {
        // This method has no try block, so an exception thrown by titleProvider reaches the
        // caller, whereas applyHeaderTitleUi() catches it and logs it.
        val currentTabLabel = getCurrentTabLabelForHeader()

        headerTitle?.text = currentTabLabel

        // Send log about tab change
        sendTabSwitchedLog()

        // Update subtitle/tab visibility
        applyMainChromeSubtitleAndTabStripVisibility()
    }

    fun getCurrentTabLabelForHeader(): String {
        // The lambda is called each time; with the default provider the result is always "FTT".
        return titleProvider()
    }

    fun sendTabSwitchedLog() {
        try {
            host.sendLog("Tab switched", "info")
        } catch (e: Exception) {
            host.sendLog("Error logging tab switch: ${e.message}", "warn")
        }
    }

    fun showDashboardFromHeader() {
        try {
            // The state comes from the view. If the panel is null this reads false, so the log
            // below says "true" although no view changed.
            val isDashboardVisible = isDashboardPanelVisible()

            dashboardPanel?.visibility =
                if (isDashboardVisible) View.GONE else View.VISIBLE

            host.sendLog("Dashboard toggled: ${!isDashboardVisible}", "debug")
        } catch (e: Exception) {
            host.sendLog("Error toggling dashboard: ${e.message}", "error")
        }
    }

    fun isDashboardPanelVisible(): Boolean {
        // Only VISIBLE counts. INVISIBLE and GONE both read as hidden, so a toggle from INVISIBLE
        // makes the panel VISIBLE.
        return dashboardPanel?.visibility == View.VISIBLE
    }

    fun applyHeaderTitleUi() {
        try {
            val tabLabel = getCurrentTabLabelForHeader()
            headerTitle?.text = tabLabel
            host.sendLog("Header UI applied: $tabLabel", "debug")
        } catch (e: Exception) {
            host.sendLog("Error applying header title UI: ${e.message}", "error")
        }
    }

    fun applyMainChromeSubtitleAndTabStripVisibility() {
        try {
            // The pair's first value is for the subtitle and its second for the tab strip. The
            // default true to true shows both.
            val (subtitleVisible, stripVisible) = chromeVisibility()
            // Show tab strip
            tabStrip?.visibility = if (stripVisible) View.VISIBLE else View.GONE

            // Show subtitle
            headerSubtitle?.visibility = if (subtitleVisible) View.VISIBLE else View.GONE

        } catch (e: Exception) {
            host.sendLog("Error applying chrome subtitle/strip: ${e.message}", "error")
        }
    }
}
