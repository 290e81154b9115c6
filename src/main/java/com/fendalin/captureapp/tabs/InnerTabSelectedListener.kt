package com.fendalin.captureapp.tabs

import android.view.View
import com.google.android.material.tabs.TabLayout
import com.fendalin.captureapp.console.AppLogger

/**
 * panelIds order must match tab positions: panel i is visible only while tab i is selected.
 */
class InnerTabSelectedListener(
    private val panelIds: List<Int>,
    private val view: View,
    private val controller: AdminTabController
) : TabLayout.OnTabSelectedListener {
    override fun onTabSelected(tab: TabLayout.Tab) {
        try {
            for (i in panelIds.indices) {
                val panel = view.findViewById<View>(panelIds[i])
                // Ids with no view in this layout are skipped.
                if (panel != null) panel.visibility = if (i == tab.position) View.VISIBLE else View.GONE
            }
            // Tab enable switches are loaded lazily the first time the second panel is shown
            if (tab.position == 1 && controller.tabEnableSwitches.isEmpty()) controller.loadTabEnableStates(view)
        } catch (ex: Exception) {
            AppLogger.error("AdminTabController", "adminInnerTab onTabSelected: " + ex.message)
        }
    }
    override fun onTabUnselected(tab: TabLayout.Tab) {}
    override fun onTabReselected(tab: TabLayout.Tab) {}
}
