package com.fendalin.captureapp.devices

import android.hardware.usb.UsbDevice

/**
 * One attached USB device as the Devices tab lists it. typeLabel is the classification shown on the
 * row; the highlights mark the device assigned as capture or network device; canRevoke is true where
 * the platform lets the user reset the app's USB access (API 29 and up).
 */
data class UsbDeviceItem(
    val device: UsbDevice,
    val typeLabel: String,
    val hasPermission: Boolean,
    val isCaptureHighlight: Boolean,
    val isNetworkHighlight: Boolean,
    val canRevoke: Boolean
)
