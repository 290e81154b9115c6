package com.fendalin.captureapp.jobs

import android.content.Context
import android.content.Intent
import android.hardware.usb.UsbConfiguration
import android.hardware.usb.UsbConstants
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbManager
import android.os.Looper
import android.view.View
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.fendalin.captureapp.MainActivity
import com.fendalin.captureapp.R
import com.fendalin.captureapp.tabs.DevicesTabController
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Devices tab, as a user meets it: USB devices on Robolectric's UsbManager (the way a
 * device reports them), the tab opened from MainActivity's grid, rows read and tapped, permission
 * granted through the system's broadcast, attach and detach broadcasts handled by MainActivity.
 */
@RunWith(RobolectricTestRunner::class)
class DevicesTabJobsTest {

    private lateinit var ma: MainActivity
    private lateinit var tab: View
    private lateinit var usb: UsbManager

    /** UsbDevice insists on a serial reader; a proxy answers with a fixed serial. */
    private val serialReader = java.lang.reflect.Proxy.newProxyInstance(
        javaClass.classLoader, arrayOf(android.hardware.usb.IUsbSerialReader::class.java)
    ) { _, method, _ -> if (method.name == "getSerial") "0001" else null }

    private fun device(name: String, product: String, cls: Int): UsbDevice {
        val ctor = UsbDevice::class.java.declaredConstructors.single { it.parameterCount == 16 }
        ctor.isAccessible = true
        return ctor.newInstance(
            name, 0x1234, 0x0001, cls, 0, 0, "Maker", product, "1.0",
            arrayOf<UsbConfiguration>(), serialReader, false, false, false, false, false
        ) as UsbDevice
    }

    private val keyboard by lazy { device("/dev/bus/usb/001/002", "Keyboard", UsbConstants.USB_CLASS_HID) }
    private val capture by lazy { device("/dev/bus/usb/001/003", "Capture", UsbConstants.USB_CLASS_VIDEO) }
    private val adapter by lazy { device("/dev/bus/usb/001/004", "Ethernet", UsbConstants.USB_CLASS_COMM) }

    private fun idle() = ShellSupport.idle()

    private fun layout() = ShellSupport.layout(ma)

    /** Each row on screen: product name to its permission line. */
    private fun rows(): Map<String, String> {
        idle(); layout()
        val list = tab.findViewById<RecyclerView>(R.id.deviceListRecyclerView)
        return (0 until list.childCount).map { list.getChildAt(it) }.associate {
            it.findViewById<TextView>(R.id.itemUsbDeviceName).text.toString() to
                it.findViewById<TextView>(R.id.itemUsbDevicePermissionStatus).text.toString()
        }
    }

    /** The rows once [done] holds: ListAdapter diffs on a background thread and posts the result. */
    private fun rowsWhen(done: (Map<String, String>) -> Boolean): Map<String, String> {
        val end = System.currentTimeMillis() + 5_000
        while (true) {
            val r = rows()
            if (done(r) || System.currentTimeMillis() > end) return r
            Thread.sleep(20)
        }
    }

    private fun row(product: String): View {
        val list = tab.findViewById<RecyclerView>(R.id.deviceListRecyclerView)
        return (0 until list.childCount).map { list.getChildAt(it) }
            .single { it.findViewById<TextView>(R.id.itemUsbDeviceName).text.toString() == product }
    }

    private fun statusMessage() = tab.findViewById<TextView>(R.id.devicesStatusMessage).text.toString()

    @Before
    fun openDevicesTabWithDevicesAttached() {
        usb = RuntimeEnvironment.getApplication().getSystemService(Context.USB_SERVICE) as UsbManager
        shadowOf(usb).addOrUpdateUsbDevice(keyboard, true)
        shadowOf(usb).addOrUpdateUsbDevice(capture, false)
        shadowOf(usb).addOrUpdateUsbDevice(adapter, true)
        ma = ShellSupport.start()
        ShellSupport.tapTab(ma, "devicesTab")
        assertTrue(ma.isTabActive("devicesTab"))
        tab = ma.mainShellTabHost.currentSurface!!
    }

    @Test
    fun listsTheDevices_highlightsCaptureAndNetwork_andGrantsPermissionPerDevice() {
        assertEquals(
            mapOf(
                "Keyboard" to "✅ Permission granted · tap to use as capture device",
                "Capture" to "🔐 Permission needed — tap to grant",
                "Ethernet" to "✅ Permission granted · network device"
            ),
            rows()
        )
        // One list and one status: MainActivity's USB scan writes both, in one form.
        assertEquals("3 devices 📍", statusMessage())
        assertEquals("📹 Video Device (UVC Capture Card) - ASSIGNED", row("Capture").findViewById<TextView>(R.id.itemUsbDeviceType).text.toString())

        // A tap on the device without permission asks the system for it.
        row("Capture").performClick()
        idle()
        assertEquals("Requesting permission for ${capture.deviceName}…", statusMessage())

        // The user allows it: the system grants and answers with the permission broadcast.
        shadowOf(usb).addOrUpdateUsbDevice(capture, true)
        ma.sendBroadcast(
            Intent(DevicesTabController.ACTION_USB_PERMISSION).setPackage(ma.packageName)
                .putExtra(UsbManager.EXTRA_DEVICE, capture)
                .putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, true)
        )
        assertEquals("✅ Permission granted · capture device", rowsWhen { it["Capture"]?.startsWith("✅") == true }["Capture"])
        assertEquals("3 devices 📍", statusMessage())

        // A tap on a device with permission makes it the capture device.
        row("Keyboard").performClick()
        assertEquals("✅ Permission granted · capture device", rowsWhen { it["Keyboard"]!!.endsWith("capture device") && !it["Keyboard"]!!.contains("tap") }["Keyboard"])
        assertEquals("✅ Permission granted · tap to use as capture device", rows()["Capture"])
    }

    @Test
    fun attachAndDetachBroadcastsRefreshTheList_andShowTheStatusOnChanges() {
        // "Show on device changes": the status section stays down until a device comes or goes.
        val section = tab.findViewById<View>(R.id.devicesStatusSection)
        tab.findViewById<Spinner>(R.id.devicesStatusVisibilitySpinner).setSelection(1)
        idle()
        assertEquals(View.GONE, section.visibility)

        val stick = device("/dev/bus/usb/001/005", "Stick", UsbConstants.USB_CLASS_MASS_STORAGE)
        shadowOf(usb).addOrUpdateUsbDevice(stick, true)
        ma.sendBroadcast(Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED).putExtra(UsbManager.EXTRA_DEVICE, stick))
        assertEquals(4, rowsWhen { it.size == 4 }.size)
        assertEquals(View.VISIBLE, section.visibility)
        assertEquals(View.VISIBLE, row("Stick").findViewById<View>(R.id.itemUsbDeviceEjectBtn).visibility)

        shadowOf(usb).removeUsbDevice(capture)
        ma.sendBroadcast(Intent(UsbManager.ACTION_USB_DEVICE_DETACHED).putExtra(UsbManager.EXTRA_DEVICE, capture))
        assertEquals(setOf("Keyboard", "Ethernet", "Stick"), rowsWhen { it.size == 3 }.keys)
        assertEquals("3 devices 📍", statusMessage())
        // The section goes down again a few seconds after the change.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(6))
        assertEquals(View.GONE, section.visibility)
    }
}
