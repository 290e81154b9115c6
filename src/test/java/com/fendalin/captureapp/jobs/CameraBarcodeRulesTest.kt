/*
 * Robolectric tests that open MainActivity through ShellSupport, drive the camera and barcode tabs
 * with clicks, and check the toasts, view visibility and recorded activity launches that result.
 * Before each test the photo-history singleton is emptied, so photos written by photo() are the
 * only ones a tab can list. Photos are real JPEG files in the cache folder, registered in
 * CameraPhotoHistoryRepository under a source string that decides which tab shows them.
 */
package com.fendalin.captureapp.jobs

import android.Manifest
import android.graphics.Bitmap
import android.view.View
import android.widget.Button
import androidx.recyclerview.widget.RecyclerView
import com.fendalin.captureapp.MainActivity
import com.fendalin.captureapp.R
import com.fendalin.captureapp.barcode.BarcodeInfo
import com.fendalin.captureapp.barcode.BarcodeScanActivity
import com.fendalin.captureapp.camera.CameraPhotoHistoryRepository
import com.fendalin.captureapp.camera.CameraPhotoInfo
import com.fendalin.captureapp.camera.CameraPreferences
import com.fendalin.captureapp.notes.NotesPreferences
import com.google.mlkit.vision.barcode.common.Barcode
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File

/**
 * The rules and error paths the camera and barcode jobs rest on: which photos a camera tab lists, the bulk
 * bar's guards (nothing selected, no webhook URL, the Agent-Coms row), the scanner's permission
 * path, a result without a link, a history value with nothing to encode, and the camera engine
 * writing through to the camera preferences.
 */
@RunWith(RobolectricTestRunner::class)
class CameraBarcodeRulesTest {

