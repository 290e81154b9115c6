package com.fendalin.captureapp

import com.fendalin.captureapp.config.FttConfigApiClient
import com.fendalin.captureapp.config.FttDeviceConfigAuth

/**
 * Only a Success result may be passed on to applyTabConfig. A fetch that throws (no token store,
 * no network) comes back as an Error, so the caller falls back to its cache quietly.
 */
internal suspend fun fetchTabConfig(manager: TabManager): FttConfigApiClient.TabConfigResult =
    try {
        FttDeviceConfigAuth.fetchTabConfig(manager.ma.applicationContext)
    } catch (e: Exception) {
        FttConfigApiClient.TabConfigResult.Error(e.message ?: e.javaClass.simpleName)
    }
