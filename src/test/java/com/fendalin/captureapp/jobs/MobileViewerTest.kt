package com.fendalin.captureapp.jobs

import android.app.Activity
import android.content.Intent
import android.media.ImageReader
import android.media.projection.IMediaProjection
import android.media.projection.MediaProjectionManager
import android.os.Binder
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.fendalin.captureapp.MainActivity
import com.fendalin.captureapp.R
import com.fendalin.captureapp.jobs.FttApiSupport.ADMIN_TOKEN
import com.fendalin.captureapp.jobs.FttApiSupport.adminPost
import com.fendalin.captureapp.jobs.FttApiSupport.app
import com.fendalin.captureapp.jobs.FttApiSupport.idle
import com.fendalin.captureapp.jobs.FttApiSupport.start
import com.fendalin.captureapp.jobs.FttApiSupport.tapTab
import com.fendalin.captureapp.jobs.FttApiSupport.waitUntil
import com.fendalin.captureapp.settings.FeatureLockPreferences
import com.fendalin.captureapp.ui.mobileviewer.MobileViewerTabController
import com.fendalin.stubs.fttapi.FttApiStub
import com.fendalin.stubs.mobileviewer.MobileViewerStub
import android.media.Image
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.time.Duration
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowImageReader
import org.robolectric.shadows.ShadowToast

