/*
 * Replaces the in-memory tab list and home quick links with a successful config result, refreshes
 * the UI built on them, then caches the tabs as JSON with the result's update time.
 */
package com.fendalin.captureapp

import com.fendalin.captureapp.config.FttConfigApiClient

internal fun applyTabConfig(manager: TabManager, result: FttConfigApiClient.TabConfigResult.Success) {
    val ma = manager.ma
    ma.currentTabConfigList.clear()
    ma.currentTabConfigList.addAll(result.tabs)
    // Merging runs on the freshly replaced list, before the display list or spinner is built from
    // it.
    manager.mergeContractTabsIfNeeded(ma.currentTabConfigList)
    ma.homeQuickLinksList = result.homeQuickLinks
    // Clamps the column count into 1..4, so 0 becomes 1 and 6 becomes 4.
    ma.homeQuickLinksColumns = result.homeQuickLinksColumns.coerceIn(1, 4)
    ma.applyHomeQuickLinks()
    ma.tabConfigAdapter?.updateItems(manager.getDisplayTabList())
    manager.populateStartupTabSpinner()
    ma.tryOpenPendingUiContractTab()
    ma.scheduleDeviceRuntimeSnapshot(reason = "tab_config")
    // Cache the received tab config
    val json = org.json.JSONObject()
    // Only tabs go into this JSON; quick links and their column count are not cached here.
    json.put("tabs", org.json.JSONArray(result.tabs.map { t ->
        org.json.JSONObject().apply {
            put("id", t.id); put("label", t.label); put("icon", t.icon)
            put("order", t.order); put("content_type", t.contentType)
            put("content_slug", t.contentSlug); put("requires_token", t.requiresToken)
            put("tab_title", t.tabTitle); put("button_color_hex", t.buttonColorHex)
            put("active_color_hex", t.activeColorHex); put("disabled_color_hex", t.disabledColorHex)
            put("override_theme_color", t.overrideThemeColor)
        }
    }))
    ma.fttConfigCache?.saveTabConfig(json.toString(), result.updatedAt)
}
