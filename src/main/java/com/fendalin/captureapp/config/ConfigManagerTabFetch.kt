package com.fendalin.captureapp.config

/** Fetches tab config from the API (suspends). */
internal suspend fun ConfigManager.fetchTabConfigResult(): FttConfigApiClient.TabConfigResult =
    FttDeviceConfigAuth.fetchTabConfig(ma.applicationContext)
