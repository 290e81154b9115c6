/*
 * Tracks one camera's connection through the CameraState enum and the id of the connected device.
 * onCameraDeviceConnected records the id and steps through CONNECTING, INITIALIZING and READY in
 * one call. onCameraDeviceDisconnected closes the camera, clears the id and returns to
 * DISCONNECTED. Every change goes through setState, which logs only when the state actually
 * differs. A failure in the connect or disconnect path sets ERROR. isConnected is true only in
 * READY, so CONNECTING and INITIALIZING count as not connected.
 */
package com.fendalin.captureapp.camera.components

import com.fendalin.captureapp.architecture.ComponentManager
import com.fendalin.captureapp.host.AppHost

/**
 * Manages camera device state, connections, and lifecycle
 */
class UvcCameraStateManager(val host: AppHost) : ComponentManager {
    companion object {
        private const val TAG = "UvcCameraStateManager"
    }

    enum class CameraState {
        DISCONNECTED,
        CONNECTING,
        CONNECTED,
        INITIALIZING,
        READY,
        ERROR
    }

    private var cameraState = CameraState.DISCONNECTED
    /**
     * Null until a device connects and again after it disconnects. A second connect overwrites the
     * id without closing the first device.
     */
    private var connectedDeviceId: String? = null

    override fun initialize() {
        try {
            setupDeviceDetection()
            host.sendLog("✅ State manager initialized", "debug")
        } catch (e: Exception) {
            host.sendLog("❌ State manager init error: ${e.message}", "error")
            throw e
        }
    }

    override fun cleanup() {
        try {
            // Closes only when the state is not already DISCONNECTED. cleanup leaves both the
            // state and the device id as they were.
            if (cameraState != CameraState.DISCONNECTED) {
                closeCamera()
            }
            host.sendLog("✅ State manager cleaned up", "debug")
        } catch (e: Exception) {
            host.sendLog("❌ State manager cleanup error: ${e.message}", "error")
        }
    }

    private fun setupDeviceDetection() {
        try {
            host.sendLog("Device detection setup", "debug")
        } catch (e: Exception) {
            host.sendLog("Error setting up device detection: ${e.message}", "error")
        }
    }

    fun onCameraDeviceConnected(deviceId: String) {
        try {
            // Recorded before the state changes, so the id is still kept if opening fails and the
            // state becomes ERROR.
            connectedDeviceId = deviceId
            setState(CameraState.CONNECTING)
            host.sendLog("Camera device connected: $deviceId", "info")
            // Runs after CONNECTING is set, so a normal connect logs the states CONNECTING,
            // INITIALIZING and READY in that order.
            openCamera(deviceId)
        } catch (e: Exception) {
            host.sendLog("Error on device connected: ${e.message}", "error")
            setState(CameraState.ERROR)
        }
    }

    fun onCameraDeviceDisconnected() {
        try {
            closeCamera()
            connectedDeviceId = null
            // Reached only after closeCamera returns; if a step above throws, the catch sets ERROR
            // instead and the id may still be set.
            setState(CameraState.DISCONNECTED)
            host.sendLog("Camera device disconnected", "info")
        } catch (e: Exception) {
            host.sendLog("Error on device disconnected: ${e.message}", "error")
            setState(CameraState.ERROR)
        }
    }

    private fun openCamera(deviceId: String) {
        try {
            setState(CameraState.INITIALIZING)
            setState(CameraState.READY)
            host.sendLog("Camera opened and ready: $deviceId", "success")
        } catch (e: Exception) {
            host.sendLog("Error opening camera: ${e.message}", "error")
            setState(CameraState.ERROR)
        }
    }

    private fun closeCamera() {
        try {
            host.sendLog("Camera closed", "info")
        } catch (e: Exception) {
            host.sendLog("Error closing camera: ${e.message}", "error")
        }
    }

    private fun setState(newState: CameraState) {
        // A repeated state is skipped; for example, a disconnect while already DISCONNECTED logs
        // no state line but still logs the disconnect message.
        if (cameraState != newState) {
            cameraState = newState
            host.sendLog("Camera state: $newState", "debug")
        }
    }

    fun getState(): CameraState = cameraState

    fun isConnected(): Boolean = cameraState == CameraState.READY
}
