package com.fendalin.captureapp

import com.fendalin.captureapp.config.FttConfigApiClient
import com.fendalin.captureapp.config.FttDeviceConfigAuth

/**
 * Passes the application context, not the activity, to the fetch.
 */
internal suspend fun fetchDynamicTabPage(manager: TabManager, slug: String): FttConfigApiClient.PageContentResult =
    FttDeviceConfigAuth.fetchPageContent(manager.ma.applicationContext, slug)