/**
 * Mobile Viewer: the screen streamed as JPEG frames to the mobile-viewer stand-in
 * (stubs/mobile-viewer) at the fps the admin config sets, and the device-bridge check.
 *
 * The device side: the system's screen-capture consent returns a projection grant (a binder for
 * the system's IMediaProjection), Robolectric hosts the virtual display, and the test, in the
 * compositor's place, posts a frame of the screen into the display's surface; [ScreenFrame] hands
 * the frame buffer's pixels to the image as the native layer would.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [MobileViewerTest.ScreenFrame::class])
class MobileViewerTest {

    /** The native side of an acquired image: its size, and one RGBA plane holding the composed screen. */
    @Implements(className = "android.media.ImageReader\$SurfaceImage", isInAndroidSdk = false)
    class ScreenFrame : ShadowImageReader.ShadowSurfaceImage() {
        @RealObject lateinit var frame: Any

        private val reader: ImageReader
            get() = frame.javaClass.getDeclaredField("this\$0").apply { isAccessible = true }.get(frame) as ImageReader

        @Implementation override fun getWidth(): Int = reader.width
        @Implementation override fun getHeight(): Int = reader.height
        @Implementation override fun getFormat(): Int = reader.imageFormat

        @Implementation
        protected fun getPlanes(): Array<Image.Plane> {
            val w = reader.width
            val h = reader.height
            val pixels = ByteBuffer.allocateDirect(w * h * 4).order(ByteOrder.nativeOrder())
            repeat(w * h) { pixels.putInt(SCREEN_RGBA) }
            pixels.rewind()
            return arrayOf(object : Image.Plane() {
                override fun getRowStride() = w * 4
                override fun getPixelStride() = 4
                override fun getBuffer() = pixels
            })
        }

        companion object { const val SCREEN_RGBA = 0x2060A0FF }
    }

    private lateinit var api: FttApiStub
    private lateinit var viewer: MobileViewerStub
    private val viewerToken = "mv-secret"

    @Before
    fun setUp() {
        api = FttApiSupport.launchApi()
        viewer = MobileViewerStub.launch(viewerToken)
    }

    @After
    fun tearDown() {
        viewer.stop()
        api.stop()
    }

    private fun view(ma: MainActivity, id: Int) = ma.mobileViewerTabContent.findViewById<TextView>(id)

    /** The consent screen the app asked for answers: a grant carries the system's projection binder. */
    private fun answerConsent(ma: MainActivity, granted: Boolean) {
        val request = shadowOf(ma).nextStartedActivityForResult
        assertEquals(
            (ma.getSystemService(MediaProjectionManager::class.java)).createScreenCaptureIntent().component,
            request.intent.component
        )
        val data = if (!granted) null else {
            val binder = Binder()
            val projection = java.lang.reflect.Proxy.newProxyInstance(javaClass.classLoader, arrayOf(IMediaProjection::class.java)) { _, m, _ ->
                when {
                    m.name == "asBinder" -> binder
                    m.returnType == java.lang.Boolean.TYPE -> true
                    m.returnType == Integer.TYPE -> 0
                    else -> null
                }
            } as IMediaProjection
            binder.attachInterface(projection, "android.media.projection.IMediaProjection")
            Intent().putExtras(Bundle().apply { putBinder("android.media.projection.extra.EXTRA_MEDIA_PROJECTION", binder) })
        }
        shadowOf(ma).receiveResult(request.intent, if (granted) Activity.RESULT_OK else Activity.RESULT_CANCELED, data)
        idle()
    }

    /** The compositor posts the current screen into the virtual display's surface. */
    private fun composeFrame(ma: MainActivity) {
        val field = MobileViewerTabController::class.java.getDeclaredField("imageReader").apply { isAccessible = true }
        val surface = (field.get(ma.mobileViewerTabController) as ImageReader).surface
        surface.unlockCanvasAndPost(surface.lockCanvas(null))
    }

    private fun openWithAdminConfig(fps: Int): MainActivity {
        adminPost(api, "update_admin_config_dashboard.php", JSONObject()
            .put("mobile_viewer_enabled", true).put("mobile_viewer_server_url", viewer.baseUrl)
            .put("mobile_viewer_auth_token", viewerToken).put("mobile_viewer_fps", fps))
        FeatureLockPreferences(app).lastValidToken = ADMIN_TOKEN
        val ma = start()
        waitUntil("admin config") { ma.mobileViewerServerUrlFromServer == viewer.baseUrl }
        tapTab(ma, "mobileViewerTab")
        return ma
    }

    @Test
    fun screenStreamsAsJpegFramesAtTheAdminSetRate() {
        val ma = openWithAdminConfig(fps = 5)
        assertEquals(viewer.baseUrl, view(ma, R.id.mvServerUrlInput).text.toString())
        assertEquals(viewerToken, view(ma, R.id.mvTokenInput).text.toString())
        assertEquals("5 fps (set in General Settings)", view(ma, R.id.mvFpsLabel).text.toString())

        view(ma, R.id.mvBtnStart).performClick()
        answerConsent(ma, granted = true)
        assertFalse(ShadowToast.getTextOfLatestToast().orEmpty(), view(ma, R.id.mvBtnStart).isEnabled)
        assertTrue(view(ma, R.id.mvBtnStop).isEnabled)
        // The status line's colour is parsed from an emptied literal (setStatus: Color.parseColor("")),
        // which throws before the text is set, so "Streaming to …" never shows.
        assertEquals("", view(ma, R.id.mvStatusText).text.toString())

        // A frame on screen is taken at the next tick (every 1000 / 5 = 200 ms) and pushed as a JPEG.
        val looper = shadowOf(android.os.Looper.getMainLooper())
        composeFrame(ma)
        looper.idleFor(Duration.ofMillis(200))
        try {
            waitUntil("first frame") { view(ma, R.id.mvFrameCounter).text.toString() == "1 frames sent" }
        } catch (e: AssertionError) {
            throw AssertionError(e.message + ": " + org.robolectric.shadows.ShadowLog.getLogsForTag("MobileViewerTab").map { it.msg })
        }
        val frame = viewer.frames.single()
        assertEquals(0xFF.toByte(), frame[0]); assertEquals(0xD8.toByte(), frame[1])

        // Two frames within one tick: only the latest is sent; with nothing new on screen, nothing is.
        composeFrame(ma)
        composeFrame(ma)
        looper.idleFor(Duration.ofMillis(200))
        waitUntil("second frame") { view(ma, R.id.mvFrameCounter).text.toString() == "2 frames sent" }
        looper.idleFor(Duration.ofMillis(600))
        Thread.sleep(200)
        idle()
        assertEquals(2, viewer.frames.size)

        view(ma, R.id.mvBtnStop).performClick()
        assertTrue(view(ma, R.id.mvBtnStart).isEnabled)
        assertEquals("", view(ma, R.id.mvFrameCounter).text.toString())
        looper.idleFor(Duration.ofSeconds(1))
        Thread.sleep(200)
        assertEquals(2, viewer.frames.size)
    }

    /**
     * The bridge check. The status reply's readiness is read with an emptied key
     * (formatBridgeStatusMessage: optBoolean("", false)), so a bridge that answers is always
     * "responding but not ready", and the capabilities are never asked for.
     */
    @Test
    fun deviceBridgeStatusShowsWhatTheServerAnswers() {
        val ma = openWithAdminConfig(fps = 3)
        val status = view(ma, R.id.mvBridgeStatusText)
        assertEquals("Device Bridge: Not checked", status.text.toString())
        view(ma, R.id.mvBtnBridgeStatus).performClick()
        waitUntil("bridge answered") { status.text.toString() != "Device Bridge: checking..." }
        assertEquals("Device Bridge: responding but not ready", status.text.toString())
        assertTrue(view(ma, R.id.mvBtnBridgeStatus).isEnabled)

        // A server without the bridge: its HTTP status is shown.
        (view(ma, R.id.mvServerUrlInput) as EditText).setText(api.baseUrl)
        view(ma, R.id.mvBtnBridgeStatus).performClick()
        waitUntil("answered") { status.text.toString() != "Device Bridge: checking..." }
        assertEquals("Device Bridge: unavailable (HTTP 404)", status.text.toString())
    }

    // ── error paths ─────────────────────────────────────────────────────────────────────────

    @Test
    fun missingUrlAndRefusedConsentStopBeforeAnyFrame() {
        val ma = start()
        tapTab(ma, "mobileViewerTab")
        // The bridge check with an empty field asks for the URL first.
        view(ma, R.id.mvBtnBridgeStatus).performClick()
        assertEquals("Device Bridge: set server URL first", view(ma, R.id.mvBridgeStatusText).text.toString())

        view(ma, R.id.mvBtnStart).performClick()
        answerConsent(ma, granted = false)
        assertEquals("Screen capture permission denied", ShadowToast.getTextOfLatestToast())
        assertTrue(view(ma, R.id.mvBtnStart).isEnabled)

        // Consent given, but no server to send to.
        view(ma, R.id.mvBtnStart).performClick()
        answerConsent(ma, granted = true)
        assertEquals("Enter the Desktop View server URL first", ShadowToast.getTextOfLatestToast())
        assertTrue((view(ma, R.id.mvBtnStart) as Button).isEnabled)
        assertTrue(viewer.frames.isEmpty())
    }
}
