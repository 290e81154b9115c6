package com.fendalin.captureapp.tabs

import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.hardware.usb.UsbConstants
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbManager
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.util.Log
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.fendalin.captureapp.R
import com.fendalin.captureapp.camera.CaptureCardDetector
import com.fendalin.captureapp.console.AppLogger
import com.fendalin.captureapp.devices.UsbDeviceItem
import com.fendalin.captureapp.devices.UsbDeviceListAdapter
import com.fendalin.captureapp.host.AppHost
import com.fendalin.captureapp.host.TabController
import com.fendalin.captureapp.settings.DevicesPreferences
import com.fendalin.captureapp.ui.common.FttScrollableListHost

/**
 * Controller for the Devices tab (tab_devices): lists the attached USB devices through
 * [UsbManager], asks for USB permission per device, and lets the user pick the capture device.
 * The status section follows the "always" / "changes_only" / "hide" setting of [DevicesPreferences].
 */
class DevicesTabController(private val appHost: AppHost) : TabController {

    companion object {
        private const val TAG = "DevicesTabController"

        /** Broadcast that carries the result of a USB permission request made from this tab. */
        const val ACTION_USB_PERMISSION = "com.fendalin.captureapp.USB_PERMISSION"

        /** How long the status section stays up after a device change in "changes_only" mode. */
        private const val STATUS_SHOW_MS = 5_000L

        /** Spinner labels and the DevicesPreferences values they stand for, in spinner order. */
        internal val STATUS_VISIBILITY_OPTIONS = listOf(
            "Always show" to "always",
            "Show on device changes" to "changes_only",
            "Hide" to "hide"
        )

        internal fun isCaptureCandidate(d: UsbDevice): Boolean =
            d.deviceClass == UsbConstants.USB_CLASS_VIDEO ||
                CaptureCardDetector.isCaptureCardVendor(d.vendorId, d.productId) ||
                CaptureCardDetector.isLikelyCaptureCard(d.vendorId, d.productId, d.deviceClass, d.deviceSubclass)

        /** Row label by USB class, with the capture-card detector for vendor-specific cards. */
        internal fun typeLabel(d: UsbDevice): String = when {
            d.deviceClass == UsbConstants.USB_CLASS_VIDEO -> "📹 Video Device (UVC Capture Card)"
            d.deviceClass == UsbConstants.USB_CLASS_COMM -> "🌐 Network Device (USB Adapter)"
            CaptureCardDetector.isCaptureCardVendor(d.vendorId, d.productId) ->
                "📹 Capture Card (VID:0x${d.vendorId.toString(16).uppercase()})"
            CaptureCardDetector.isLikelyCaptureCard(d.vendorId, d.productId, d.deviceClass, d.deviceSubclass) ->
                "📹 Likely Capture Card (Pattern Match)"
            d.deviceClass == UsbConstants.USB_CLASS_HID -> "⌨️ HID Device (Keyboard/Mouse)"
            d.deviceClass == UsbConstants.USB_CLASS_PRINTER -> "🖨️ Printer Device"
            d.deviceClass == UsbConstants.USB_CLASS_MASS_STORAGE -> "💾 Mass Storage Device"
            d.deviceClass == UsbConstants.USB_CLASS_HUB -> "🔌 USB Hub"
            d.deviceClass == UsbConstants.USB_CLASS_PER_INTERFACE -> "🔧 Custom Device (Class 0)"
            else -> "❓ Unknown Device (Class ${d.deviceClass})"
        }
    }

    override var isBound: Boolean = false
        private set

    internal var deviceListRecyclerView: RecyclerView? = null
    internal var deviceListText: TextView? = null
    internal var devicesScanningText: TextView? = null
    internal var devicesStatusMessage: TextView? = null
    internal var devicesStatusSection: View? = null
    internal var usbDeviceAdapter: UsbDeviceListAdapter? = null

    /** The device the user picked as capture device (by device name); null picks the first capture-capable one. */
    internal var selectedCaptureDeviceName: String? = null
        private set

    /** Told when the user picks a capture device, so the host can hand it to the camera side. */
    var onCaptureDeviceSelected: ((UsbDevice) -> Unit)? = null

    /**
     * The host's own USB scan, which then fills the list and its status and answers the USB broadcasts;
     * while null the tab is the list's writer ([refreshDevices]) and listens to them itself.
     */
    var scanDevices: (() -> Unit)? = null

    private var devicesPreferences: DevicesPreferences? = null
    private val mainHandler = Handler(Looper.getMainLooper())
    private val hideStatusRunnable = Runnable { devicesStatusSection?.visibility = View.GONE }
    private var receiverRegistered = false

    private val usbManager: UsbManager?
        get() = appHost.appContext.getSystemService(Context.USB_SERVICE) as? UsbManager