    /**
     * A getter rather than a stored value, so each use reads the application Robolectric sets up
     * for the running test.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun freshHistory() {
        // Clears the static "instance" field by reflection, so the next getInstance builds a new,
        // empty repository; without this, photos from an earlier test would stay and change the
        // counted items.
        CameraPhotoHistoryRepository::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
    }

    private fun idle() = ShellSupport.idle()

    private fun open(tabId: String): MainActivity = ShellSupport.start().also { ShellSupport.tapTab(it, tabId) }

    private fun photo(source: String, name: String) {
        val f = File(app.cacheDir, name)
        // Writes an 8×8 bitmap as a JPEG at quality 80, so the history entry points at a file that
        // decodes as an image.
        f.outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, it) }
        CameraPhotoHistoryRepository.getInstance(app).add(CameraPhotoInfo.from(f.absolutePath, source))
    }

    @Test
    fun phoneTabListsPhoneSourcesOnlyAndItsBulkBarGuardsEachAction() {
        // Sources "phone-1" and "uvc" are added before the tab opens; with "phone" added later,
        // the expected count is 2, which means "phone-1" and "phone" are listed and "uvc" is not.
        photo("phone-1", "a.jpg")
        photo("uvc", "b.jpg")
        val ma = open("phoneCameraTab")
        val list = ma.findViewById<RecyclerView>(R.id.cameraHistoryRecyclerView)
        // A photo added while the tab is shown reaches it through the repository's listener.
        photo("phone", "c.jpg")
        // Runs the main looper so the listener's update reaches the adapter before it is counted.
        idle()
        assertEquals(2, list.adapter!!.itemCount)

        // Before anything is selected, the bulk actions say so.
        ma.findViewById<Button>(R.id.cameraBulkShareBtn).performClick()
        assertEquals("No photos selected", ShadowToast.getTextOfLatestToast())

        ma.findViewById<Button>(R.id.cameraSelectAllBtn).performClick()
        // Selecting puts the bar up, but the Agent-Coms row stays hidden because no Agent-Coms
        // settings exist yet.
        assertEquals(View.GONE, ma.findViewById<View>(R.id.cameraAgentComsRow).visibility)
        ma.findViewById<Button>(R.id.cameraBulkWebhookBtn).performClick()
        assertEquals("Set a webhook URL in the Webhook tab first", ShadowToast.getTextOfLatestToast())
        ma.findViewById<Button>(R.id.cameraBulkCancelBtn).performClick()
        assertEquals(View.GONE, ma.findViewById<View>(R.id.cameraHistoryBulkBar).visibility)

        // The Agent-Coms row needs both the switch and a URL.
        NotesPreferences(ma).apply { agentComsEnabled = true; agentComsUrl = "http://127.0.0.1:1/agent" }
        // Select-all is clicked again after the settings change, which makes the row's visibility
        // be worked out afresh.
        ma.findViewById<Button>(R.id.cameraSelectAllBtn).performClick()
        assertEquals(View.VISIBLE, ma.findViewById<View>(R.id.cameraAgentComsRow).visibility)
    }

    @Test
    fun scanWithoutCameraPermissionAsksFirstAndTheGrantLaunchesTheScannerOnce() {
        val ma = open("barcodeTab")
        ma.findViewById<Button>(R.id.barcodeScanBtn).performClick()
        idle()
        val asked = shadowOf(ma).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.CAMERA), asked.requestedPermissions.toList())
        // Robolectric records the permission request as a started-for-result activity with this
        // action; taking it here lets the next assertion show that the scanner did not start
        // alongside it.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(ma).nextStartedActivityForResult.intent.action)
        assertNull(shadowOf(ma).nextStartedActivityForResult)

        // The user allows it; a repeated grant callback does not launch twice.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        val granted = intArrayOf(android.content.pm.PackageManager.PERMISSION_GRANTED)
        // onRequestPermissionsResult is deprecated on the activity, hence the suppression.
        @Suppress("DEPRECATION")
        repeat(2) { ma.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, granted) }
        // Two grant callbacks were delivered, but only one scanner launch is recorded, and the
        // following null shows there is no second.
        assertEquals(BarcodeScanActivity::class.java.name, shadowOf(ma).nextStartedActivityForResult.intent.component!!.className)
        assertNull(shadowOf(ma).nextStartedActivityForResult)
    }

    @Test
    fun aTextResultHidesOpenLinkAndABlankValueMakesNoQr() {
        val ma = open("barcodeTab")
        // The raw value is three spaces of type Text, which counts as having nothing to encode.
        val blank = BarcodeInfo("   ", null, Barcode.FORMAT_CODE_128, "Code 128", Barcode.TYPE_TEXT, "Text",
            null, null, null, null, null, null, null, null, null)
        ma.barcodeHistoryRepository.add(blank)
        // Sets the last result and refreshes the card and the history directly, so no scan has to
        // run.
        ma.barcodeTabController!!.lastBarcodeInfo = blank
        ma.barcodeTabController!!.refreshBarcodeResultCard()
        ma.barcodeTabController!!.refreshBarcodeHistory()
        assertEquals(View.GONE, ma.findViewById<View>(R.id.barcodeResultOpenLinkBtn).visibility)

        // The first card in the expanded history list is the one whose Make QR button is pressed.
        val card = ma.findViewById<android.view.ViewGroup>(R.id.barcodeHistoryExpandList).getChildAt(0)
        card.findViewById<Button>(R.id.itemBarcodeHistoryMakeQr).performClick()
        assertEquals("No text to encode", ShadowToast.getTextOfLatestToast())
        // No activity start shows that the blank value opened no QR screen.
        assertNull(shadowOf(ma).nextStartedActivity)
    }

    @Test
    fun cameraEngineWritesTorchAndSourceToTheCameraPreferences() {
        // Built directly with Robolectric rather than through ShellSupport, since no tab is needed
        // to reach cameraEngine.
        val ma = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        ma.cameraEngine.setCameraSource("phone")
        ma.cameraEngine.setCameraTorch(true)
        val prefs = CameraPreferences(ma)
        assertTrue(prefs.isPhoneCamera)
        assertTrue(prefs.cameraTorch)
        // The same prefs object now reads false, so any source other than "phone" clears
        // isPhoneCamera, and the getter sees values written after the object was made.
        ma.cameraEngine.setCameraSource("something else")
        assertFalse(prefs.isPhoneCamera)
    }
}
