/*
 * Replaces the current tab list with the given list and refreshes adapter, spinner and pending
 * tab, without touching quick links or the cache.
 */
package com.fendalin.captureapp

import com.fendalin.captureapp.config.FttConfigApiClient

internal fun applyTabList(manager: TabManager, list: List<FttConfigApiClient.TabConfigItem>) {
    val ma = manager.ma
    ma.currentTabConfigList.clear()
    ma.currentTabConfigList.addAll(list)
    manager.mergeContractTabsIfNeeded(ma.currentTabConfigList)
    ma.tabConfigAdapter?.updateItems(manager.getDisplayTabList())
    manager.populateStartupTabSpinner()
    ma.tryOpenPendingUiContractTab()
}
