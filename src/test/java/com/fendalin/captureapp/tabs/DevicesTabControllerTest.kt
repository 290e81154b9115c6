/*
 * Tests the USB Devices tab. DevicesTabController turns the devices reported by the shadowed
 * UsbManager into items with permission and highlight flags, writes a count summary, remembers a
 * chosen capture device, and shows or hides its status section according to DevicesPreferences.
 * UsbDeviceListAdapter is checked on its own for which row buttons appear and which callbacks
 * fire. Devices are built by reflection on UsbDevice's 16-parameter constructor and added to the
 * shadow manager with or without a permission grant. Each test gets a fresh activity with
 * tab_devices as its content and a new controller, which most tests bind before use.
 */
package com.fendalin.captureapp.tabs

import android.content.Context
import android.hardware.usb.UsbConfiguration
import android.hardware.usb.UsbConstants
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbManager
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import com.fendalin.captureapp.R
import com.fendalin.captureapp.devices.UsbDeviceItem
import com.fendalin.captureapp.devices.UsbDeviceListAdapter
import com.fendalin.captureapp.settings.DevicesPreferences
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DevicesTabControllerTest {

    private lateinit var activity: AppCompatActivity
    private lateinit var tab: View
    private lateinit var controller: DevicesTabController
    private lateinit var usb: UsbManager

    /** UsbDevice insists on a serial reader; a proxy answers with a fixed serial. */
    private val serialReader = java.lang.reflect.Proxy.newProxyInstance(
        javaClass.classLoader, arrayOf(android.hardware.usb.IUsbSerialReader::class.java)
    ) { _, method, _ -> if (method.name == "getSerial") "0001" else null }

    /**
     * Builds a UsbDevice with the given device path and class. Vendor and product IDs have
     * defaults, and the other arguments are fixed, including an empty configuration list.
     */
    private fun device(name: String, cls: Int, vid: Int = 0x1234, pid: Int = 0x0001): UsbDevice {
        // Selects the constructor by parameter count; single throws if there is none, or more than
        // one, with 16 parameters.
        val ctor = UsbDevice::class.java.declaredConstructors.single { it.parameterCount == 16 }
        // The constructor is not public, so access has to be opened before newInstance.
        ctor.isAccessible = true
        return ctor.newInstance(
            name, vid, pid, cls, 0, 0, "Maker", "Product $name", "1.0",
            arrayOf<UsbConfiguration>(), serialReader, false, false, false, false, false
        ) as UsbDevice
    }

    @Before
    fun setUp() {
        activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        usb = activity.getSystemService(Context.USB_SERVICE) as UsbManager
        // Inflated without a parent, then set as the content view, so the controller's views are
        // attached to the activity.
        tab = activity.layoutInflater.inflate(R.layout.tab_devices, null)
        activity.setContentView(tab)
        controller = DevicesTabController(TestHost(activity).host)
    }

    @Test
    fun listsDevicesWithPermissionAndAssignments() {
        val hid = device("/dev/bus/usb/001/002", UsbConstants.USB_CLASS_HID)
        val cam = device("/dev/bus/usb/001/003", UsbConstants.USB_CLASS_VIDEO)
        val nic = device("/dev/bus/usb/001/004", UsbConstants.USB_CLASS_COMM)
        shadowOf(usb).addOrUpdateUsbDevice(hid, true)
        shadowOf(usb).addOrUpdateUsbDevice(cam, false)
        shadowOf(usb).addOrUpdateUsbDevice(nic, true)
        controller.bind(tab)

        // Keyed by device name so each item can be found regardless of list order.
        val items = controller.refreshDevices().associateBy { it.device.deviceName }
        assertFalse(items.getValue(cam.deviceName).hasPermission)
        // The video-class device is the capture highlight even without permission. The comm-class
        // device is the network highlight, and the HID device is neither.
        assertTrue(items.getValue(cam.deviceName).isCaptureHighlight)
        assertTrue(items.getValue(nic.deviceName).isNetworkHighlight)
        assertFalse(items.getValue(hid.deviceName).isCaptureHighlight)
        // Three attached devices, one of them without a grant, give this summary; the status view
        // is non-null only after bind.
        assertEquals("3 devices · 1 need permission", controller.devicesStatusMessage!!.text.toString())

        // A tap on a device with permission makes it the capture device while it stays attached.
        controller.onDeviceClicked(items.getValue(hid.deviceName))
        assertEquals(hid.deviceName, controller.selectedCaptureDeviceName)
        // While the chosen HID device stays attached, it is the only capture highlight.
        assertTrue(controller.refreshDevices().single { it.isCaptureHighlight }.device == hid)
        shadowOf(usb).removeUsbDevice(hid)
        // After it is detached, the highlight falls back to the video device, while the stored
        // choice keeps the HID name, as the next assertion shows.
        assertTrue(controller.refreshDevices().single { it.isCaptureHighlight }.device == cam)

        // A tap on a device without permission asks for it and leaves the capture choice alone.
        controller.onDeviceClicked(items.getValue(cam.deviceName))
        // The video device has no grant, so tapping it leaves the stored capture device unchanged.
        assertEquals(hid.deviceName, controller.selectedCaptureDeviceName)
    }

    @Test
    fun statusSectionFollowsTheVisibilitySetting() {
        controller.bind(tab)
        val section = tab.findViewById<View>(R.id.devicesStatusSection)
        // With no visibility setting stored, the section is shown.
        assertEquals(View.VISIBLE, section.visibility)

        DevicesPreferences(activity).setDevicesStatusVisibility("changes_only")
        controller.applyStatusVisibility()
        // changes_only hides the section until something asks to show it.
        assertEquals(View.GONE, section.visibility)
        controller.showStatusSectionTemporarily()
        assertEquals(View.VISIBLE, section.visibility)
        // After 6 seconds of idle main-looper time, the section is hidden again, so the temporary
        // display ends within that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6))
        assertEquals(View.GONE, section.visibility)

        DevicesPreferences(activity).setDevicesStatusVisibility("hide")
        controller.applyStatusVisibility()
        controller.showStatusSectionTemporarily()
        // hide keeps the section gone even when a temporary display is requested.
        assertEquals(View.GONE, section.visibility)
    }

    @Test
    fun rowsOfferRevokeAndEjectOnlyWhereTheyApply() {
        val clicks = mutableListOf<String>()
        // The three callbacks record row, revoke and eject clicks in the order they happen.
        val adapter = UsbDeviceListAdapter({ clicks.add("row") }, { clicks.add("revoke") }, { clicks.add("eject") })
        val stick = device("/dev/bus/usb/002/002", UsbConstants.USB_CLASS_MASS_STORAGE)
        val hid = device("/dev/bus/usb/002/003", UsbConstants.USB_CLASS_HID)
        // The mass-storage stick has a grant and may be revoked. The HID item also sets canRevoke
        // but has no grant.
        adapter.submitList(listOf(
            UsbDeviceItem(stick, "stick", hasPermission = true, isCaptureHighlight = false, isNetworkHighlight = false, canRevoke = true),
            UsbDeviceItem(hid, "hid", hasPermission = false, isCaptureHighlight = false, isNetworkHighlight = false, canRevoke = true)
        ))
        val parent = FrameLayout(activity)
        // Holders are created and bound by hand without a RecyclerView, at positions 0 and 1, and
        // only their bindings are kept.
        val row0 = adapter.onCreateViewHolder(parent, 0).also { adapter.onBindViewHolder(it, 0) }.binding
        val row1 = adapter.onCreateViewHolder(parent, 0).also { adapter.onBindViewHolder(it, 1) }.binding
        // Eject appears for the granted mass-storage device but not for the HID one.
        assertEquals(View.VISIBLE, row0.itemUsbDeviceEjectBtn.visibility)
        assertEquals(View.VISIBLE, row0.itemUsbDeviceRevokeBtn.visibility)
        assertEquals(View.GONE, row1.itemUsbDeviceEjectBtn.visibility)
        // Nothing to revoke without a grant.
        assertEquals(View.GONE, row1.itemUsbDeviceRevokeBtn.visibility)
        row0.itemUsbDeviceEjectBtn.performClick()
        row1.root.performClick()
        // The eject click is not also reported as a row click, and the row tap reaches only the
        // row callback.
        assertEquals(listOf("eject", "row"), clicks)
    }
}
