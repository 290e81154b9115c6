/*
 * Builds an identifier by prefixing "ftt_" to the platform ANDROID_ID, or to 16 hex characters of
 * a random UUID when that lookup returns null or throws.
 */
package com.fendalin.captureapp.settings

import android.content.Context
import android.provider.Settings
import java.util.UUID

/**
 * Returns a device identifier.
 * Uses Settings.Secure.ANDROID_ID (or a random fallback) with "ftt_" prefix, max 64 chars.
 */
object DeviceIdProvider {

    private const val PREFIX = "ftt_"
    private const val MAX_LENGTH = 64

    fun getDeviceId(context: Context): String {
        return try {
            // The random fallback is never stored, so every call that takes it returns a different
            // ID.
            val androidId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
                ?: UUID.randomUUID().toString().replace("-", "").take(16)
            val id = PREFIX + androidId
            if (id.length > MAX_LENGTH) id.take(MAX_LENGTH) else id
        } catch (e: Exception) {
            PREFIX + UUID.randomUUID().toString().replace("-", "").take(16)
        }
    }
}
