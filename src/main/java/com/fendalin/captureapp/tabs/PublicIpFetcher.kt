/*
 * Returns the public IP from getWANIP, or "—" after eight seconds or on any error.
 */
package com.fendalin.captureapp.tabs

internal suspend fun NetworkTabController.fetchPublicIp(): String = try {
    kotlinx.coroutines.withTimeout(8_000) { getWANIP("https://api.ipify.org") }
} catch (e: Exception) { "—" }
