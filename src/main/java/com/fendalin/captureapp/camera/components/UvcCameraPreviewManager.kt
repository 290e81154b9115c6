/*
 * Holds a preview-running flag and a requested preview size, and logs each change through the
 * host. startPreview and stopPreview act and log only when the flag really changes, so repeated
 * calls are harmless and cleanup can call stopPreview without checking first. The size starts at
 * 1920x1080, and setPreviewSize stores whatever pair it is given without checking it.
 */
package com.fendalin.captureapp.camera.components

import com.fendalin.captureapp.architecture.ComponentManager
import com.fendalin.captureapp.host.AppHost

/**
 * Manages camera preview/streaming functionality
 */
class UvcCameraPreviewManager(val host: AppHost) : ComponentManager {
    companion object {
        private const val TAG = "UvcPreviewManager"
    }

    private var previewRunning = false
    /**
     * Width first, height second; zero or negative values are stored as given.
     */
    private var currentPreviewSize = Pair(1920, 1080)

    override fun initialize() {
        try {
            setupPreviewSurface()
            host.sendLog("✅ Preview manager initialized", "debug")
        } catch (e: Exception) {
            host.sendLog("❌ Preview manager init error: ${e.message}", "error")
            // Rethrown after logging so the caller knows setup failed.
            throw e
        }
    }

    override fun cleanup() {
        try {
            // Needs no running check, because stopPreview does nothing when the preview is already
            // stopped.
            stopPreview()
            host.sendLog("✅ Preview manager cleaned up", "debug")
        } catch (e: Exception) {
            host.sendLog("❌ Preview manager cleanup error: ${e.message}", "error")
        }
    }

    private fun setupPreviewSurface() {
        host.sendLog("Preview surface setup", "debug")
    }

    fun startPreview() {
        try {
            if (!previewRunning) {
                previewRunning = true
                host.sendLog("Preview started", "info")
            }
        } catch (e: Exception) {
            host.sendLog("Error starting preview: ${e.message}", "error")
        }
    }

    fun stopPreview() {
        try {
            if (previewRunning) {
                previewRunning = false
                host.sendLog("Preview stopped", "info")
            }
        } catch (e: Exception) {
            host.sendLog("Error stopping preview: ${e.message}", "error")
        }
    }

    fun setPreviewSize(width: Int, height: Int) {
        try {
            currentPreviewSize = Pair(width, height)
            host.sendLog("Preview size set: ${width}x${height}", "debug")
        } catch (e: Exception) {
            host.sendLog("Error setting preview size: ${e.message}", "error")
        }
    }

    fun isPreviewRunning(): Boolean = previewRunning
}
