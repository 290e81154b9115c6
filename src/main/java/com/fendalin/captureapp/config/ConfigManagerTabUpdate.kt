/*
 * Applies a tab config fetch result in three steps: the tab list, then the home quick links, then
 * the cache. Only a Success is handled, because the cast throws for any other result. That
 * exception, like any later one, is caught and logged once, and the remaining steps are skipped.
 */
package com.fendalin.captureapp.config

import android.util.Log

import org.json.JSONArray
import org.json.JSONObject

/** Applies a fetched tab config to the UI and saves it to the config cache. */
internal fun ConfigManager.applyTabConfigUpdate(result: FttConfigApiClient.TabConfigResult) =
    try {
        val success = result as FttConfigApiClient.TabConfigResult.Success
        // Uses element-wise list equality, so the UI refresh below runs only when the tabs or
        // their order actually differ.
        val changed = ma.currentTabConfigList != success.tabs
        if (changed) {
            ma.currentTabConfigList.clear()
            ma.currentTabConfigList.addAll(success.tabs)
            // Merging runs on the freshly replaced list, so contract tabs are re-added after every
            // change.
            ma.mergeContractTabsIfNeeded(ma.currentTabConfigList)
            ma.tabConfigAdapter?.updateItems(ma.displayTabList)
            ma.sendLog("Tab config updated from poll", "info")
        }
        ma.homeQuickLinksList = success.homeQuickLinks
        // Clamps the column count to 1..4; for example, 0 becomes 1 and 6 becomes 4.
        ma.homeQuickLinksColumns = success.homeQuickLinksColumns.coerceIn(1, 4)
        ma.applyHomeQuickLinks()
        // The cache is rewritten on every Success, even when nothing changed, and it holds
        // success.tabs without any merged contract tabs.
        val o = JSONObject()
        o.put("tabs", JSONArray(success.tabs.map { t ->
            JSONObject().apply {
                put("id", t.id)
                put("label", t.label)
                put("icon", t.icon)
                put("order", t.order)
                put("content_type", t.contentType)
                put("content_slug", t.contentSlug)
                put("requires_token", t.requiresToken)
                put("tab_title", t.tabTitle)
                put("button_color_hex", t.buttonColorHex)
                put("active_color_hex", t.activeColorHex)
                put("disabled_color_hex", t.disabledColorHex)
                put("override_theme_color", t.overrideThemeColor)
            }
        }))
        ma.fttConfigCache?.saveTabConfig(o.toString(), success.updatedAt)
    } catch (e: Exception) {
        Log.e("ConfigManager", "refreshTabConfigOnly UI update failed: ${e.message}", e)
    }
