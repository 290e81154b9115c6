/*
 * Tests ScreenCaptureService's push URL builder and its start path when the intent carries no
 * screen-capture grant.
 */
package com.fendalin.captureapp.screenshare

import android.content.Intent
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ScreenCaptureServiceTest {

    @Test
    fun pushUrlCarriesTheEncodedCode() {
        // The code is URL-encoded into the query, so the space in AB 12 becomes a plus. The path
        // is appended after the base's trailing slash without doubling it.
        assertEquals("https://view.example/s/screen/push?code=AB+12", ScreenCaptureService.pushUrl("https://view.example/s/", "AB 12"))
    }

    @Test
    fun startWithoutAProjectionGrantStopsItself() {
        val service = Robolectric.buildService(ScreenCaptureService::class.java).create().get()
        // The intent carries a viewer base URL and a share code but no projection result, so the
        // service has nothing to capture and is expected to stop itself.
        val intent = Intent(RuntimeEnvironment.getApplication(), ScreenCaptureService::class.java)
            .putExtra(ScreenCaptureService.EXTRA_VIEWER_BASE_URL, "https://view.example")
            .putExtra(ScreenCaptureService.EXTRA_SHARE_CODE, "ABC123")
        service.onStartCommand(intent, 0, 1)
        assertTrue(shadowOf(service).isStoppedBySelf)
    }
}