    private val usbReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            try {
                when (intent.action) {
                    ACTION_USB_PERMISSION -> {
                        val granted = intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)
                        appHost.sendLog("USB permission ${if (granted) "granted" else "denied"}", if (granted) "success" else "warning")
                    }
                    UsbManager.ACTION_USB_DEVICE_ATTACHED, UsbManager.ACTION_USB_DEVICE_DETACHED -> showStatusSectionTemporarily()
                }
                refreshDevices()
            } catch (e: Exception) {
                Log.e(TAG, "usbReceiver: ${e.message}", e)
                AppLogger.error(TAG, "usbReceiver: ${e.message}")
            }
        }
    }

    override fun bind(tabView: View) {
        if (isBound) return
        try {
            val ctx = tabView.context
            devicesPreferences = DevicesPreferences(ctx)
            deviceListRecyclerView = tabView.findViewById(R.id.deviceListRecyclerView)
            deviceListText = tabView.findViewById(R.id.deviceListText)
            devicesScanningText = tabView.findViewById(R.id.devicesScanningText)
            devicesStatusMessage = tabView.findViewById(R.id.devicesStatusMessage)
            devicesStatusSection = tabView.findViewById(R.id.devicesStatusSection)

            usbDeviceAdapter = UsbDeviceListAdapter(
                onDeviceClick = { item -> onDeviceClicked(item) },
                onRevokeClick = { item -> openUsbAccessSettings(item) },
                onEjectClick = { item -> openStorageSettings(item) }
            )
            deviceListText?.text = "No USB devices attached."
            deviceListRecyclerView?.let { rv ->
                // The list text stands in for the list while it is empty.
                FttScrollableListHost.bindEmptyState(rv, deviceListText, usbDeviceAdapter!!)
                rv.adapter = usbDeviceAdapter
            }
            devicesScanningText?.visibility = View.GONE

            tabView.findViewById<View>(R.id.devicesStatusDismissBtn)?.setOnClickListener {
                mainHandler.removeCallbacks(hideStatusRunnable)
                devicesStatusSection?.visibility = View.GONE
            }
            setupStatusVisibilitySpinner(tabView.findViewById(R.id.devicesStatusVisibilitySpinner))
            if (scanDevices == null) registerUsbReceiver()

            isBound = true
            scan()
        } catch (e: Exception) {
            Log.e(TAG, "bind: ${e.message}", e)
            AppLogger.error(TAG, "bind: ${e.message}")
            appHost.showCrashScreen(e, "Devices Tab Bind")
        }
    }

    override fun onTabSelected() {
        try {
            if (!isBound) return
            scan()
            appHost.sendLog("Switched to Devices tab", "info")
        } catch (e: Exception) {
            AppLogger.error(TAG, "onTabSelected: ${e.message}")
        }
    }

    override fun onDestroy() {
        try {
            mainHandler.removeCallbacks(hideStatusRunnable)
            if (receiverRegistered) appHost.appContext.unregisterReceiver(usbReceiver)
            receiverRegistered = false
        } catch (e: Exception) {
            AppLogger.error(TAG, "onDestroy: ${e.message}")
        }
    }

    private fun registerUsbReceiver() {
        try {
            val filter = IntentFilter().apply {
                addAction(ACTION_USB_PERMISSION)
                addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED)
                addAction(UsbManager.ACTION_USB_DEVICE_DETACHED)
            }
            // Not exported: the permission result comes from our own PendingIntent, attach and detach from the system.
            ContextCompat.registerReceiver(appHost.appContext, usbReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED)
            receiverRegistered = true
        } catch (e: Exception) {
            AppLogger.error(TAG, "registerUsbReceiver: ${e.message}")
        }
    }

    private fun setupStatusVisibilitySpinner(spinner: Spinner?) {
        spinner ?: return
        val adapter = ArrayAdapter(spinner.context, android.R.layout.simple_spinner_item, STATUS_VISIBILITY_OPTIONS.map { it.first })
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        spinner.adapter = adapter
        val current = devicesPreferences?.getDevicesStatusVisibility() ?: "always"
        spinner.setSelection(STATUS_VISIBILITY_OPTIONS.indexOfFirst { it.second == current }.coerceAtLeast(0), false)
        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                val value = STATUS_VISIBILITY_OPTIONS.getOrNull(position)?.second ?: return
                devicesPreferences?.setDevicesStatusVisibility(value)
                applyStatusVisibility()
            }
            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }
        applyStatusVisibility()
    }

    /** "always" keeps the status section up, "hide" and "changes_only" keep it down until a device change. */
    internal fun applyStatusVisibility() {
        mainHandler.removeCallbacks(hideStatusRunnable)
        val mode = devicesPreferences?.getDevicesStatusVisibility() ?: "always"
        devicesStatusSection?.visibility = if (mode == "always") View.VISIBLE else View.GONE
    }

    /** After an attach or detach: in "changes_only" mode the status section shows for a few seconds. */
    fun showStatusSectionTemporarily() {
        if (devicesPreferences?.getDevicesStatusVisibility() != "changes_only") return
        devicesStatusSection?.visibility = View.VISIBLE
        mainHandler.removeCallbacks(hideStatusRunnable)
        mainHandler.postDelayed(hideStatusRunnable, STATUS_SHOW_MS)
    }

    private fun scan() {
        scanDevices?.let { it() } ?: refreshDevices()
    }

    /**
     * Reads the attached devices and their permission state from [UsbManager] and shows them. The
     * capture highlight goes to the user's pick while it is attached, else to the first capture-capable
     * device; the network highlight to the first communications-class device.
     */
    fun refreshDevices(): List<UsbDeviceItem> {
        return try {
            devicesScanningText?.apply { text = "Scanning USB devices…"; visibility = View.VISIBLE }
            val manager = usbManager
            val devices = manager?.deviceList?.values?.sortedBy { it.deviceName }.orEmpty()
            val capture = devices.firstOrNull { it.deviceName == selectedCaptureDeviceName }
                ?: devices.firstOrNull { isCaptureCandidate(it) }
            val network = devices.firstOrNull { it.deviceClass == UsbConstants.USB_CLASS_COMM }
            val canRevoke = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
            val items = devices.map { d ->
                UsbDeviceItem(d, typeLabel(d), manager?.hasPermission(d) == true, d == capture, d == network, canRevoke)
            }
            usbDeviceAdapter?.submitList(items)
            val needing = items.count { !it.hasPermission }
            devicesStatusMessage?.text = when {
                items.isEmpty() -> "0 devices"
                needing > 0 -> "${items.size} devices · $needing need permission"
                else -> "${items.size} devices · all have permission"
            }
            devicesScanningText?.visibility = View.GONE
            items
        } catch (e: Exception) {
            Log.e(TAG, "refreshDevices: ${e.message}", e)
            AppLogger.error(TAG, "refreshDevices: ${e.message}")
            devicesScanningText?.visibility = View.GONE
            deviceListText?.text = "❌ Error: ${e.message}"
            devicesStatusMessage?.text = "Error: ${e.message}"
            emptyList()
        }
    }

    /** A device without permission gets a permission request; one with permission becomes the capture device. */
    internal fun onDeviceClicked(item: UsbDeviceItem) {
        if (!item.hasPermission) requestPermission(item.device) else selectCaptureDevice(item.device)
    }

    internal fun selectCaptureDevice(device: UsbDevice) {
        selectedCaptureDeviceName = device.deviceName
        appHost.sendLog("Device assigned as capture device: ${device.deviceName}", "success")
        try { onCaptureDeviceSelected?.invoke(device) } catch (e: Exception) { AppLogger.error(TAG, "onCaptureDeviceSelected: ${e.message}") }
        // The pick moves the highlight in the list as shown; a rescan would assign the capture device by class again.
        usbDeviceAdapter?.run { submitList(currentList.map { it.copy(isCaptureHighlight = it.device == device) }) }
    }

    internal fun requestPermission(device: UsbDevice) {
        try {
            val manager = usbManager ?: return
            if (manager.hasPermission(device)) {
                scan()
                return
            }
            val ctx = appHost.appContext
            // The system fills in the device and the grant, so the PendingIntent must stay mutable;
            // the package keeps the intent explicit. The device id gives each device its own request.
            val flags = PendingIntent.FLAG_UPDATE_CURRENT or
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) PendingIntent.FLAG_MUTABLE else 0
            val pi = PendingIntent.getBroadcast(ctx, device.deviceId, Intent(ACTION_USB_PERMISSION).setPackage(ctx.packageName), flags)
            manager.requestPermission(device, pi)
            devicesStatusMessage?.text = "Requesting permission for ${device.deviceName}…"
            appHost.sendLog("Permission requested for device: ${device.deviceName}", "info")
        } catch (e: Exception) {
            Log.e(TAG, "requestPermission: ${e.message}", e)
            AppLogger.error(TAG, "requestPermission ${device.deviceName}: ${e.message}")
            devicesStatusMessage?.text = "Permission request failed: ${e.message}"
        }
    }

    /** Android has no call that drops a USB grant; the app's settings page is where the user resets it. */
    private fun openUsbAccessSettings(item: UsbDeviceItem) {
        try {
            val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", appHost.appContext.packageName, null))
            appHost.launchActivity(intent)
            Toast.makeText(appHost.activity, "Clear the app's USB defaults there to revoke access to ${item.device.deviceName}", Toast.LENGTH_LONG).show()
        } catch (e: Exception) {
            AppLogger.error(TAG, "openUsbAccessSettings: ${e.message}")
        }
    }

    /** Storage devices are ejected from the system storage settings. */
    private fun openStorageSettings(item: UsbDeviceItem) {
        try {
            appHost.launchActivity(Intent(Settings.ACTION_INTERNAL_STORAGE_SETTINGS))
            appHost.sendLog("Opened storage settings to eject ${item.device.deviceName}", "info")
        } catch (e: Exception) {
            AppLogger.error(TAG, "openStorageSettings: ${e.message}")
        }
    }
}
