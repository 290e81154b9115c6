/*
 * Two navigation calls: go to a tab by id, or by a dashboard TabConfigItem.
 */
package com.fendalin.captureapp.integration

import com.fendalin.captureapp.config.FttConfigApiClient

interface TabNavigator {
    fun navigateToTabId(tabId: String)
    fun selectDashboardTab(item: FttConfigApiClient.TabConfigItem)
}
