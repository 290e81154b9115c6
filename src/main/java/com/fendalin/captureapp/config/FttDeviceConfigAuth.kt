/*
 * Wraps config API GETs with a device bearer token. obtainBearer reuses the token held in
 * DeviceApiTokenStore unless forced. Otherwise it registers the device ID and stores the new token
 * and tier. Each fetch resolves the base URL, gets a bearer and makes one request. When that
 * request fails with the exact message "Unauthorized", the fetch forces re-registration and
 * retries once. Problems come back as Error results, not exceptions.
 */
package com.fendalin.captureapp.config

import android.content.Context
import android.util.Log

import com.fendalin.captureapp.console.AppLogger
import com.fendalin.captureapp.settings.DeviceIdProvider

private const val TAG = "FttDeviceConfigAuth"

/**
 * Obtains a device Bearer token and performs FTT config GETs with one retry on "Unauthorized".
 */
object FttDeviceConfigAuth {

    /**
     * Returns null when the base URL is blank or registration fails. A stored token is returned
     * trimmed, and a freshly registered token is returned as received.
     */
    suspend fun obtainBearer(context: Context, forceRefresh: Boolean): String? {
        val baseUrl = FttApiBase.getApiBaseUrl(context)
        if (baseUrl.isBlank()) {
            Log.w(TAG, "obtainBearer: empty base URL")
            return null
        }
        val store = DeviceApiTokenStore(context)
        if (!forceRefresh) {
            // A blank stored token counts as absent and falls through to registration.
            store.getToken()?.takeIf { it.isNotBlank() }?.let { return it.trim() }
        } else {
            // The old token is cleared before registering, so a failed refresh leaves no token
            // stored.
            store.clearToken()
        }
        val deviceId = DeviceIdProvider.getDeviceId(context)
        return when (val reg = FttConfigApiClient.registerDevice(baseUrl, deviceId)) {
            is FttConfigApiClient.RegisterDeviceResult.Success -> {
                store.saveToken(reg.token, reg.tier)
                reg.token
            }
            is FttConfigApiClient.RegisterDeviceResult.Error -> {
                Log.w(TAG, "registerDevice: ${reg.message}")
                AppLogger.error(TAG, "registerDevice: ${reg.message}")
                null
            }
        }
    }

    suspend fun fetchTabConfig(context: Context): FttConfigApiClient.TabConfigResult {
        val baseUrl = FttApiBase.getApiBaseUrl(context)
        if (baseUrl.isBlank()) {
            return FttConfigApiClient.TabConfigResult.Error("Base URL is empty")
        }
        val bearer = obtainBearer(context, forceRefresh = false)
        if (bearer.isNullOrBlank()) {
            return FttConfigApiClient.TabConfigResult.Error("Device registration failed")
        }
        val first = FttConfigApiClient.getTabConfig(baseUrl, bearer)
        // Only an Error whose message equals "Unauthorized" triggers the retry; success and other
        // errors are returned unchanged.
        if (first is FttConfigApiClient.TabConfigResult.Error && first.message == "Unauthorized") {
            val bearer2 = obtainBearer(context, forceRefresh = true)
            // If re-registration fails, the first Unauthorized error is returned.
            if (!bearer2.isNullOrBlank()) {
                return FttConfigApiClient.getTabConfig(baseUrl, bearer2)
            }
        }
        return first
    }

    suspend fun fetchPageContent(context: Context, slug: String): FttConfigApiClient.PageContentResult {
        val baseUrl = FttApiBase.getApiBaseUrl(context)
        if (baseUrl.isBlank()) {
            return FttConfigApiClient.PageContentResult.Error("Base URL is empty")
        }
        val bearer = obtainBearer(context, forceRefresh = false)
        if (bearer.isNullOrBlank()) {
            return FttConfigApiClient.PageContentResult.Error("Device registration failed")
        }
        val first = FttConfigApiClient.getPageContent(baseUrl, slug, bearer)
        // Same single retry as fetchTabConfig, with the same slug.
        if (first is FttConfigApiClient.PageContentResult.Error && first.message == "Unauthorized") {
            val bearer2 = obtainBearer(context, forceRefresh = true)
            if (!bearer2.isNullOrBlank()) {
                return FttConfigApiClient.getPageContent(baseUrl, slug, bearer2)
            }
        }
        return first
    }
}
