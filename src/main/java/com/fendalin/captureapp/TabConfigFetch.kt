package com.fendalin.captureapp

import com.fendalin.captureapp.config.FttConfigApiClient
import com.fendalin.captureapp.config.FttDeviceConfigAuth

/**
 * Only a Success result may be passed on to applyTabConfig.
 */
internal suspend fun fetchTabConfig(manager: TabManager): FttConfigApiClient.TabConfigResult =
    FttDeviceConfigAuth.fetchTabConfig(manager.ma.applicationContext)
