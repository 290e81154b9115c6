/*
 * Runs the camera, barcode and QR jobs from MainActivity's grid under Robolectric. Cameras are
 * registered through shadow CameraCharacteristics. Photos are written as JPEGs and passed through
 * CapturedPhotoFinisher so a tab's history lists them. bulkActions drives one history's bulk bar
 * end to end, including a post to a WebhookStub server. Activities a tab starts are built with
 * Robolectric.buildActivity from the captured intent, and scan results are handed back with
 * receiveResult. Before each test the camera permission is granted, CameraPhotoHistoryRepository's
 * static instance is cleared and FileProviderRoots is reset, so history from one test does not
 * carry into the next.
 */
package com.fendalin.captureapp.jobs

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.ImageFormat
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.hardware.camera2.CameraMetadata
import android.util.Size
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.camera.core.CameraSelector
import androidx.camera.core.CameraState
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.recyclerview.widget.RecyclerView
import com.fendalin.captureapp.MainActivity
import com.fendalin.captureapp.R
import com.fendalin.captureapp.barcode.BarcodeInfo
import com.fendalin.captureapp.barcode.BarcodeScanActivity
import com.fendalin.captureapp.camera.CameraOptionsPreferences
import com.fendalin.captureapp.camera.CameraPhotoHistoryRepository
import com.fendalin.captureapp.camera.CapturedPhotoFinisher
import com.fendalin.captureapp.camera.PhoneCameraActivity
import com.fendalin.captureapp.camera.UvcCameraActivity
import com.fendalin.captureapp.runQuickAction
import com.fendalin.captureapp.ui.qrgen.QrGeneratorActivity
import com.fendalin.captureapp.ui.vault.VaultPinManager
import com.fendalin.captureapp.ui.vault.VaultTabLockPreferences
import com.fendalin.stubs.webhook.WebhookStub
import com.google.mlkit.vision.barcode.common.Barcode
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowCameraCharacteristics
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.StreamConfigurationMapBuilder
import java.io.File

/**
 * The camera and barcode jobs as a user runs them from the app's start: the camera tabs with their photo
 * history, the barcode tab with the scanner, and the QR generator.
 */
@RunWith(RobolectricTestRunner::class)
class CameraBarcodeJobsTest {

    /**
     * The Application Robolectric creates for the current test.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun device() {
        // Granting CAMERA up front keeps the camera screens from stopping at a permission request.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        // Sets the private static field instance to null by reflection, so no repository object
        // cached in an earlier test remains.
        CameraPhotoHistoryRepository::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        FileProviderRoots.reset()
    }

    private fun idle() = ShellSupport.idle()

    private fun layout(a: Activity) = ShellSupport.layout(a)

    /** Starts the app and taps the grid cell of [tabId] (from the menu, as a user gets there). */
    private fun open(tabId: String): MainActivity = ShellSupport.start().also { ShellSupport.tapTab(it, tabId) }

    /**
     * Checks before each pause and idles the main looper after it, so results posted by background
     * work get delivered. It fails through assertTrue once ms milliseconds, 10 s by default, have
     * passed. Unlike ApiBaseSupport.waitUntil, it does not idle after the check succeeds.
     */
    private fun waitFor(what: String, ms: Long = 10000, check: () -> Boolean) {
        val end = System.currentTimeMillis() + ms
        while (!check()) {
            assertTrue("timed out: $what", System.currentTimeMillis() < end)
            Thread.sleep(20)
            idle()
        }
    }

    private fun chooserTarget(a: Activity): Intent {
        // Consumes the next started activity. When nothing was started, the failure message
        // carries the latest toast, which usually says why.
        val started = shadowOf(a).nextStartedActivity ?: throw AssertionError("nothing started; toast: ${ShadowToast.getTextOfLatestToast()}")
        assertEquals(Intent.ACTION_CHOOSER, started.action)
        // The chooser wraps the real intent under EXTRA_INTENT, and that inner intent is what gets
        // returned.
        @Suppress("DEPRECATION")
        return started.getParcelableExtra(Intent.EXTRA_INTENT)!!
    }

