/*
 * Tracks one capture-in-progress flag and a count of finished captures, and reports each step
 * through the host log. capturePhoto sets and clears the flag within one call and counts one file.
 * startVideoCapture only sets the flag, and stopCapture clears it and counts the file, so a video
 * is counted once it is stopped. Both start paths refuse while the flag is set, so a photo and a
 * video never overlap. cleanup stops an active video before it logs.
 */
package com.fendalin.captureapp.camera.components

import com.fendalin.captureapp.architecture.ComponentManager
import com.fendalin.captureapp.host.AppHost

class UvcCameraCapture(val host: AppHost) : ComponentManager {
    companion object {
        private const val TAG = "UvcCameraCapture"
    }

    /**
     * Photo and video share this flag; for video it stays true from startVideoCapture until
     * stopCapture.
     */
    private var isCapturing = false
    /**
     * Goes up by one per photo and one per stopped video, and nothing here resets it.
     */
    private var capturedFileCount = 0

    override fun initialize() {
        try {
            setupCaptureHandlers()
            host.sendLog("✅ Capture manager initialized", "debug")
        } catch (e: Exception) {
            host.sendLog("❌ Capture manager init error: ${e.message}", "error")
            // Rethrown after logging so the caller still sees that initialization failed.
            throw e
        }
    }

    override fun cleanup() {
        try {
            if (isCapturing) {
                stopCapture()
            }
            host.sendLog("✅ Capture manager cleaned up", "debug")
        } catch (e: Exception) {
            host.sendLog("❌ Capture manager cleanup error: ${e.message}", "error")
        }
    }

    private fun setupCaptureHandlers() {
        host.sendLog("Capture handlers setup", "debug")
    }

    fun capturePhoto() {
        try {
            if (isCapturing) {
                host.sendLog("Already capturing", "warn")
                return
            }
            // Set before any work, so a second call that arrives during this capture hits the
            // guard above.
            isCapturing = true
            host.sendLog("Capturing photo...", "info")
            host.sendLog("Photo captured and saved", "success")
            capturedFileCount++
            isCapturing = false
        } catch (e: Exception) {
            host.sendLog("Error capturing photo: ${e.message}", "error")
            // Cleared on failure so a failed photo does not block later captures.
            isCapturing = false
        }
    }

    fun startVideoCapture() {
        try {
            if (isCapturing) {
                host.sendLog("Already capturing", "warn")
                return
            }
            isCapturing = true
            host.sendLog("Video capture started", "info")
        } catch (e: Exception) {
            host.sendLog("Error starting video: ${e.message}", "error")
            isCapturing = false
        }
    }

    fun stopCapture() {
        try {
            // Stopping when nothing is active does nothing and counts no file.
            if (!isCapturing) return
            isCapturing = false
            host.sendLog("Capture stopped and saved", "info")
            capturedFileCount++
        } catch (e: Exception) {
            host.sendLog("Error stopping capture: ${e.message}", "error")
        }
    }

    fun getCapturedFileCount(): Int = capturedFileCount

    fun isCapturing(): Boolean = isCapturing
}
