/*
 * Offers getters and setters shaped like CameraPreferences that return fixed defaults (not phone,
 * back camera, torch off, "auto") and discard every write.
 */
package com.fendalin.captureapp.camera

/**
 * Stub that returns default camera preferences and ignores writes.
 */
class CameraPreferencesStub {
    
    fun setCameraSource(source: String) {
    }
    
    fun isPhoneCamera(): Boolean = false
    
    fun getPhoneUseBackCamera(): Boolean = true
    
    fun setPhoneUseBackCamera(useBack: Boolean) {
    }
    
    fun getCameraTorch(): Boolean = false
    
    fun setCameraTorch(enabled: Boolean) {
    }
    
    fun getPhoneOrientation(): String = "auto"
}