    /** A photo as the camera screen leaves it: a JPEG in its folder, finished into the history. */
    private fun photo(source: String, name: String): File {
        // The file goes into the app's external Pictures folder, which is created when missing.
        val f = File(app.getExternalFilesDir("Pictures"), name).apply { parentFile!!.mkdirs() }
        f.outputStream().use { Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        // The source string decides which history lists the photo: the phone tab shows "phone"
        // photos, while the UVC tab shows "uvc" and not "phone". A null result would mean the
        // photo was not recorded.
        assertNotNull(CapturedPhotoFinisher.finish(app, f, source, false, "Back Camera", "Back"))
        return f
    }

    /** Select all, share, zip, send to the webhook stand-in, delete: the bulk bar of a camera tab. */
    private fun bulkActions(ma: MainActivity, root: View, ids: IntArray, files: List<File>) {
        // The ids must come in this order: list, bar, select all, share, zip, webhook, delete.
        // Seven is needed because Kotlin's List supplies only component1 to component5 for
        // destructuring.
        val (list, bar, selectAll, share, zip, webhook, delete) = ids.map { root.findViewById<View>(it)!! }.let { Seven(it) }
        // Layout makes the RecyclerView bind its items before they are counted.
        layout(ma)
        assertEquals(files.size, (list as RecyclerView).adapter!!.itemCount)
        // The bulk bar stays hidden until something is selected; Select all then shows it.
        assertEquals(View.GONE, bar.visibility)
        selectAll.performClick()
        assertEquals(View.VISIBLE, bar.visibility)

        share.performClick()
        val sent = chooserTarget(ma)
        // Sharing several photos sends ACTION_SEND_MULTIPLE with one Uri per selected file.
        assertEquals(Intent.ACTION_SEND_MULTIPLE, sent.action)
        @Suppress("DEPRECATION")
        assertEquals(files.size, sent.getParcelableArrayListExtra<android.net.Uri>(Intent.EXTRA_STREAM)!!.size)

        zip.performClick()
        // The zip is built in the background. peekNextStartedActivity waits for the chooser
        // without consuming it, so chooserTarget can take it next.
        waitFor("zip share") { shadowOf(ma).peekNextStartedActivity() != null }
        assertEquals("application/zip", chooserTarget(ma).type)

        val hook = WebhookStub.launch()
        try {
            // The webhook URL is read from CameraOptionsPreferences, so it points at this test's
            // stub before the tap.
            CameraOptionsPreferences(ma).webhookUrl = hook.url
            webhook.performClick()
            // Waits for both the stub's post and the count toast, e.g. "Sent 2 photo(s)" for two
            // files, so the post has arrived and the screen has reported it.
            waitFor("webhook post") { hook.posts.isNotEmpty() && ShadowToast.getTextOfLatestToast() == "Sent ${files.size} photo(s)" }
            // Filenames are compared sorted because upload order is not fixed. The finally block
            // stops the stub even when an assertion fails.
            assertEquals(files.map { it.name }.sorted(), hook.posts.single().filenames.sorted())
        } finally { hook.stop() }

        delete.performClick()
        (ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        // After the confirmed delete, idling lets the list refresh; the files are then gone from
        // disk and the bar is hidden again.
        idle()
        assertEquals(0, list.adapter!!.itemCount)
        assertEquals(View.GONE, bar.visibility)
        files.forEach { assertTrue(!it.exists()) }
    }

    /**
     * Holds the seven views in order so bulkActions can destructure them.
     */
    private class Seven(l: List<View>) {
        val a = l[0]; val b = l[1]; val c = l[2]; val d = l[3]; val e = l[4]; val f = l[5]; val g = l[6]
        operator fun component1() = a; operator fun component2() = b; operator fun component3() = c
        operator fun component4() = d; operator fun component5() = e; operator fun component6() = f; operator fun component7() = g
    }

    /** A camera as a phone has it: lens, level, orientation, flash and its JPEG/YUV/preview sizes. */
    private fun addCamera(id: String, facing: Int) {
        // Back cameras get sensor orientation 90 and a flash; front cameras get 270 and no flash.
        // Both report the FULL hardware level and a 4032×3024 active array.
        val chars = ShadowCameraCharacteristics.newCameraCharacteristics()
        shadowOf(chars).apply {
            set(CameraCharacteristics.LENS_FACING, facing)
            set(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL, CameraMetadata.INFO_SUPPORTED_HARDWARE_LEVEL_FULL)
            set(CameraCharacteristics.SENSOR_ORIENTATION, if (facing == CameraMetadata.LENS_FACING_BACK) 90 else 270)
            set(CameraCharacteristics.FLASH_INFO_AVAILABLE, facing == CameraMetadata.LENS_FACING_BACK)
            set(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES, intArrayOf(CameraMetadata.REQUEST_AVAILABLE_CAPABILITIES_BACKWARD_COMPATIBLE))
            set(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE, android.graphics.Rect(0, 0, 4032, 3024))
            set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, StreamConfigurationMapBuilder.newBuilder().apply {
                // Each of the five sizes is registered for JPEG, YUV_420_888 and once with no
                // explicit format.
                for (size in listOf(Size(4032, 3024), Size(1920, 1080), Size(1280, 960), Size(640, 480), Size(320, 240))) {
                    addOutputSize(0x21 /* HAL_PIXEL_FORMAT_BLOB: JPEG */, size)
                    addOutputSize(ImageFormat.YUV_420_888, size)
                    addOutputSize(size)
                }
            }.build())
        }
        // Registers the camera with the shadow CameraManager under id, where camera lookups by id
        // will find it.
        shadowOf(app.getSystemService(CameraManager::class.java)).addCamera(id, chars)
    }

    @Test
    fun phoneCameraOpensTheCameraAndItsPhotosGoThroughTheBulkActions() {
        // The tab's button only starts PhoneCameraActivity. The intent is captured here and the
        // activity is built by hand below.
        val ma = open("phoneCameraTab")
        ma.findViewById<Button>(R.id.openPhoneCameraBtn).performClick()
        val intent = shadowOf(ma).nextStartedActivity
        assertEquals(PhoneCameraActivity::class.java.name, intent.component!!.className)
        addCamera("0", CameraMetadata.LENS_FACING_BACK)
        addCamera("1", CameraMetadata.LENS_FACING_FRONT)
        // Shuts down any CameraX provider left from earlier, so the one obtained below is
        // initialised after both cameras exist.
        ProcessCameraProvider.shutdown().let { f -> waitFor("earlier CameraX shut down") { f.isDone } }
        val screen = Robolectric.buildActivity(PhoneCameraActivity::class.java, intent).setup()
        val camera = screen.get()
        val provider = ProcessCameraProvider.getInstance(app)
        // The screen binds the back camera on its own. The test waits until the provider is ready
        // and that camera reports OPEN.
        waitFor("back camera bound and open") {
            provider.isDone && provider.get().getCameraInfo(CameraSelector.DEFAULT_BACK_CAMERA).cameraState.value?.type == CameraState.Type.OPEN
        }
        // The tap starts the capture: ImageCapture holds the request, the button waits for it. The photo never
        // comes: Robolectric's SurfaceView gives PreviewView no Surface, so CameraX never configures the capture
        // session, and Robolectric's session sends no frame to ImageCapture's ImageReader. The history below
        // therefore holds photos finished as the screen leaves them.
        val capture = camera.findViewById<View>(R.id.phoneCameraCaptureBtn)
        // The toast count is taken before the tap, so any error toast during the tap shows up as a
        // changed count.
        val toasts = ShadowToast.shownToastCount()
        capture.performClick()
        idle()
        assertEquals("no \"Camera not ready\" nor \"Capture failed\"", toasts, ShadowToast.shownToastCount())
        // The capture button stays disabled while the capture request is pending.
        assertFalse(capture.isEnabled)
        camera.findViewById<View>(R.id.phoneCameraOptionsBtn).performClick()
        idle()
        // The options button opens a fragment tagged "CameraOptions".
        assertNotNull(camera.supportFragmentManager.findFragmentByTag("CameraOptions"))
        // Leaving the screen unbinds the camera: the pending photo ends in the screen's error path.
        screen.pause().stop().destroy()
        // Destroying the screen ends the pending capture: the button comes back and the error
        // toast names the closed camera.
        waitFor("capture aborted") { capture.isEnabled }
        assertEquals("Capture failed: Camera is closed.", ShadowToast.getTextOfLatestToast())
        // CameraX is shut down again so no bound provider is left for later work.
        ProcessCameraProvider.shutdown().let { f -> waitFor("CameraX shut down") { f.isDone } }

        // The third photo has source "uvc-0", and the phone tab must not list it, which is why
        // only the first two files are expected there.
        val files = listOf(photo("phone", "PHONE_1.jpg"), photo("phone", "PHONE_2.jpg"), photo("uvc-0", "UVC_1.jpg"))
        idle()
        bulkActions(ma, ma.phoneCameraTabContent, intArrayOf(R.id.cameraHistoryRecyclerView, R.id.cameraHistoryBulkBar,
            R.id.cameraSelectAllBtn, R.id.cameraBulkShareBtn, R.id.cameraBulkZipBtn, R.id.cameraBulkWebhookBtn, R.id.cameraBulkDeleteBtn),
            files.take(2))
    }

    @Test
    fun uvcCameraOpensTheViewerOnTheExternalCameraAndItsMediaGoesThroughTheBulkActions() {
        val manager = app.getSystemService(android.content.Context.CAMERA_SERVICE) as android.hardware.camera2.CameraManager
        val chars = org.robolectric.shadows.ShadowCameraCharacteristics.newCameraCharacteristics()
        shadowOf(chars).set(android.hardware.camera2.CameraCharacteristics.LENS_FACING, android.hardware.camera2.CameraCharacteristics.LENS_FACING_EXTERNAL)
        // Registers one camera with external lens facing under id "7", which the UVC viewer is
        // expected to pick.
        shadowOf(manager).addCamera("7", chars)

        val ma = open("uvcCameraTab")
        ma.findViewById<Button>(R.id.openUvcCameraViewerBtn).performClick()
        val intent = shadowOf(ma).nextStartedActivity
        assertEquals(UvcCameraActivity::class.java.name, intent.component!!.className)
        val viewer = Robolectric.buildActivity(UvcCameraActivity::class.java, intent).setup().get()
        idle()
        val status = viewer.findViewById<TextView>(R.id.uvcStatusText).text.toString()
        // Prints the status so a failing run shows what the viewer reported.
        println("[uvc] status: $status")
        // The viewer names the id of the external camera it is opening.
        assertEquals("Opening camera 7…", status)

        val files = listOf(photo("uvc", "UVC_1.jpg"), photo("phone", "PHONE_X.jpg"))
        idle()
        bulkActions(ma, ma.uvcCameraTabContent, intArrayOf(R.id.uvcCameraHistoryRecyclerView, R.id.uvcCameraHistoryBulkBar,
            R.id.uvcCameraSelectAllBtn, R.id.uvcCameraBulkShareBtn, R.id.uvcCameraBulkZipBtn, R.id.uvcCameraBulkWebhookBtn, R.id.uvcCameraBulkDeleteBtn),
            files.take(1))
    }

    /**
     * Builds a QR BarcodeInfo. A given url selects TYPE_URL with the "URL" label and is passed as
     * the seventh argument; without one the code is TYPE_TEXT with "Text".
     */
    private fun code(raw: String, url: String? = null) = BarcodeInfo(raw, null, Barcode.FORMAT_QR_CODE, "QR Code",
        if (url != null) Barcode.TYPE_URL else Barcode.TYPE_TEXT, if (url != null) "URL" else "Text", url, null, null, null, null, null, null, null, null)

    @Test
    fun barcodeScansInMultiModeShowTheResultAndTheHistoryMakesAQr() {
        val manager = app.getSystemService(android.content.Context.CAMERA_SERVICE) as android.hardware.camera2.CameraManager
        val back = org.robolectric.shadows.ShadowCameraCharacteristics.newCameraCharacteristics()
        shadowOf(back).set(android.hardware.camera2.CameraCharacteristics.LENS_FACING, android.hardware.camera2.CameraCharacteristics.LENS_FACING_BACK)
        // A back camera "0" gives the flashlight a torch to switch on.
        shadowOf(manager).addCamera("0", back)

        val ma = open("barcodeTab")
        ma.findViewById<SwitchCompat>(R.id.barcodeTabMultiSwitch).performClick()
        ma.findViewById<View>(R.id.barcodeTabFlashlightBtn).performClick()
        assertEquals("Flashlight on", ShadowToast.getTextOfLatestToast())
        // The flashlight button sets the torch on camera "0" directly, before any scan starts.
        assertTrue(shadowOf(manager).getTorchMode("0"))
        ma.findViewById<Button>(R.id.barcodeScanBtn).performClick()
        idle()
        val forResult = shadowOf(ma).nextStartedActivityForResult
        assertEquals(BarcodeScanActivity::class.java.name, forResult.intent.component!!.className)
        // Both toggles travel to the scanner as extras: multi-scan, and torch on.
        assertTrue(forResult.intent.getBooleanExtra(BarcodeScanActivity.EXTRA_MULTI_SCAN, false))
        assertTrue(forResult.intent.getBooleanExtra(BarcodeScanActivity.EXTRA_TORCH_ON, false))

        // The detector's results (ML Kit runs natively on a device) reach the scanner screen.
        val scanner = Robolectric.buildActivity(BarcodeScanActivity::class.java, forResult.intent).setup().get()
        // In multi mode the two detections add up, and the button then returns them together and
        // finishes the scanner.
        scanner.onBarcodesDetected(listOf(code("https://example.org/a", "https://example.org/a")))
        scanner.onBarcodesDetected(listOf(code("PART-42")))
        scanner.findViewById<Button>(R.id.barcodeScanButton).performClick()
        val result = shadowOf(scanner)
        assertTrue(scanner.isFinishing)
        shadowOf(ma).receiveResult(forResult.intent, result.resultCode, result.resultIntent)
        idle(); layout(ma)

        // The result card shows the first detected code, the URL, with its format.
        assertEquals("https://example.org/a", ma.findViewById<TextView>(R.id.barcodeResultValue).text.toString())
        assertEquals("Format: QR Code", ma.findViewById<TextView>(R.id.barcodeResultFormat).text.toString())
        ma.findViewById<Button>(R.id.barcodeResultOpenLinkBtn).performClick()
        val view = shadowOf(ma).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, view.action)
        // Open link fires ACTION_VIEW with the URL as data.
        assertEquals("https://example.org/a", view.dataString)
        ma.findViewById<Button>(R.id.barcodeResultAddToNoteBtn).performClick()
        assertEquals("Saved as note", ShadowToast.getTextOfLatestToast())
        // Add to note stores the value with a "Barcode: " prefix in the local notes.
        assertTrue(ma.localNotesRepository.getAllNotes().any { it.body == "Barcode: https://example.org/a" })

        val history = ma.findViewById<android.view.ViewGroup>(R.id.barcodeHistoryExpandList)
        assertEquals(2, history.childCount)
        val values = (0 until history.childCount).map { history.getChildAt(it).findViewById<TextView>(R.id.itemBarcodeHistoryValue).text.toString() }
        // Both codes are in the history, and the PART-42 row is found by its value because order
        // is not asserted.
        val part = history.getChildAt(values.indexOf("PART-42"))
        part.findViewById<Button>(R.id.itemBarcodeHistoryMakeQr).performClick()
        val qr = shadowOf(ma).nextStartedActivity
        assertEquals(QrGeneratorActivity::class.java.name, qr.component!!.className)
        val gen = Robolectric.buildActivity(QrGeneratorActivity::class.java, qr).setup().get()
        // Make QR opens the generator with the history value prefilled.
        assertEquals("PART-42", gen.findViewById<EditText>(R.id.qr_simple_input).text.toString())

        part.findViewById<Button>(R.id.itemBarcodeHistoryShare).performClick()
        assertTrue(chooserTarget(ma).getStringExtra(Intent.EXTRA_TEXT)!!.contains("PART-42"))
        ma.findViewById<Button>(R.id.barcodeBulkShareBtn).performClick()
        // The bulk share text starts with a header that counts the entries, here 2.
        assertTrue(chooserTarget(ma).getStringExtra(Intent.EXTRA_TEXT)!!.startsWith("Barcode History (2 entries)"))

        part.findViewById<View>(R.id.itemBarcodeHistoryDelete).performClick()
        // Deleting one history row removes it immediately, with no confirmation.
        assertEquals(1, history.childCount)
        ma.findViewById<Button>(R.id.barcodeHistoryClearBtn).performClick()
        assertEquals("History cleared", ShadowToast.getTextOfLatestToast())
        assertEquals(0, history.childCount)
    }

