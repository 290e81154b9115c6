/*
 * Checks CapturedPhotoFinisher's label choice, its label background colour and its finish step.
 * finish draws the label into a saved JPEG and records the photo. Native graphics mode makes
 * bitmaps really encode and draw, so the file's bytes can change.
 */
package com.fendalin.captureapp.camera

import android.graphics.Bitmap
import android.graphics.Color
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CapturedPhotoFinisherTest {

    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun nextLabelFollowsTheLabelOptions() {
        val options = CameraOptionsPreferences(app)
        options.isLabelsEnabled = false
        options.defaultLabel = "Panel A"
        // With labels off no label is made, even though a default label is set.
        assertNull(CapturedPhotoFinisher.nextLabel(options))

        options.isLabelsEnabled = true
        assertEquals("Panel A", CapturedPhotoFinisher.nextLabel(options))

        options.isAutoIncrementEnabled = true
        options.labelPrefix = "Rack-"
        options.labelCounter = 7
        // With auto-increment on, the label is the prefix plus the counter, and each call advances
        // the stored counter. 7 gives "Rack-7" and leaves 8; the next call gives "Rack-8" and
        // leaves 9.
        assertEquals("Rack-7", CapturedPhotoFinisher.nextLabel(options))
        assertEquals("Rack-8", CapturedPhotoFinisher.nextLabel(options))
        assertEquals(9, options.labelCounter)
    }

    @Test
    fun labelBackgroundTakesItsAlphaFromTheOpacityOption() {
        val options = CameraOptionsPreferences(app)
        options.labelBackgroundColor = 0xCC112233.toInt()
        options.labelBackgroundOpacity = 50
        // The opacity replaces the stored alpha 0xCC while the 0x112233 colour is kept. The
        // expected 0x7F is 127, which is 255 × 50 / 100 with the fraction dropped.
        assertEquals(0x7F112233, CapturedPhotoFinisher.labelBackground(options))
    }

    @Test
    fun finishRecordsTheLabelledPhotoInHistoryAndCapturedPaths() {
        CameraPreferences(app).setSaveMediaToPhone(false)
        val options = CameraOptionsPreferences(app)
        options.isLabelsEnabled = true
        options.defaultLabel = "Cab 3"
        val file = File(app.cacheDir, "shot.jpg")
        val bmp = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.BLUE) }
        file.outputStream().use { bmp.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        val before = file.readBytes()

        // The resolution comes out as "320x240", the size of the bitmap written to the file.
        val entry = CapturedPhotoFinisher.finish(app, file, "uvc", false, "USB Cam", "USB 320x240")!!

        assertEquals("uvc", entry.photo.cameraSource)
        assertEquals("Cab 3", entry.photo.displayLabel)
        assertEquals("320x240", entry.photo.resolution)
        // Drawing the label rewrites the file, so its bytes differ from those taken before finish.
        assertTrue("label drawn into the file", !before.contentEquals(file.readBytes()))
        assertTrue(CameraPhotoHistoryRepository.getInstance(app).findByPath(file.absolutePath) != null)
        // finish also puts the entry into the shared history repository and adds the path to
        // CameraPreferences' captured paths.
        assertTrue(file.absolutePath in CameraPreferences(app).capturedPaths)
    }
}
