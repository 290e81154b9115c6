/*
 * Picks a display name for the device: the first non-blank global setting among the candidates,
 * otherwise manufacturer and model joined by a space, otherwise a fixed default. Each setting read
 * goes through readSettingsValue, which turns failures into null.
 */
package com.fendalin.captureapp.camera

import android.content.Context
import android.os.Build
import android.provider.Settings

object DeviceNameResolver {

    fun resolve(context: Context): String {
        val candidates = listOf(
            readSettingsValue(context, "device_name"),
            readSettingsValue(context, "device_name"),
            readSettingsValue(context, "bluetooth_name")
        )

        val preferred = candidates.firstOrNull { !it.isNullOrBlank() }?.trim()
        if (!preferred.isNullOrEmpty()) return preferred

        val manufacturer = Build.MANUFACTURER?.trim().orEmpty()
        val model = Build.MODEL?.trim().orEmpty()

        // Empty parts are dropped before joining, so an empty manufacturer with model "X1" yields
        // "X1" without a leading space.
        val fallback = listOf(manufacturer, model)
            .filter { it.isNotEmpty() }
            .joinToString(" ")
            .trim()

        return fallback.ifEmpty { "Android Device" }
    }

    // Returns null when the global setting can't be read
    private fun readSettingsValue(context: Context, key: String): String? {
        return try {
            Settings.Global.getString(context.contentResolver, key)
        } catch (e: Exception) {
            null
        }
    }
}