    @Test
    fun theScanQuickActionOnAVaultLockedBarcodeTabAsksForThePinAndStartsNoScan() {
        val ma = ShellSupport.start()
        // A PIN is set, the vault locked and the barcode tab marked as locked before the quick
        // action runs.
        VaultPinManager.setPin(ma, "2468")
        VaultPinManager.lock()
        VaultTabLockPreferences.setLockedTabIds(ma, setOf("barcodeTab"))

        // The quick trigger's barcode action opens the tab, then starts a scan.
        ma.runQuickAction("barcode_camera")
        idle()
        assertEquals("PIN Required", ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.vaultPinTitle).text.toString())
        assertFalse(ma.isTabActive("barcodeTab"))
        // The PIN dialog appears, the tab does not become active, and nothing, the scanner
        // included, was started.
        assertNull("a scan started behind the PIN", shadowOf(ma).nextStartedActivity)
    }

    @Test
    fun qrGeneratorMakesWifiAndTextCodesSharesThemAndKeepsAHistory() {
        val ma = open("qrGeneratorTab")
        // Tapping the QR tab starts QrGeneratorActivity directly, with no extra button.
        val intent = shadowOf(ma).nextStartedActivity
        assertEquals(QrGeneratorActivity::class.java.name, intent.component!!.className)
        val gen = Robolectric.buildActivity(QrGeneratorActivity::class.java, intent).setup().get()
        idle(); layout(gen)
        val types = gen.findViewById<Spinner>(R.id.qr_type_spinner)
        // The type labels come from the spinner's adapter and are printed so the Wi-Fi pick below
        // can be checked in the output.
        val labels = (0 until types.adapter.count).map { types.adapter.getItem(it).toString() }
        println("[qr] types: $labels")

        gen.findViewById<Button>(R.id.qr_generate_btn).performClick()
        assertEquals("Enter the text to encode", ShadowToast.getTextOfLatestToast())
        // An empty input is refused with a toast, and Share stays disabled until a code exists.
        assertTrue(!gen.findViewById<Button>(R.id.qr_share_btn).isEnabled)

        gen.findViewById<EditText>(R.id.qr_simple_input).setText("hello field")
        gen.findViewById<Button>(R.id.qr_generate_btn).performClick()
        // Generation runs in the background; Share turning enabled marks it done.
        waitFor("qr code") { gen.findViewById<Button>(R.id.qr_share_btn).isEnabled }
        assertNotNull(gen.findViewById<ImageView>(R.id.qr_image_view).drawable)

        // Picks the first type whose label contains "Wi", in any case.
        types.setSelection(labels.indexOfFirst { it.contains("Wi", ignoreCase = true) })
        idle()
        gen.findViewById<EditText>(R.id.qr_wifi_ssid).setText("Site;Net")
        gen.findViewById<EditText>(R.id.qr_wifi_password).setText("pw")
        gen.findViewById<Button>(R.id.qr_generate_btn).performClick()
        // Each generated code joins the history, the text one and then the Wi-Fi one.
        waitFor("history of two") { gen.findViewById<RecyclerView>(R.id.qr_history_recycler).adapter!!.itemCount == 2 }

        gen.findViewById<Button>(R.id.qr_share_btn).performClick()
        val shared = chooserTarget(gen)
        assertEquals("image/png", shared.type)
        assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT)!!.startsWith("WIFI:"))
        // The shared PNG carries the WIFI: payload as text, with the SSID's semicolon escaped by a
        // backslash as that payload format requires.
        assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT)!!.contains("S:Site\\;Net;"))

        gen.findViewById<Button>(R.id.qr_save_btn).performClick()
        assertEquals("Saved to Pictures/FTT", ShadowToast.getTextOfLatestToast())

        gen.findViewById<Button>(R.id.qr_clear_history_btn).performClick()
        // Clearing the history empties the list at once.
        assertEquals(0, gen.findViewById<RecyclerView>(R.id.qr_history_recycler).adapter!!.itemCount)
    }
}
