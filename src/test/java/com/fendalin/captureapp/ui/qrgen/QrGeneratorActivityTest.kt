package com.fendalin.captureapp.ui.qrgen

import android.content.Intent
import android.graphics.Bitmap
import com.google.zxing.BinaryBitmap
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class QrGeneratorActivityTest {

    private fun decode(bmp: Bitmap): String {
        val pixels = IntArray(bmp.width * bmp.height)
        bmp.getPixels(pixels, 0, bmp.width, 0, 0, bmp.width, bmp.height)
        return QRCodeReader().decode(BinaryBitmap(HybridBinarizer(RGBLuminanceSource(bmp.width, bmp.height, pixels)))).text
    }

    @Test
    fun wifiAndVCardPayloads() {
        assertEquals("WIFI:T:WPA;S:Caf\\;e\\:1;P:p\\\\w\\,d;;", QrGeneratorActivity.buildWifiPayload("Caf;e:1", "p\\w,d", "WPA"))
        assertEquals("WIFI:T:nopass;S:Guest;;", QrGeneratorActivity.buildWifiPayload("Guest", "ignored", "nopass"))
        assertEquals("BEGIN:VCARD\nVERSION:3.0\nN:Ann Lee\nFN:Ann Lee\nEMAIL:ann@example.org\nEND:VCARD",
            QrGeneratorActivity.buildVCardPayload(" Ann Lee ", "  ", "ann@example.org"))
    }

    @Test
    fun encodedCodesDecodeToTheirContent() {
        val text = "WIFI:T:WPA;S:Office;P:secret;;"
        assertEquals(text, decode(QrGeneratorActivity.encodeQr(text)!!))
        assertNull(QrGeneratorActivity.encodeQr(""))
    }

    @Test
    fun prefillTextIsEncodedAndKeptInHistory() {
        val intent = Intent(RuntimeEnvironment.getApplication(), QrGeneratorActivity::class.java)
            .putExtra(QrGeneratorActivity.EXTRA_PREFILL_TEXT, "ABC-123")
        val activity = Robolectric.buildActivity(QrGeneratorActivity::class.java, intent).setup().get()
        // Encoding runs on a background dispatcher and resumes on the main looper.
        val deadline = System.currentTimeMillis() + 10_000
        while (QrHistoryRepository(activity).load().isEmpty() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
            ShadowLooper.idleMainLooper()
        }
        val history = QrHistoryRepository(activity).load()
        assertEquals(listOf("Text" to "ABC-123"), history.map { it.type to it.content })
        assertNotNull(activity.findViewById<android.widget.ImageView>(com.fendalin.captureapp.R.id.qr_image_view)!!.drawable)
    }
}
