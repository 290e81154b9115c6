/*
 * Drives BarcodeScanActivity in its three modes, chosen by the extras barcode_multi_scan and
 * barcode_selective_scan. Each test grants camera permission first, then calls onBarcodesDetected
 * directly rather than using a camera. It then advances the main looper's clock and checks whether
 * the activity is finishing and what result it returned.
 */
package com.fendalin.captureapp.barcode

import android.Manifest
import android.app.Activity
import android.os.Looper
import android.content.Intent
import android.widget.Button
import com.fendalin.captureapp.R
import com.google.mlkit.vision.barcode.common.Barcode
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class BarcodeScanActivityTest {

    private fun info(raw: String) = BarcodeInfo(raw, null, Barcode.FORMAT_EAN_13, "EAN-13", Barcode.TYPE_PRODUCT, "Product",
        null, null, null, null, null, null, null, null, null)

    /**
     * With both extras left false the activity runs in single-scan mode.
     */
    private fun launch(multi: Boolean = false, selective: Boolean = false): BarcodeScanActivity {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        val intent = Intent(app, BarcodeScanActivity::class.java)
            .putExtra("barcode_multi_scan", multi)
            .putExtra("barcode_selective_scan", selective)
        return Robolectric.buildActivity(BarcodeScanActivity::class.java, intent).setup().get()
    }

    /**
     * Asserts RESULT_OK before reading the returned list under EXTRA_BARCODE_INFOS. The untyped
     * getParcelableArrayListExtra is deprecated, hence the suppression.
     */
    private fun returned(activity: BarcodeScanActivity): List<String> {
        val shadow = shadowOf(activity)
        assertEquals(Activity.RESULT_OK, shadow.resultCode)
        @Suppress("DEPRECATION")
        return shadow.resultIntent.getParcelableArrayListExtra<BarcodeInfo>(BarcodeScanActivity.EXTRA_BARCODE_INFOS)!!.map { it.rawValue }
    }

    @Test
    fun singleScanReturnsTheFirstCodeAfterTheDisplayDelay() {
        val activity = launch()
        activity.onBarcodesDetected(listOf(info("111")))
        activity.onBarcodesDetected(listOf(info("222")))
        // Right after detection the activity is still open; only after 2000 ms of looper time has
        // it finished.
        assertFalse(activity.isFinishing)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000))
        assertTrue(activity.isFinishing)
        // Only the first detection, "111", is returned, both in the list extra and in the single
        // EXTRA_BARCODE_INFO extra; "222" is ignored.
        assertEquals(listOf("111"), returned(activity))
        @Suppress("DEPRECATION")
        assertEquals("111", shadowOf(activity).resultIntent.getParcelableExtra<BarcodeInfo>(BarcodeScanActivity.EXTRA_BARCODE_INFO)!!.rawValue)
    }

    @Test
    fun multiScanCollectsDistinctCodesUntilDone() {
        val activity = launch(multi = true)
        activity.onBarcodesDetected(listOf(info("A")))
        // "A" is seen twice but collected once. Even 5000 ms of waiting does not finish the
        // activity; only the button returns the codes, in order of first detection.
        activity.onBarcodesDetected(listOf(info("A"), info("B")))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000))
        assertFalse(activity.isFinishing)
        activity.findViewById<Button>(R.id.barcodeScanButton)!!.performClick()
        assertEquals(listOf("A", "B"), returned(activity))
    }

    @Test
    fun selectiveScanWaitsForTheButton() {
        val activity = launch(selective = true)
        activity.onBarcodesDetected(listOf(info("X")))
        activity.onBarcodesDetected(listOf(info("Y")))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000))
        assertFalse(activity.isFinishing)
        activity.findViewById<Button>(R.id.barcodeScanButton)!!.performClick()
        // In selective mode the button returns the latest detected code, "Y", not the earlier "X".
        assertEquals(listOf("Y"), returned(activity))
    }
}
