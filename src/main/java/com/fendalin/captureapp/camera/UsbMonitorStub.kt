package com.fendalin.captureapp.camera

/**
 * Placeholder for the legacy UVC USB monitor that CameraEngine holds. USB camera devices are found
 * by the UVC tab and viewer through UsbManager and CameraManager, so this holds no state.
 */
class UsbMonitorStub
