package com.fendalin.captureapp.tabs.host

import android.util.Log
import android.view.View

/**
 * Shows one tab surface of the main shell at a time, over the content area that otherwise holds
 * the tab grid ([menuView]). Showing a surface hides the grid and every other surface; [showMenu]
 * hides all surfaces and brings the grid back. A view that is not one of [surfaces] (a tab content
 * outside [MainShellTabSurfaces], e.g. the voice memo container) is taken into the set the first
 * time it is shown, so it is hidden again with the others.
 */
class MainShellTabHost(
    surfaces: MainShellTabSurfaces,
    private val menuView: View,
    private val onSurfaceChanged: (View?) -> Unit = {},
) {

    private val allSurfaces: LinkedHashSet<View> = LinkedHashSet<View>().apply {
        surfaces.dashboardTabContent?.let { add(it) }
        add(surfaces.dashboardContent)
        add(surfaces.homeTabContent)
        add(surfaces.devicesTabContent)
        add(surfaces.phoneCameraTabContent)
        add(surfaces.uvcCameraTabContent)
        add(surfaces.fileExplorerTabContent)
        add(surfaces.networkTabContent)
        add(surfaces.testingTabContent)
        add(surfaces.wirelessTabContent)
        add(surfaces.notesTabContent)
        add(surfaces.donateTabContent)
        add(surfaces.themeTabContent)
        add(surfaces.voiceNoteTabContent)
        add(surfaces.barcodeTabContent)
        add(surfaces.siteTimerTabContent)
        add(surfaces.visitChecklistTabContent)
        add(surfaces.locationTabContent)
        add(surfaces.documentsTabContent)
        add(surfaces.settingsTabContent)
        add(surfaces.adminTabContent)
        add(surfaces.tasksTabContent)
        add(surfaces.blank1TabContent)
        add(surfaces.aboutTabContent)
        add(surfaces.legalTabContent)
        add(surfaces.consoleTabContent)
        add(surfaces.agentTabContent)
        add(surfaces.toolShellHostTabContent)
        add(surfaces.driveClonerTabContent)
        add(surfaces.webserverTabContent)
        add(surfaces.webhookTabContent)
        add(surfaces.mobileViewerTabContent)
        add(surfaces.uiContractShellTabContent)
        add(surfaces.uiContractFormsTabContent)
        add(surfaces.uiContractDataTabContent)
        surfaces.dynamicTabContent?.let { add(it) }
    }

    /** The surface shown now, or null while the grid is shown. */
    var currentSurface: View? = null
        private set

    /** True while any tab surface, rather than the grid, fills the content area. */
    val isAnyTabSurfaceVisible: Boolean
        get() = allSurfaces.any { it.visibility == View.VISIBLE }

    fun showTab(view: View) {
        try {
            allSurfaces.add(view)
            for (s in allSurfaces) {
                if (s !== view) s.visibility = View.GONE
            }
            menuView.visibility = View.GONE
            view.visibility = View.VISIBLE
            currentSurface = view
            onSurfaceChanged(view)
        } catch (e: Exception) {
            Log.e(TAG, "showTab: ${e.message}", e)
        }
    }

    fun showMenu() {
        try {
            for (s in allSurfaces) s.visibility = View.GONE
            menuView.visibility = View.VISIBLE
            currentSurface = null
            onSurfaceChanged(null)
        } catch (e: Exception) {
            Log.e(TAG, "showMenu: ${e.message}", e)
        }
    }

    companion object {
        private const val TAG = "MainShellTabHost"
    }
}
