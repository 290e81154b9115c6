/*
 * Groups the root views of the main shell's tabs into one immutable value, so they can be handed
 * around as a single object. It only holds references to views built elsewhere and has no behavior
 * of its own.
 */
package com.fendalin.captureapp.tabs.host

import android.view.View
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

/**
 * Only the dashboard tab root, its SwipeRefreshLayout and the dynamic tab may be null, so callers
 * must null-check those three. Every other view is required at construction. As a data class,
 * equality compares every field, and copy can swap out a single view.
 */
data class MainShellTabSurfaces(
    val dashboardTabContent: View?,
    val dashboardSwipeRefresh: SwipeRefreshLayout?,
    val dashboardContent: View,
    val homeTabContent: View,
    val devicesTabContent: View,
    val phoneCameraTabContent: View,
    val uvcCameraTabContent: View,
    val fileExplorerTabContent: View,
    val networkTabContent: View,
    val testingTabContent: View,
    val wirelessTabContent: View,
    val notesTabContent: View,
    val donateTabContent: View,
    val themeTabContent: View,
    val voiceNoteTabContent: View,
    val barcodeTabContent: View,
    val siteTimerTabContent: View,
    val visitChecklistTabContent: View,
    val locationTabContent: View,
    val documentsTabContent: View,
    val settingsTabContent: View,
    val adminTabContent: View,
    val tasksTabContent: View,
    val blank1TabContent: View,
    val aboutTabContent: View,
    val legalTabContent: View,
    val consoleTabContent: View,
    val agentTabContent: View,
    val toolShellHostTabContent: View,
    val driveClonerTabContent: View,
    val webserverTabContent: View,
    val webhookTabContent: View,
    val mobileViewerTabContent: View,
    val uiContractShellTabContent: View,
    val uiContractFormsTabContent: View,
    val uiContractDataTabContent: View,
    val dynamicTabContent: View?
)
