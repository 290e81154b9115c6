/*
 * Routes USB broadcasts onto the main thread and turns permission results, attach and detach
 * events into updates of MainActivity's status text, log and capture/network device fields.
 * scanUsbDevices is the central step: it clears the current assignments and then rebuilds them
 * from UsbManager's device list, classifying each device and pushing one UsbDeviceItem per device
 * to the adapter. requestPermission and selectDeviceAsCapture send permission requests whose
 * answers arrive as ACTION_USB_PERMISSION broadcasts at the receiver. After a grant, the receiver
 * rescans at once and again after short delays. All shared state lives on MainActivity, and
 * getUsbReceiver exposes the single receiver instance to its caller.
 */
package com.fendalin.captureapp

import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.hardware.usb.UsbConstants
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import androidx.appcompat.app.AlertDialog
import com.fendalin.captureapp.camera.CaptureCardDetector
import com.fendalin.captureapp.console.AppLogger
import com.fendalin.captureapp.devices.UsbDeviceItem

/**
 * Coordinates USB device lifecycle: receiver, permission handling, device selection
 * and scan. Stateless aside from [ma]; UI lives in MainActivity.
 */
class UsbDeviceManager(private val ma: MainActivity) {

    /**
     * Any exception raised while dispatching is logged and then followed by a rescan, so the
     * device list is rebuilt from UsbManager even when handling one event fails. When onReceive
     * already runs on the main thread, runOnMain calls the handler inline, so the handler's
     * exceptions reach this catch in that case.
     */
    private val usbReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            try {
                val action = intent.action
                // A null action matches no branch below, so the method only logs a warning and
                // returns.
                if (action == null) {
                    Log.w("UsbDeviceManager", "onReceive: null action")
                    return
                }
                runOnMain { onReceiveOnMain(action, context, intent) }
            } catch (e: Exception) {
                Log.e("UsbDeviceManager", "usbReceiver: ${e.message}", e)
                AppLogger.error("USB", "onReceive: ${e.message}")
                try { ma.sendLog("USB receiver error: ${e.message}", "error") } catch (_: Exception) {}
                try { scanUsbDevices() } catch (_: Exception) {}
            }
        }

        // Only the three actions below are handled, and any other action is ignored. Each UI call
        // sits in its own try so that one failing call does not skip the later steps.
        private fun onReceiveOnMain(action: String, context: Context, intent: Intent) {
            when (action) {
                // This action string is the one set on the PendingIntents built in
                // requestPermission and selectDeviceAsCapture.
                ma.ACTION_USB_PERMISSION -> {
                    // Locks on the anonymous receiver object itself, so this block never overlaps
                    // any other block that holds the same lock.
                    synchronized(this) {
                        // API 33 and later use the typed getParcelableExtra, and older releases
                        // use the deprecated untyped one. Either way the device is null when the
                        // extra is absent.
                        val device: UsbDevice? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                            intent.getParcelableExtra(UsbManager.EXTRA_DEVICE, UsbDevice::class.java)
                        } else {
                            @Suppress("DEPRECATION")
                            intent.getParcelableExtra<UsbDevice>(UsbManager.EXTRA_DEVICE)
                        }
                        // A missing EXTRA_PERMISSION_GRANTED defaults to false, so it is treated
                        // as a denial.
                        if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                            // If permission is granted but the device extra is null, nothing at
                            // all happens, not even a rescan.
                            device?.let { usbDevice ->
                                Log.d("USB", "Permission granted for device: ${usbDevice.deviceName}")
                                try { ma.updateStatus("Permission granted for ${usbDevice.deviceName}", "#4CAF50") } catch (_: Exception) {}
                                try { ma.sendLog("USB permission granted for: ${usbDevice.deviceName}", "success") } catch (_: Exception) {}
                                // The scan right below resets captureDevice to null and reassigns
                                // it from its own classification. This assignment therefore lasts
                                // only if that scan picks the same device.
                                if (CaptureCardDetector.isLikelyCaptureCard(
                                        usbDevice.vendorId, usbDevice.productId, usbDevice.deviceClass, usbDevice.deviceSubclass)) {
                                    ma.captureDevice = usbDevice
                                    try { ma.cameraEngine?.updateCameraStatus("📹 Camera: Device ready - ${usbDevice.deviceName}") } catch (_: Exception) {}
                                    try { ma.sendLog("Capture device assigned: ${usbDevice.deviceName}", "success") } catch (_: Exception) {}
                                }
                                scanUsbDevices()
                                // Two extra rescans are queued, at 1 s and at 3 s after the grant.
                                // They are never cancelled, so each one still runs even if the
                                // state has changed in the meantime.
                                Handler(Looper.getMainLooper()).postDelayed({
                                    scanUsbDevices()
                                    try { ma.sendLog("Permission refresh check completed", "info") } catch (_: Exception) {}
                                }, 1000)
                                Handler(Looper.getMainLooper()).postDelayed({
                                    scanUsbDevices()
                                    try { ma.sendLog("Final permission refresh check completed", "info") } catch (_: Exception) {}
                                }, 3000)
                            }
                        } else {
                            // A denial only updates the status and never rescans, so the device
                            // stays listed as needing permission until the next scan.
                            Log.d("USB", "Permission denied for device: ${device?.deviceName}")
                            try { ma.updateStatus("Permission denied for ${device?.deviceName}", "#F44336") } catch (_: Exception) {}
                        }
                    }
                }
                // The attached device is only used in messages. The actual device list and
                // assignments come from the rescan at the end of this branch.
                UsbManager.ACTION_USB_DEVICE_ATTACHED -> {
                    val device: UsbDevice? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        intent.getParcelableExtra(UsbManager.EXTRA_DEVICE, UsbDevice::class.java)
                    } else {
                        @Suppress("DEPRECATION")
                        intent.getParcelableExtra<UsbDevice>(UsbManager.EXTRA_DEVICE)
                    }
                    Log.d("USB", "USB device attached: ${device?.deviceName}")
                    try { ma.updateStatus("Device attached: ${device?.deviceName}", "#2196F3") } catch (_: Exception) {}
                    try { ma.sendLog("USB device attached: ${device?.deviceName}", "info") } catch (_: Exception) {}
                    try { ma.showDevicesStatusSectionTemporarily() } catch (_: Exception) {}
                    try { ma.cameraEngine?.updateCameraStatus() } catch (_: Exception) {}
                    try { scanUsbDevices() } catch (_: Exception) {}
                }
                UsbManager.ACTION_USB_DEVICE_DETACHED -> {
                    val device: UsbDevice? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        intent.getParcelableExtra(UsbManager.EXTRA_DEVICE, UsbDevice::class.java)
                    } else {
                        @Suppress("DEPRECATION")
                        intent.getParcelableExtra<UsbDevice>(UsbManager.EXTRA_DEVICE)
                    }
                    Log.d("USB", "USB device detached: ${device?.deviceName}")
                    try { ma.updateStatus("Device detached: ${device?.deviceName}", "#FF9800") } catch (_: Exception) {}
                    try { ma.sendLog("USB device detached: ${device?.deviceName}", "warning") } catch (_: Exception) {}
                    try {
                        // When the extra is missing and no capture device is set, both sides are
                        // null. The branch then still runs and logs a disconnect.
                        if (ma.captureDevice == device) {
                            ma.captureDevice = null
                            try { ma.cameraEngine?.updateCameraStatus("📹 Camera: Capture device disconnected") } catch (_: Exception) {}
                            try { ma.sendLog("Capture device disconnected", "warning") } catch (_: Exception) {}
                        }
                    } catch (_: Exception) {}
                    try { ma.showDevicesStatusSectionTemporarily() } catch (_: Exception) {}
                    try { ma.cameraEngine?.updateCameraStatus() } catch (_: Exception) {}
                    // The rescan rebuilds captureDevice and networkDevice from the devices still
                    // present, including networkDevice, which is not cleared here.
                    try { scanUsbDevices() } catch (_: Exception) {}
                }
            }
        }
    }

    /**
     * Returns the same receiver instance on every call.
     */
    fun getUsbReceiver(): BroadcastReceiver = usbReceiver

    // Runs the action directly on the main thread, otherwise posts it to the main looper.
    private inline fun runOnMain(crossinline action: () -> Unit) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            action()
        } else {
            // A new Handler is made for each call, and the action runs later. Exceptions thrown
            // inside it therefore never reach the caller's try block.
            Handler(Looper.getMainLooper()).post { action() }
        }
    }

    /**
     * Lets the user pick any connected device, with no filtering. The chosen index is mapped back
     * through the same devices list that the labels were built from.
     */
    fun showDeviceSelectionDialog() {
        val devices = ma.usbManager.deviceList.values.toList()
        if (devices.isEmpty()) {
            ma.sendLog("No USB devices available for selection", "warning")
            return
        }
        val deviceNames = devices.map { device ->
            val vendorId = device.vendorId
            val productId = device.productId
            val deviceClass = device.deviceClass
            val deviceSubclass = device.deviceSubclass
            val deviceName = device.deviceName ?: "Unknown Device"
            // Class checks come first, so a video-class device is labeled UVC even if it also
            // matches isLikelyCaptureCard. Unlike scanUsbDevices, this list does not check
            // isCaptureCardVendor.
            val deviceType = when {
                deviceClass == UsbConstants.USB_CLASS_VIDEO -> "📹 Video Device (UVC)"
                deviceClass == UsbConstants.USB_CLASS_COMM -> "🌐 Network Device"
                deviceClass == UsbConstants.USB_CLASS_HID -> "⌨️ HID Device"
                deviceClass == UsbConstants.USB_CLASS_AUDIO -> "🔊 Audio Device"
                CaptureCardDetector.isLikelyCaptureCard(vendorId, productId, deviceClass, deviceSubclass) -> "📹 Likely Camera/Webcam"
                else -> "❓ Unknown Device"
            }
            "$deviceType\n$deviceName\nVID:0x${vendorId.toString(16).uppercase()} PID:0x${productId.toString(16).uppercase()}"
        }
        AlertDialog.Builder(ma)
            .setTitle("📹 Select Camera/Capture Device")
            .setMessage("Choose a device to use as camera/capture source:")
            .setItems(deviceNames.toTypedArray()) { _, which ->
                val selectedDevice = devices[which]
                selectDeviceAsCapture(selectedDevice)
            }
            .setNegativeButton("Cancel", null)
            .show()
    }

    /**
     * If permission is missing, only a request is sent, and captureDevice is left unchanged. The
     * ACTION_USB_PERMISSION branch of the receiver then assigns the device only if
     * isLikelyCaptureCard accepts it.
     */
    fun selectDeviceAsCapture(device: UsbDevice) {
        ma.sendLog("Manually selecting device as capture: ${device.deviceName}", "info")
        if (!ma.usbManager.hasPermission(device)) {
            // Uses request code 0 and no FLAG_UPDATE_CURRENT. On API 31 and later, FLAG_MUTABLE
            // lets the system add the device and permission-granted extras to the broadcast.
            val intent = PendingIntent.getBroadcast(ma, 0, Intent(ma.ACTION_USB_PERMISSION).setPackage(ma.packageName), if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) PendingIntent.FLAG_MUTABLE else 0)
            ma.usbManager.requestPermission(device, intent)
            ma.sendLog("Requesting permission for selected device", "info")
        } else {
            // This direct assignment holds only until the next scan. That scan resets
            // captureDevice and reassigns it by classification, so a manual choice that the
            // classification does not pick is lost.
            ma.captureDevice = device
            ma.sendLog("Device assigned as capture device: ${device.deviceName}", "success")
            ma.cameraEngine.updateCameraStatus("📹 Camera: Device selected - ${device.deviceName}")
        }
    }

    /**
     * Returns early without any request when permission is already held.
     */
    fun requestPermission(device: android.hardware.usb.UsbDevice) {
        try {
            Log.d("USB", "Starting permission request for device: ${device.deviceName} (ID: ${device.deviceId})")
            if (ma.usbManager.hasPermission(device)) {
                Log.d("USB", "Permission already granted for device: ${device.deviceName}")
                ma.sendLog("Permission already granted for: ${device.deviceName}", "success")
                ma.updateStatus("Permission already granted for ${device.deviceName}", "#4CAF50")
                return
            }
            // Using deviceId as the request code keeps a separate PendingIntent for each device.
            // FLAG_UPDATE_CURRENT refreshes the extras of an existing one.
            val intent = PendingIntent.getBroadcast(
                ma,
                device.deviceId,
                Intent(ma.ACTION_USB_PERMISSION).setPackage(ma.packageName),
                PendingIntent.FLAG_UPDATE_CURRENT or (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) PendingIntent.FLAG_MUTABLE else 0)
            )
            Log.d("USB", "Requesting permission with PendingIntent for device: ${device.deviceName}")
            ma.usbManager.requestPermission(device, intent)
            Log.d("USB", "Permission request sent for device: ${device.deviceName}")
            ma.sendLog("Permission requested for device: ${device.deviceName}", "info")
            ma.updateStatus("Requesting permission for ${device.deviceName}...", "#2196F3")
            // Polls hasPermission at 2 s and 5 s, independent of the broadcast. After one grant,
            // this means the receiver's three scans and up to two scans from here can all run.
            Handler(Looper.getMainLooper()).postDelayed({
                if (ma.usbManager.hasPermission(device)) {
                    ma.sendLog("Permission granted for: ${device.deviceName} (auto-detected)", "success")
                    ma.updateStatus("Permission granted for ${device.deviceName}", "#4CAF50")
                    scanUsbDevices()
                } else {
                    ma.sendLog("Still waiting for permission: ${device.deviceName}", "info")
                }
            }, 2000L)
            Handler(Looper.getMainLooper()).postDelayed({
                if (ma.usbManager.hasPermission(device)) {
                    ma.sendLog("Permission granted for: ${device.deviceName} (delayed check)", "success")
                    ma.updateStatus("Permission granted for ${device.deviceName}", "#4CAF50")
                    scanUsbDevices()
                } else {
                    ma.sendLog("Permission still pending for: ${device.deviceName}", "warning")
                }
            }, 5000L)
        } catch (e: Exception) {
            Log.e("USB", "Error requesting permission: ${e.message}", e)
            ma.sendLog("Error requesting permission for ${device.deviceName}: ${e.message}", "error")
            ma.updateStatus("Permission request failed: ${e.message}", "#F44336")
        }
    }

    /**
     * Clears all assignments before rebuilding them, so a device that has disappeared drops out of
     * the state. Any manual selection is replaced by whatever the classification picks.
     */
    fun scanUsbDevices() {
        try {
            ma.devicesScanningText?.visibility = View.VISIBLE
            ma.updateStatus("Scanning...", "#2196F3")
            ma.sendLog("Starting USB device scan", "info")
            AppLogger.info("Devices", "Starting USB device scan")

            // The location-services state only adds a warning, a button, and the symbol shown next
            // to the device count. It does not affect USB classification.
            val locationServicesEnabled = ma.cameraEngine.isLocationServicesEnabled()
            if (!locationServicesEnabled) {
                ma.sendLog("⚠️ Location services disabled - network analysis features may not work", "warning")
                Log.w("DeviceScan", "Location services disabled")
            }

            val deviceList = ma.usbManager.deviceList
            // Cleared here because the loop below re-adds every device that still lacks
            // permission.
            ma.devicesNeedingPermission.clear()
            ma.captureDevice = null
            ma.networkDevice = null
            ma.permissionButtonsContainer.removeAllViews()
            ma.permissionButtonsContainer.visibility = View.GONE

            // canRevoke is true on API 29 and later. The same value is passed into every item.
            val canRevoke = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q

            // Queries the location setting again and picks the symbol appended to the count text.
            val locationSym = if (ma.cameraEngine.isLocationServicesEnabled()) "📍" else "⚠️"
            if (deviceList.isEmpty()) {
                ma.usbDeviceAdapter?.submitList(emptyList())
                ma.devicesStatusMessage?.text = "0 devices $locationSym"
                ma.deviceCountText.text = "0 devices"
                ma.updateStatus("No devices - Limited functionality", "#FF9800")
                ma.sendLog("No USB devices detected - limited functionality mode", "warning")
                ma.cameraEngine.updateCameraStatus("No capture device - Limited mode")
                if (!locationServicesEnabled) ma.createLocationServicesButton()
            } else {
                val items = ArrayList<UsbDeviceItem>()
                // UsbManager's device list is a HashMap, so iteration order is not defined. When
                // several devices match, the last one iterated is left in captureDevice or
                // networkDevice, yet every matching row's label still says ASSIGNED.
                for ((_, device) in deviceList) {
                    val vendorId = device.vendorId
                    val productId = device.productId
                    val deviceClass = device.deviceClass
                    val deviceSubclass = device.deviceSubclass
                    ma.sendLog("Device: ${device.deviceName} | VID:0x${vendorId.toString(16).uppercase()} PID:0x${productId.toString(16).uppercase()} | Class:${deviceClass} Subclass:${deviceSubclass}", "debug")
                    // Branch order decides the label: video class, then communications class, then
                    // the vendor match, then the pattern match, then plain classes. Only the label
                    // is used, and the two booleans are discarded.
                    val (typeLabel, _, _) = when {
                        deviceClass == UsbConstants.USB_CLASS_VIDEO -> {
                            ma.captureDevice = device
                            Triple("📹 Video Device (UVC Capture Card) - ASSIGNED", true, false)
                        }
                        deviceClass == UsbConstants.USB_CLASS_COMM -> {
                            ma.networkDevice = device
                            Triple("🌐 Network Device (USB Adapter) - ASSIGNED", false, true)
                        }
                        CaptureCardDetector.isCaptureCardVendor(vendorId, productId) -> {
                            ma.captureDevice = device
                            Triple("📹 Capture Card (VID:0x${vendorId.toString(16).uppercase()}) - ASSIGNED", true, false)
                        }
                        CaptureCardDetector.isLikelyCaptureCard(vendorId, productId, deviceClass, deviceSubclass) -> {
                            ma.captureDevice = device
                            Triple("📹 Likely Capture Card (Pattern Match) - ASSIGNED", true, false)
                        }
                        deviceClass == UsbConstants.USB_CLASS_HID -> Triple("⌨️ HID Device (Keyboard/Mouse)", false, false)
                        deviceClass == UsbConstants.USB_CLASS_PRINTER -> Triple("🖨️ Printer Device", false, false)
                        deviceClass == UsbConstants.USB_CLASS_MASS_STORAGE -> Triple("💾 Mass Storage Device", false, false)
                        deviceClass == UsbConstants.USB_CLASS_HUB -> Triple("🔌 USB Hub", false, false)
                        deviceClass == UsbConstants.USB_CLASS_PER_INTERFACE -> Triple("🔧 Custom Device (Class 0)", false, false)
                        else -> Triple("❓ Unknown Device (Class $deviceClass)", false, false)
                    }
                    val hasPermission = ma.usbManager.hasPermission(device)
                    // Each device lacking permission is collected here, and
                    // createIndividualPermissionButtons works from this list after the loop.
                    if (!hasPermission) ma.devicesNeedingPermission.add(device)
                    // Compared against the assignment current at this row. If a later device
                    // overwrites captureDevice, an earlier row keeps its highlight, so more than
                    // one row can end up highlighted.
                    val isCaptureHighlight = ma.captureDevice == device
                    val isNetworkHighlight = ma.networkDevice == device
                    items.add(UsbDeviceItem(
                        device,
                        typeLabel,
                        hasPermission,
                        isCaptureHighlight,
                        isNetworkHighlight,
                        canRevoke
                    ))
                }
                ma.usbDeviceAdapter?.submitList(items)
                ma.devicesStatusMessage?.text = "${deviceList.size} devices $locationSym"
                ma.deviceCountText.text = "${deviceList.size} devices $locationSym"
                // For example, with 3 devices of which 1 lacks permission, the status reads "1
                // devices need permissions".
                if (ma.devicesNeedingPermission.isNotEmpty()) {
                    ma.createIndividualPermissionButtons()
                    ma.updateStatus("${ma.devicesNeedingPermission.size} devices need permissions", "#FF9800")
                } else {
                    ma.permissionButtonsContainer.removeAllViews()
                    ma.permissionButtonsContainer.visibility = View.GONE
                    ma.updateStatus("All devices have permissions", "#4CAF50")
                }
                if (!locationServicesEnabled) ma.createLocationServicesButton()
                // Called after the loop so the camera status reflects the final captureDevice.
                ma.cameraEngine.updateCameraStatus()
                ma.sendLog("Device scan completed: ${deviceList.size} devices found", "info")
            }
            // Runs in both the empty and the non-empty branch once assignments are settled.
            ma.refreshDashboard()
            ma.devicesScanningText?.visibility = View.GONE
            Log.d("USB", "Device scan completed: ${deviceList.size} devices found")
        } catch (e: Exception) {
            Log.e("Devices", "Error scanning devices: ${e.message}", e)
            AppLogger.error("Devices", "scanUsbDevices: ${e.message}")
            ma.devicesScanningText?.visibility = View.GONE
            // Wrapped in its own try so the remaining error reporting still runs if setting this
            // text fails.
            try { ma.deviceListText.text = "❌ Error: ${e.message}" } catch (_: Exception) {}
            ma.devicesStatusMessage?.text = "Error: ${e.message}"
            ma.updateStatus("Scan failed", "#F44336")
            ma.sendLog("Device scan error: ${e.message}", "error")
        }
    }

}
