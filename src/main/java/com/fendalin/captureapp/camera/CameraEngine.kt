/*
 * Serves as the camera object the main activity calls, exposing a fixed set of operations and a
 * few state fields. Nearly every operation only writes a debug log line. setCameraTorch and
 * setCameraSource pass their argument to the CameraPreferences built from the activity.
 * isLocationServicesEnabled asks the system LocationManager for provider state. The device,
 * recorder, UVC and auto-start fields start as null or false and have private setters that no
 * shown method calls, so readers always see those starting values.
 */
package com.fendalin.captureapp.camera

import android.location.LocationManager
import android.media.MediaRecorder
import android.util.Log
import com.fendalin.captureapp.MainActivity

/**
 * STUB: Minimal stand-in for the legacy camera engine.
 * Its methods only log that they were called; setCameraTorch and setCameraSource also write
 * CameraPreferences.
 */

class CameraEngine(internal val ma: MainActivity) {
    
    // The camera settings that setCameraTorch and setCameraSource write
    internal val cameraPreferences = CameraPreferences(ma)
    /**
     * These four fields can be read anywhere in the module but assigned only inside this class.
     */
    internal var cameraDevice: Any? = null
        private set
    internal var mediaRecorder: MediaRecorder? = null
        private set
    internal var uvcCamera: Boolean = false
        private set
    internal var autoStartCamera = false
        private set
    /**
     * Unlike the fields above, usbMonitor has an internal setter, so other module code may replace
     * it or set it to null.
     */
    internal var usbMonitor: UsbMonitorStub? = UsbMonitorStub()
    
    fun init() {
        Log.i(TAG, "CameraEngine.init() called - stub implementation (using new Activity-based architecture)")
    }
    
    /**
     * status defaults to null, and a null status is logged as the text "null".
     */
    fun updateCameraStatus(status: String? = null) {
        Log.d(TAG, "updateCameraStatus() called - stub: $status")
    }
    
    fun setupCameraCapturedMediaSection() {
        Log.d(TAG, "setupCameraCapturedMediaSection() called - stub")
    }
    
    fun applyCameraSourceUi() {
        Log.d(TAG, "applyCameraSourceUi() called - stub")
    }
    
    fun loadCameraSettings() {
        Log.d(TAG, "loadCameraSettings() called - stub")
    }
    
    fun showCameraSettings() {
        Log.d(TAG, "showCameraSettings() called - stub")
    }
    
    fun refreshCamera() {
        Log.d(TAG, "refreshCamera() called - stub")
    }
    
    fun startCapture() {
        Log.d(TAG, "startCapture() called - stub")
    }
    
    fun stopCapture() {
        Log.d(TAG, "stopCapture() called - stub")
    }
    
    fun startPhonePreview() {
        Log.d(TAG, "startPhonePreview() called - stub")
    }
    
    fun stopPhoneCameraIfActive() {
        Log.d(TAG, "stopPhoneCameraIfActive() called - stub")
    }
    
    fun takePhonePicture() {
        Log.d(TAG, "takePhonePicture() called - stub")
    }
    
    fun takeScreenshot() {
        Log.d(TAG, "takeScreenshot() called - stub")
    }
    
    fun stopBackgroundThread() {
        Log.d(TAG, "stopBackgroundThread() called - stub")
    }
    
    fun setCameraTorch(enabled: Boolean) {
        Log.d(TAG, "setCameraTorch($enabled) called - saved to CameraPreferences")
        // The flag is only stored. Nothing in this class switches a torch on or off.
        cameraPreferences.cameraTorch = enabled
    }
    
    fun startUVCCamera() {
        Log.d(TAG, "startUVCCamera() called - stub")
    }
    
    fun stopUVCCamera() {
        Log.d(TAG, "stopUVCCamera() called - stub")
    }
    
    /**
     * Returns true when either the GPS or the network provider is enabled. Each provider check has
     * its own try, so a failure in one counts as false without hiding the other. For example, GPS
     * off and network on gives true.
     */
    fun isLocationServicesEnabled(): Boolean {
        // Stub implementation - check if location services are available
        try {
            // The as? cast gives null when the service is absent or of another type, and that
            // falls through to the final false.
            val locationManager = ma.getSystemService(android.content.Context.LOCATION_SERVICE) as? LocationManager
            if (locationManager != null) {
                val gpsEnabled = try {
                    locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                } catch (e: Exception) {
                    false
                }
                
                val networkEnabled = try {
                    locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
                } catch (e: Exception) {
                    false
                }
                
                val result = gpsEnabled || networkEnabled
                Log.d(TAG, "isLocationServicesEnabled() check: GPS=$gpsEnabled, Network=$networkEnabled, result=$result")
                return result
            }
        } catch (e: Exception) {
            // This only catches failures outside the two provider checks, such as in
            // getSystemService. The method then returns false.
            Log.w(TAG, "isLocationServicesEnabled() error: ${e.message}")
        }
        
        // Default to false if we can't determine
        return false
    }
    
    fun getCameraOverlayModeEffective(): Boolean {
        // Stub implementation - always returns false
        Log.d(TAG, "getCameraOverlayModeEffective() called - stub returning false")
        // The result is a constant false no matter what has been stored in the preferences.
        return false
    }
    
    fun enterFullScreenCamera() {
        Log.d(TAG, "enterFullScreenCamera() called - stub")
    }
    
    fun exitFullScreenCamera() {
        Log.d(TAG, "exitFullScreenCamera() called - stub")
    }
    
    fun setCameraSource(source: String) {
        Log.d(TAG, "setCameraSource($source) called - saved to CameraPreferences")
        // Any string is accepted and stored unchanged. It is not checked against a list of known
        // sources.
        cameraPreferences.cameraSource = source
    }
    
    fun setupSpinners() {
        Log.d(TAG, "setupSpinners() called - stub")
    }
    
    companion object {
        private const val TAG = "CameraEngineStub"
    }
}
