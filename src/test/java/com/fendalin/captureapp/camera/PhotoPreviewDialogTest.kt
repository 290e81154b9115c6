/*
 * Checks PhotoPreviewDialog's power-of-two subsample choice, and that decodePreview fits an image
 * to an edge and rejects files that are not images.
 */
package com.fendalin.captureapp.camera

import android.graphics.Bitmap
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PhotoPreviewDialogTest {

    @Test
    fun largePhotosAreSubsampledByPowersOfTwo() {
        assertEquals(1, PhotoPreviewDialog.sampleSizeFor(2048, 1536, 2048))
        assertEquals(2, PhotoPreviewDialog.sampleSizeFor(4000, 3000, 2048))
        // 2048 × 1536 at edge 2048 needs no subsampling, and 4000 × 3000 gives 2. For 1000 × 2560
        // at edge 320 the result is 8, since 2560 / 8 = 320.
        assertEquals(8, PhotoPreviewDialog.sampleSizeFor(1000, 2560, 320))
    }

    @Test
    fun decodePreviewFitsTheEdgeAndRejectsNonImages() {
        val dir = RuntimeEnvironment.getApplication().cacheDir
        val jpg = File(dir, "big.jpg")
        jpg.outputStream().use { Bitmap.createBitmap(1200, 800, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, it) }
        val bmp = PhotoPreviewDialog.decodePreview(jpg.absolutePath, 320)!!
        // 300 × 200 is 1200 × 800 divided by 4, a power of two that brings the longer edge to 320
        // or less.
        assertEquals(300, bmp.width)
        assertEquals(200, bmp.height)

        // A text file and a missing path both decode to null, here with the default edge.
        assertNull(PhotoPreviewDialog.decodePreview(File(dir, "notes.txt").apply { writeText("x") }.absolutePath))
        assertNull(PhotoPreviewDialog.decodePreview(File(dir, "missing.jpg").absolutePath))
    }
}
