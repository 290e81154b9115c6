/*
 * Tracks which ViewPager page is current and reports tab events through host.sendLog.
 * currentTabPosition is updated from two places: the page-change listener's onPageSelected, and
 * switchToTabAtPosition(), which also moves the pager. viewPager is nullable and used through safe
 * calls, so with no pager the position field still changes and cleanup()'s listener removal does
 * nothing. selectTab() logs the id it receives and changes no state.
 */
package com.fendalin.captureapp.main

import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager.widget.ViewPager
import com.fendalin.captureapp.architecture.ComponentManager
import com.fendalin.captureapp.host.AppHost

class MainActivityTabController(
    val host: AppHost
) : ComponentManager {

    private val TAG = "TabController"
    /**
     * host.activity is captured once, at construction.
     */
    private val activity: AppCompatActivity = host.activity

    private var viewPager: ViewPager? = null
    /**
     * A zero-based page index, starting at the first page.
     */
    private var currentTabPosition = 0

    override fun initialize() {
        try {
            setupViewPager()
            setupTabSelectionListener()
            host.sendLog("✅ TabController initialized", "debug")
        } catch (e: Exception) {
            host.sendLog("❌ TabController init error: ${e.message}", "error")
            throw e
        }
    }

    override fun cleanup() {
        // Removal matches the same listener instance that pageChangeListener holds, and it is
        // skipped entirely while viewPager is null.
        viewPager?.removeOnPageChangeListener(pageChangeListener)
        host.sendLog("✅ TabController cleaned up", "debug")
    }

    // ============================================
    // VIEW SETUP
    // ============================================

    private fun setupViewPager() {
        try {
            host.sendLog("ViewPager setup placeholder", "debug")
        } catch (e: Exception) {
            host.sendLog("Error setting up ViewPager: ${e.message}", "error")
        }
    }

    private fun setupTabSelectionListener() {
        host.sendLog("Tab selection listeners bound", "debug")
    }

    // ============================================
    // EVENT HANDLERS
    // ============================================

    private val pageChangeListener = object : ViewPager.OnPageChangeListener {
        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

        // position is the zero-based index of the newly selected page, and it replaces the stored
        // index before the log.
        override fun onPageSelected(position: Int) {
            currentTabPosition = position
            onTabSelected(position)
        }

        override fun onPageScrollStateChanged(state: Int) {}
    }

    /**
     * Called when a page is selected
     */
    private fun onTabSelected(position: Int) {
        try {
            host.sendLog("Tab selected: position=$position", "info")
        } catch (e: Exception) {
            host.sendLog("Error handling tab selection: ${e.message}", "error")
        }
    }

    // ============================================
    // PUBLIC API
    // ============================================

    fun selectTab(tabId: String) {
        try {
            host.sendLog("Selecting tab: $tabId", "info")
        } catch (e: Exception) {
            host.sendLog("Error selecting tab: ${e.message}", "error")
        }
    }

    fun getCurrentTabPosition(): Int = currentTabPosition

    fun switchToTabAtPosition(position: Int) {
        try {
            // ViewPager clamps the index to its adapter's page count, but the field below stores
            // the raw value. With 3 pages, position 7 shows page 2 while currentTabPosition holds
            // 7.
            viewPager?.setCurrentItem(position)
            currentTabPosition = position
            host.sendLog("Switched to tab at position: $position", "debug")
        } catch (e: Exception) {
            host.sendLog("Error switching tab: ${e.message}", "error")
        }
    }
}
