/*
 * Keeps the selected resolution, frame rate and autofocus flag, and accepts resolution and frame
 * rate only from fixed lists. initialize loads the defaults of 1920x1080, 30 fps and autofocus on,
 * which are the same values the fields start with. setResolution and setFrameRate check the value
 * against getAvailableResolutions and getAvailableFrameRates; a value not in the list is logged as
 * a warning and the old value is kept. Autofocus accepts either boolean. The getters return the
 * current values without logging.
 */
package com.fendalin.captureapp.camera.components

import com.fendalin.captureapp.architecture.ComponentManager
import com.fendalin.captureapp.host.AppHost

/**
 * Manages camera settings: resolution, frame rate, and other configurations
 */
class UvcCameraSettings(val host: AppHost) : ComponentManager {
    companion object {
        private const val TAG = "UvcCameraSettings"
    }

    /**
     * Stored as "WIDTHxHEIGHT" text, and validation compares exact strings, so "1920X1080" or "
     * 1920x1080" is rejected.
     */
    private var currentResolution = "1920x1080"
    private var currentFrameRate = 30
    private var autoFocus = true

    override fun initialize() {
        try {
            loadDefaultSettings()
            host.sendLog("✅ Settings manager initialized", "debug")
        } catch (e: Exception) {
            host.sendLog("❌ Settings manager init error: ${e.message}", "error")
            // Rethrown after logging so the caller sees that initialization failed.
            throw e
        }
    }

    override fun cleanup() {
        host.sendLog("✅ Settings manager cleaned up", "debug")
    }

    private fun loadDefaultSettings() {
        try {
            currentResolution = "1920x1080"
            currentFrameRate = 30
            autoFocus = true
            host.sendLog("Default settings loaded", "debug")
        } catch (e: Exception) {
            host.sendLog("Error loading settings: ${e.message}", "error")
        }
    }

    /**
     * Builds the same five entries on each call, ordered from lowest to highest; setResolution
     * treats this list as the allowed set.
     */
    fun getAvailableResolutions(): List<String> {
        return try {
            listOf(
                "640x480",
                "1280x720",
                "1920x1080",
                "2560x1440",
                "3840x2160"
            )
        } catch (e: Exception) {
            host.sendLog("Error getting resolutions: ${e.message}", "error")
            emptyList()
        }
    }

    /**
     * The allowed set for setFrameRate; any rate between or outside these four values is refused.
     */
    fun getAvailableFrameRates(): List<Int> {
        return try {
            listOf(15, 24, 30, 60)
        } catch (e: Exception) {
            host.sendLog("Error getting frame rates: ${e.message}", "error")
            emptyList()
        }
    }

    fun setResolution(resolution: String) {
        try {
            // For example, "1280x720" passes, while "1024x768" is not listed, so the method warns
            // and returns with the resolution unchanged.
            if (resolution !in getAvailableResolutions()) {
                host.sendLog("Invalid resolution: $resolution", "warn")
                return
            }
            currentResolution = resolution
            host.sendLog("Resolution set to: $resolution", "info")
        } catch (e: Exception) {
            host.sendLog("Error setting resolution: ${e.message}", "error")
        }
    }

    fun setFrameRate(frameRate: Int) {
        try {
            // For example, 25 is not among 15, 24, 30 and 60, so the method warns and the rate
            // stays at its previous value.
            if (frameRate !in getAvailableFrameRates()) {
                host.sendLog("Invalid frame rate: $frameRate", "warn")
                return
            }
            currentFrameRate = frameRate
            host.sendLog("Frame rate set to: ${frameRate} fps", "info")
        } catch (e: Exception) {
            host.sendLog("Error setting frame rate: ${e.message}", "error")
        }
    }

    fun setAutoFocus(enabled: Boolean) {
        try {
            autoFocus = enabled
            host.sendLog("Auto focus: $enabled", "info")
        } catch (e: Exception) {
            host.sendLog("Error setting auto focus: ${e.message}", "error")
        }
    }

    fun getCurrentResolution(): String = currentResolution

    fun getCurrentFrameRate(): Int = currentFrameRate

    fun isAutoFocusEnabled(): Boolean = autoFocus
}
