package com.fendalin.captureapp

import com.fendalin.captureapp.config.FttConfigApiClient
import com.fendalin.captureapp.config.FttDeviceConfigAuth

/**
 * Passes the application context, not the activity, to the fetch. A fetch that throws comes back
 * as an Error, so the caller shows the cached page quietly.
 */
internal suspend fun fetchDynamicTabPage(manager: TabManager, slug: String): FttConfigApiClient.PageContentResult =
    try {
        FttDeviceConfigAuth.fetchPageContent(manager.ma.applicationContext, slug)
    } catch (e: Exception) {
        FttConfigApiClient.PageContentResult.Error(e.message ?: e.javaClass.simpleName)
    }
