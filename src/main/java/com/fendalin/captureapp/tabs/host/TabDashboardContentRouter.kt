package com.fendalin.captureapp.tabs.host

import android.util.Log
import android.view.View
import com.fendalin.captureapp.config.FttConfigApiClient.TabConfigItem
import com.fendalin.captureapp.console.AppLogger

/**
 * Shows the content of a tab opened from the grid or the dashboard: native tabs show their own
 * content view (Home when the id has none) and then run their tab logic; tabs whose config gives
 * web content with a slug show the dynamic WebView surface and load the page for that slug.
 */
object TabDashboardContentRouter {

    private const val TAG = "TabDashboardRouter"

    fun route(
        item: TabConfigItem,
        tabIdToContentView: Map<String, View?>,
        homeView: View,
        dynamicView: View?,
        showTab: (View) -> Unit,
        loadDynamic: (String) -> Unit,
        runTabLogic: (String) -> Unit,
    ) {
        val slug = item.contentSlug?.trim().orEmpty()
        // Web content needs both a slug and the dynamic surface; otherwise the tab opens natively.
        if (!item.contentType.equals("native", ignoreCase = true) && slug.isNotEmpty() && dynamicView != null) {
            Log.d(TAG, "route: ${item.id} -> dynamic page $slug")
            showTab(dynamicView)
            loadDynamic(slug)
            return
        }
        val view = tabIdToContentView[item.id]
        if (view == null) {
            Log.w(TAG, "route: no content view for ${item.id}, showing Home")
            AppLogger.warn(TAG, "route: no content view for ${item.id}")
        }
        showTab(view ?: homeView)
        runTabLogic(item.id)
    }
}
