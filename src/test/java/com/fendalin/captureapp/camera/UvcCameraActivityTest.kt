/*
 * Tests UvcCameraActivity's camera search and preview-size choice through Robolectric's shadow
 * CameraManager and plain Size lists. It also checks that the activity, with no external camera
 * present, reports this and disables capture.
 */
package com.fendalin.captureapp.camera

import android.Manifest
import android.content.Context
import android.widget.TextView
import com.fendalin.captureapp.R
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.util.Size
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowCameraCharacteristics

@RunWith(RobolectricTestRunner::class)
class UvcCameraActivityTest {

    @Test
    fun onlyExternalCamerasCountAsUvc() {
        val manager = RuntimeEnvironment.getApplication().getSystemService(Context.CAMERA_SERVICE) as CameraManager
        // Registers a camera whose characteristics set only LENS_FACING.
        fun add(id: String, facing: Int) {
            val chars = ShadowCameraCharacteristics.newCameraCharacteristics()
            shadowOf(chars).set(CameraCharacteristics.LENS_FACING, facing)
            shadowOf(manager).addCamera(id, chars)
        }
        add("0", CameraCharacteristics.LENS_FACING_BACK)
        add("1", CameraCharacteristics.LENS_FACING_FRONT)
        assertEquals(emptyList<String>(), UvcCameraActivity.findExternalCameraIds(manager))
        add("7", CameraCharacteristics.LENS_FACING_EXTERNAL)
        // Back- and front-facing cameras are left out; only ids with LENS_FACING_EXTERNAL are
        // returned.
        assertEquals(listOf("7"), UvcCameraActivity.findExternalCameraIds(manager))
    }

    @Test
    fun previewSizeIsTheLargestWithinTheLimitElseTheSmallest() {
        val sizes = listOf(Size(3840, 2160), Size(1280, 720), Size(1920, 1080), Size(640, 480))
        // 3840 × 2160 is passed over for 1920 × 1080. When every size is over the limit, the
        // smallest, 2560 × 1440, is chosen. An empty list gives null.
        assertEquals(Size(1920, 1080), UvcCameraActivity.choosePreviewSize(sizes))
        assertEquals(Size(2560, 1440), UvcCameraActivity.choosePreviewSize(listOf(Size(3840, 2160), Size(2560, 1440))))
        assertEquals(null, UvcCameraActivity.choosePreviewSize(emptyList()))
    }

    @Test
    fun withoutAnExternalCameraTheViewerSaysSoAndCannotCapture() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        // No camera is registered in this test, so the activity starts without an external one.
        val activity = Robolectric.buildActivity(UvcCameraActivity::class.java).setup().get()
        val status = activity.findViewById<TextView>(R.id.uvcStatusText)!!.text.toString()
        assertTrue(status, status.startsWith("No UVC camera found"))
        assertTrue(!activity.findViewById<android.widget.Button>(R.id.uvcCameraCaptureBtn)!!.isEnabled)
    }
}
