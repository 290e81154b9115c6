/*
 * Captures the device screen and streams it as JPEG frames over HTTP POST to a configured server,
 * and separately queries that server's device-bridge status. The Start button launches the system
 * screen-capture consent intent through the launcher supplied by setCaptureLauncher, and the
 * result comes back through onCaptureResult into startCapture. startCapture builds a
 * MediaProjection, an ImageReader and a mirroring VirtualDisplay, then schedules a repeating
 * runnable on a main-looper handler that grabs the newest image, encodes it with imageToJpeg and
 * posts it from a background thread. The running flag and the projection objects are shared state,
 * and cleanupProjectionState tears all of them down for Stop, for a system-initiated projection
 * stop, for start failures and for onDestroy. The server URL and token are read from the input
 * fields first and fall back to values pushed by applyAdminConfig.
 */
package com.fendalin.captureapp.ui.mobileviewer

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.PixelFormat
import android.hardware.display.DisplayManager
import android.hardware.display.VirtualDisplay
import android.media.Image
import android.media.ImageReader
import android.media.projection.MediaProjection
import android.media.projection.MediaProjectionManager
import android.os.Handler
import android.os.Looper
import android.util.DisplayMetrics
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import com.fendalin.captureapp.R
import com.fendalin.captureapp.console.AppLogger
import com.fendalin.captureapp.host.AppHost
import com.fendalin.captureapp.host.BaseTabController
import java.io.ByteArrayOutputStream
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.concurrent.thread
import org.json.JSONObject

/**
 * Owns one tab's views and the whole capture pipeline; view fields stay null until bindTabContent
 * runs, so every UI write goes through a safe call.
 */
class MobileViewerTabController(private val host: AppHost) : BaseTabController(host) {

    companion object {
        private const val TAG = "MobileViewerTab"
    }

    // UI references
    private var serverUrlInput: EditText? = null
    private var tokenInput: EditText? = null
    private var fpsLabel: TextView? = null
    private var btnStart: Button? = null
    private var btnStop: Button? = null
    private var btnBridgeStatus: Button? = null
    private var statusText: TextView? = null
    private var bridgeStatusText: TextView? = null
    private var statusDot: View? = null
    private var frameCounter: TextView? = null

    // Capture state
    private var captureLauncher: ActivityResultLauncher<Intent>? = null
    /**
     * Non-null only while a capture session is set up; cleanupProjectionState stops it and clears
     * it.
     */
    private var mediaProjection: MediaProjection? = null
    private var imageReader: ImageReader? = null
    private var virtualDisplay: VirtualDisplay? = null
    /**
     * Main-looper handler used for the capture loop, the projection callback, the virtual display
     * callbacks and every UI update posted back from worker threads, so frame grabbing and JPEG
     * encoding run on the UI thread while network calls do not.
     */
    private val captureHandler = Handler(Looper.getMainLooper())
    private var captureRunnable: Runnable? = null
    /**
     * Set only after the virtual display exists and cleared first in cleanup; the capture runnable
     * and the projection onStop callback both read it, which is why it is atomic.
     */
    private val running = AtomicBoolean(false)
    /**
     * Reset at each start and incremented on worker threads after each postFrame call returns;
     * postFrame logs and swallows its own failures, so the count reflects upload attempts rather
     * than accepted frames.
     */
    private var frameCount = 0

    // Settings cache (set by admin / user)
    private var serverUrl: String = ""
    /**
     * Admin-pushed token, trimmed; used only when the token field is empty.
     */
    private var authToken: String = ""
    /**
     * Frames per second, clamped to 1..30 by applyAdminConfig; nothing in this tab lets the user
     * change it.
     */
    private var fps: Int = 3

    // ── Lifecycle ────────────────────────────────────────────────────────────

    /** Must be set before screen capture can be requested. */
    fun setCaptureLauncher(launcher: ActivityResultLauncher<Intent>) {
        captureLauncher = launcher
    }

    /**
     * Binds views, fills the inputs and wires the three buttons. Precedence is in-memory admin
     * values first; saved preferences fill a field only when the matching in-memory value is
     * blank. Preference values go only into the text fields, not into serverUrl or authToken, but
     * getCurrentServerUrl and getCurrentToken read the fields first, so they still take effect.
     */
    override fun bindTabContent(tabView: View) {
        try {
            serverUrlInput  = tabView.findViewById(R.id.mvServerUrlInput)
            tokenInput      = tabView.findViewById(R.id.mvTokenInput)
            fpsLabel        = tabView.findViewById(R.id.mvFpsLabel)
            btnStart        = tabView.findViewById(R.id.mvBtnStart)
            btnStop         = tabView.findViewById(R.id.mvBtnStop)
            btnBridgeStatus = tabView.findViewById(R.id.mvBtnBridgeStatus)
            statusText      = tabView.findViewById(R.id.mvStatusText)
            bridgeStatusText = tabView.findViewById(R.id.mvBridgeStatusText)
            statusDot       = tabView.findViewById(R.id.mvStatusDot)
            frameCounter    = tabView.findViewById(R.id.mvFrameCounter)

            // Apply cached (admin-set) values if present in-memory
            if (serverUrl.isNotEmpty()) serverUrlInput?.setText(serverUrl)
            if (authToken.isNotEmpty()) tokenInput?.setText(authToken)

            // Apply persisted values from SharedPreferences if in-memory empty
            try {
                // A failure to read preferences is ignored and leaves the fields as they were set
                // above.
                val prefs: SharedPreferences = host.activity.getSharedPreferences("settings_prefs", Context.MODE_PRIVATE)
                if (serverUrl.isBlank()) {
                    val saved = prefs.getString("desktop_view_base_url", null)
                    if (saved?.isNotBlank() == true) serverUrlInput?.setText(saved)
                }
                if (authToken.isBlank()) {
                    val savedToken = prefs.getString("shared_auth_token", null)
                    if (savedToken?.isNotBlank() == true) tokenInput?.setText(savedToken)
                }
            } catch (e: Exception) {
                // ignore prefs read errors
            }
            // Shows the cached fps, which is the rate startCapture will use.
            fpsLabel?.text = "$fps fps (set in General Settings)"

            btnStart?.setOnClickListener { requestScreenCapture() }
            btnStop?.setOnClickListener  { stopCapture() }
            btnBridgeStatus?.setOnClickListener { checkDeviceBridgeStatus() }

            // Restore UI state if already running
            if (running.get()) setStreamingState(true)
            // Runs on every bind, so a previous bridge check result is not shown after the tab is
            // rebound.
            setBridgeStatus("Device Bridge: Not checked")

            AppLogger.info(TAG, "Tab bound, server=$serverUrl fps=$fps")
        } catch (e: Exception) {
            // Views looked up before a failure stay assigned, but the buttons after that point may
            // be left without listeners.
            AppLogger.error(TAG, "bind failed: ${e.message}")
        }
    }

    // ── Admin / config API ───────────────────────────────────────────────────

    /**
     * Pushes config into this tab.
     * Safe to call before or after [bindTabContent] — will update UI immediately
     * if views are already bound, otherwise stores in-memory for later application.
     */
    fun applyAdminConfig(serverUrl: String, authToken: String, fps: Int) {
        // Stores the values even when no views are bound yet, then overwrites whatever the user
        // typed in the inputs. The log line uses the raw parameters, which shadow the fields, so
        // an fps of 60 is logged as 60 while 30 is stored.
        try {
            this.serverUrl = serverUrl.trim().trimEnd()
            this.authToken = authToken.trim()
            // Clamps out-of-range rates, for example 0 becomes 1 and 60 becomes 30, so the later
            // 1000 / fps division never divides by zero.
            this.fps       = fps.coerceIn(1, 30)

            serverUrlInput?.setText(this.serverUrl)
            tokenInput?.setText(this.authToken)
            fpsLabel?.text = "${this.fps} fps (set in General Settings)"

            AppLogger.info(TAG, "Admin config applied: server=$serverUrl fps=$fps")
        } catch (e: Exception) {
            AppLogger.error(TAG, "applyAdminConfig failed: ${e.message}")
        }
    }

    // ── Screen capture lifecycle ─────────────────────────────────────────────

    private fun requestScreenCapture() {
        // Only asks for consent; nothing starts here. The outcome arrives later, asynchronously,
        // as an ActivityResult passed to onCaptureResult.
        try {
            val mgr = host.activity.getSystemService(Context.MEDIA_PROJECTION_SERVICE)
                    as? MediaProjectionManager
            if (mgr == null) {
                setStatus("error", "Screen capture service unavailable")
                Toast.makeText(host.activity, "Screen capture service unavailable", Toast.LENGTH_SHORT).show()
                return
            }
            val launcher = captureLauncher
            if (launcher == null) {
                Toast.makeText(host.activity, "Screen capture launcher not ready", Toast.LENGTH_SHORT).show()
                AppLogger.error(TAG, "captureLauncher is null")
                return
            }
            // Without a launcher set by setCaptureLauncher, the method returns above with a toast
            // and no status change.
            launcher.launch(mgr.createScreenCaptureIntent())
        } catch (e: Exception) {
            AppLogger.error(TAG, "requestScreenCapture: ${e.message}")
            setStatus("error", "Could not request capture permission: ${e.message}")
            Toast.makeText(host.activity, "Capture request failed: ${e.message}", Toast.LENGTH_LONG).show()
        }
    }

    /** Called with the ActivityResult from the capture launcher. */
    fun onCaptureResult(result: ActivityResult) {
        try {
            // A denial or a missing data intent leaves all capture state untouched and only
            // updates the status and a toast.
            if (result.resultCode != Activity.RESULT_OK || result.data == null) {
                setStatus("stopped", "Screen capture permission denied")
                Toast.makeText(host.activity, "Screen capture permission denied", Toast.LENGTH_SHORT).show()
                AppLogger.info(TAG, "Screen capture permission denied")
                return
            }
            // The non-null assertion cannot fail because null data already returned above.
            startCapture(result.resultCode, result.data!!)
        } catch (e: Exception) {
            AppLogger.error(TAG, "onCaptureResult: ${e.message}")
            setStatus("error", "Permission result handling failed: ${e.message}")
        }
    }

    /**
     * Validates the URL, obtains the projection, sizes an ImageReader to the real display, mirrors
     * the display into it and starts the timed grab loop. Any failure after the projection is
     * stored goes through cleanupProjectionState, so partial state is released.
     */
    private fun startCapture(resultCode: Int, data: Intent) {
        try {
            // The URL and token are read once here and captured by the runnable, so edits to the
            // fields while streaming do not affect the running stream.
            val url = getCurrentServerUrl()
            if (url.isEmpty()) {
                Toast.makeText(host.activity, "Enter the Desktop View server URL first", Toast.LENGTH_SHORT).show()
                setStatus("error", "No server URL configured")
                return
            }
            val pushUrl = "$url/screen/push"
            val token   = getCurrentToken()

            // Get projection
            val mgr = host.activity.getSystemService(Context.MEDIA_PROJECTION_SERVICE)
                    as? MediaProjectionManager
            if (mgr == null) {
                setStatus("error", "No projection service")
                Toast.makeText(host.activity, "Screen capture service unavailable", Toast.LENGTH_SHORT).show()
                return
            }
            // The result code and intent come from the consent activity; the catch below handles a
            // failure to turn them into a projection.
            val projection = mgr.getMediaProjection(resultCode, data)
            if (projection == null) {
                setStatus("error", "Could not get media projection")
                return
            }
            // Stored before the remaining steps so any later failure path can stop it through
            // cleanupProjectionState.
            mediaProjection = projection
            // Android 14 refuses a virtual display before a callback is registered; a projection
            // the system stops ends the stream.
            projection.registerCallback(object : MediaProjection.Callback() {
                // Cleanup clears running before it calls mediaProjection.stop(), so if onStop
                // fires from that call, this guard keeps it from re-entering stopCapture.
                override fun onStop() { if (running.get()) stopCapture() }
            }, captureHandler)

            // Display metrics
            val wm = host.activity.getSystemService(Context.WINDOW_SERVICE) as? WindowManager
            if (wm == null) {
                setStatus("error", "No window service")
                cleanupProjectionState()
                return
            }
            val dm = DisplayMetrics()
            // Real metrics give the full physical resolution, including areas used by system bars,
            // so the mirrored image covers the whole screen.
            wm.defaultDisplay.getRealMetrics(dm)
            val width  = dm.widthPixels
            val height = dm.heightPixels
            val dpi    = dm.densityDpi

            // Four bytes per pixel in one plane, which matches the ARGB_8888 bitmap imageToJpeg
            // copies into; two buffers let acquireLatestImage hold one frame while the display
            // renders the next.
            imageReader = ImageReader.newInstance(width, height, PixelFormat.RGBA_8888, 2)

            // AUTO_MIRROR copies the default display's contents onto the reader's surface; no
            // display callback is passed.
            virtualDisplay = projection.createVirtualDisplay(
                "MobileViewerTab",
                width, height, dpi,
                DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
                imageReader?.surface,
                null,
                captureHandler
            )

            // Setting running to true only after the display exists means a failure above never
            // leaves a loop running.
            running.set(true)
            frameCount = 0
            setStreamingState(true)
            setStatus("streaming", "Streaming to $url")
            AppLogger.info(TAG, "Capture started → " + pushUrl + "" + fps + " fps")

            // Integer milliseconds, for example 3 fps gives 333 ms and 30 fps gives 33 ms. The
            // delay is counted from the end of each tick, so encoding time on the main thread
            // lowers the real rate.
            val intervalMs = (1000L / fps.coerceIn(1, 30))
            // Each tick runs on the main thread. It grabs the newest image, dropping older ones,
            // encodes it to JPEG, starts a new thread for the upload without waiting for earlier
            // uploads, and reschedules itself.
            captureRunnable = object : Runnable {
                override fun run() {
                    // Rescheduling only happens past this check, so clearing running ends the loop
                    // even if a tick was already queued.
                    if (!running.get()) return
                    val reader = imageReader ?: return

                    // Null means no new frame arrived since the last tick; nothing is sent and the
                    // loop simply reschedules.
                    var image = try {
                        reader.acquireLatestImage()
                    } catch (e: Exception) {
                        AppLogger.error(TAG, "acquireLatestImage: ${e.message}")
                        null
                    }

                    if (image != null) {
                        try {
                            val jpeg = imageToJpeg(image)
                            if (jpeg != null) {
                                // Each frame gets its own thread, so several uploads can be in
                                // flight at once when the server is slower than the interval.
                                thread {
                                    try {
                                        postFrame(pushUrl, token, jpeg)
                                        frameCount++
                                        captureHandler.post {
                                            try {
                                                // The view may have been unbound or rebound by the
                                                // time this runs on the main thread.
                                                frameCounter?.text = "$frameCount frames sent"
                                            } catch (uiEx: Exception) { /* ignore UI race */ }
                                        }
                                    } catch (netEx: Exception) {
                                        AppLogger.error(TAG, "postFrame thread: ${netEx.message}")
                                    }
                                }
                            }
                        } finally {
                            // Always close the image to avoid leaks
                            try { image.close() } catch (closeEx: Exception) {
                                AppLogger.error(TAG, "image.close: ${closeEx.message}")
                            }
                        }
                    }
                    // Reschedules even after encode or acquire errors; only the running flag or
                    // removeCallbacks stops the loop.
                    captureHandler.postDelayed(this, intervalMs)
                }
            }
            // The first grab is delayed by one interval, which gives the virtual display time to
            // produce a frame.
            captureHandler.postDelayed(captureRunnable!!, intervalMs)

        } catch (e: OutOfMemoryError) {
            // Full-resolution reader buffers and bitmaps are the large allocations here; cleanup
            // releases whatever was already created.
            AppLogger.error(TAG, "startCapture: out of memory")
            cleanupProjectionState()
            setStatus("error", "Out of memory — close other apps and try again")
            Toast.makeText(host.activity, "Out of memory. Close other apps and retry.", Toast.LENGTH_LONG).show()
        } catch (e: Exception) {
            AppLogger.error(TAG, "startCapture: ${e.message}")
            cleanupProjectionState()
            setStatus("error", "Start failed: ${e.message}")
            Toast.makeText(host.activity, "Start failed: ${e.message}", Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Used by the Stop button and by the projection onStop callback.
     */
    private fun stopCapture() {
        try {
            cleanupProjectionState()
            setStatus("stopped", "Capture stopped")
            AppLogger.info(TAG, "Capture stopped")
        } catch (e: Exception) {
            AppLogger.error(TAG, "stopCapture: ${e.message}")
        }
    }

    /**
     * Order matters. Running is cleared first so any queued tick exits. The runnable is
     * unscheduled, the display that renders into the reader is released before the reader is
     * closed, and only then is the projection stopped. Every field is nulled, so a repeat call
     * when idle only resets the buttons. An exception in one step skips the remaining steps.
     * Upload threads already started still finish.
     */
    private fun cleanupProjectionState() {
        try {
            running.set(false)
            captureRunnable?.let { captureHandler.removeCallbacks(it) }
            captureRunnable = null

            virtualDisplay?.release()
            virtualDisplay = null

            imageReader?.close()
            imageReader = null

            mediaProjection?.stop()
            mediaProjection = null

            setStreamingState(false)
        } catch (e: Exception) {
            AppLogger.error(TAG, "cleanupProjectionState: ${e.message}")
        }
    }

    // ── Device Bridge status check ───────────────────────────────────────────

    private fun checkDeviceBridgeStatus() {
        // Validates the URL, builds both endpoint URLs and disables the button, then does all
        // network work on a worker thread. formatBridgeStatusMessage may issue a second request.
        // The outcome is posted back to the main handler, and the finally blocks re-enable the
        // button on both the success and the failure path.
        try {
            val base = getCurrentServerUrl()
            if (base.isBlank()) {
                setBridgeStatus("Device Bridge: set server URL first")
                Toast.makeText(host.activity, "Set server URL before bridge check", Toast.LENGTH_SHORT).show()
                return
            }

            val statusUrl = buildDeviceBridgeStatusUrl(base)
            val capabilitiesUrl = buildDeviceBridgeCapabilitiesUrl(base)
            val token = getCurrentToken()

            setBridgeStatus("Device Bridge: checking...")
            // Disabling the button prevents overlapping checks while one is in flight.
            btnBridgeStatus?.isEnabled = false

            thread {
                try {
                    val result = httpGetJson(statusUrl, token)
                    val status = formatBridgeStatusMessage(result.first, result.second, token, capabilitiesUrl)
                    captureHandler.post {
                        try {
                            setBridgeStatus(status)
                        } catch (uiEx: Exception) {
                            AppLogger.error(TAG, "bridge status UI update failed: ${uiEx.message}")
                        } finally {
                            btnBridgeStatus?.isEnabled = true
                        }
                    }
                } catch (e: Exception) {
                    AppLogger.error(TAG, "checkDeviceBridgeStatus: ${e.message}")
                    captureHandler.post {
                        try {
                            setBridgeStatus("Device Bridge: check failed (${e.message ?: "unknown error"})")
                        } catch (uiEx: Exception) {
                            AppLogger.error(TAG, "bridge status error UI failed: ${uiEx.message}")
                        } finally {
                            btnBridgeStatus?.isEnabled = true
                        }
                    }
                }
            }
        } catch (e: Exception) {
            AppLogger.error(TAG, "checkDeviceBridgeStatus setup failed: ${e.message}")
            setBridgeStatus("Device Bridge: check setup failed")
        }
    }

    /**
     * Strips one trailing /screen so the bridge API hangs off the server root; for example, a base
     * of X/screen and a base of X both give X/api/device-bridge/status.
     */
    private fun buildDeviceBridgeStatusUrl(baseUrl: String): String {
        val trimmed = baseUrl.trim().trimEnd()
        val root = if (trimmed.endsWith("/screen")) trimmed.removeSuffix("/screen") else trimmed
        return "$root/api/device-bridge/status"
    }

    /**
     * Uses the same root derivation as the status URL, and the two must stay in step.
     */
    private fun buildDeviceBridgeCapabilitiesUrl(baseUrl: String): String {
        val trimmed = baseUrl.trim().trimEnd()
        val root = if (trimmed.endsWith("/screen")) trimmed.removeSuffix("/screen") else trimmed
        return "$root/api/device-bridge/capabilities"
    }

    /**
     * Runs on the worker thread because it may perform a second HTTP request. The checks go in
     * order: a non-2xx status means unavailable, then not ready, then bridge auth not configured,
     * then no token, then a failed capabilities call. Only when all of these pass does it report
     * the command count.
     */
    private fun formatBridgeStatusMessage(statusCode: Int, statusBody: String, token: String, capabilitiesUrl: String): String {
        if (statusCode !in 200..299) {
            return "Device Bridge: unavailable (HTTP $statusCode)"
        }

        return try {
            // A blank body is parsed as an empty object so the optional lookups below fall back to
            // their defaults instead of throwing.
            val root = JSONObject(statusBody.ifBlank { "{}" })
            val ready = root.optBoolean("", false)
            val bridge = root.optJSONObject("bridge")
            val backendsArray = bridge?.optJSONArray("known_backends")
            // Trims the entries of bridge.known_backends and drops blank ones; a missing array
            // gives an empty list, shown as unknown backend.
            val backends = buildList {
                if (backendsArray != null) {
                    for (i in 0 until backendsArray.length()) {
                        val value = backendsArray.optString(i).trim()
                        if (value.isNotBlank()) add(value)
                    }
                }
            }
            val authConfigured = bridge?.optBoolean("auth_configured", false) ?: false
            val backendText = backends.joinToString(", ").ifBlank { "unknown backend" }

            if (!ready) {
                return "Device Bridge: responding but not ready"
            }
            if (!authConfigured) {
                return "Device Bridge: online ($backendText, auth not configured)"
            }
            if (token.isBlank()) {
                return "Device Bridge: online ($backendText, token required for commands)"
            }

            // This second request is made only when the bridge reports it is ready, auth is
            // configured and a token is present.
            val caps = httpGetJson(capabilitiesUrl, token)
            if (caps.first !in 200..299) {
                return "Device Bridge: online ($backendText, command auth failed HTTP ${caps.first})"
            }

            val capsRoot = JSONObject(caps.second.ifBlank { "{}" })
            val backendsObj = capsRoot.optJSONObject("backends")
            // Sums the array lengths under each backend key; for example, {"a":[x,y],"b":[z]}
            // gives 3, and keys whose values are not arrays add 0.
            val commandCount = if (backendsObj == null) {
                0
            } else {
                val keys = backendsObj.keys()
                var total = 0
                while (keys.hasNext()) {
                    val k = keys.next()
                    val arr = backendsObj.optJSONArray(k)
                    total += arr?.length() ?: 0
                }
                total
            }

            "Device Bridge: online ($backendText, $commandCount commands)"
        } catch (e: Exception) {
            // Also catches network exceptions from the capabilities request. Since non-2xx status
            // codes returned earlier, the fallback here is always the plain online message.
            AppLogger.error(TAG, "formatBridgeStatusMessage failed: ${e.message}")
            if (statusCode in 200..299) "Device Bridge: online" else "Device Bridge: unavailable (HTTP $statusCode)"
        }
    }

    /**
     * Returns the status code and body text, with 5-second connect and read timeouts. A non-blank
     * token is sent both as a Bearer Authorization header and as X-Device-Bridge-Token. Connection
     * failures propagate to the caller, but body read failures yield an empty body. The connection
     * is disconnected in every case.
     */
    private fun httpGetJson(urlText: String, token: String): Pair<Int, String> {
        var conn: HttpURLConnection? = null
        try {
            conn = (URL(urlText).openConnection() as HttpURLConnection).apply {
                requestMethod = "GET"
                connectTimeout = 5000
                readTimeout = 5000
                if (token.isNotBlank()) {
                    setRequestProperty("Authorization", "Bearer $token")
                    setRequestProperty("X-Device-Bridge-Token", token)
                }
            }

            val code = conn.responseCode
            val body = try {
                // For non-2xx responses the body comes from the error stream, which can be null;
                // that case and read failures both produce an empty string.
                val stream = if (code in 200..299) conn.inputStream else conn.errorStream
                stream?.bufferedReader(Charsets.UTF_8)?.use { it.readText() } ?: ""
            } catch (readEx: Exception) {
                ""
            }

            return code to body
        } finally {
            if (conn != null) {
                try {
                    conn.disconnect()
                } catch (dEx: Exception) {
                    AppLogger.error(TAG, "httpGetJson disconnect failed: ${dEx.message}")
                }
            }
        }
    }

    // ── JPEG encode ──────────────────────────────────────────────────────────

    private fun imageToJpeg(image: Image): ByteArray? {
        // Returns null on any failure, which makes the capture tick skip that frame. Otherwise it
        // copies the first plane into a bitmap wide enough for the row padding, crops it back to
        // the image width and compresses it as JPEG at quality 70.
        return try {
            val planes = image.planes
            if (planes.isEmpty()) {
                AppLogger.error(TAG, "imageToJpeg: no planes")
                return null
            }

            // RGBA_8888 images carry all pixels in this single plane.
            val buffer      = planes[0].buffer
            val pixelStride = planes[0].pixelStride
            val rowStride   = planes[0].rowStride

            if (pixelStride <= 0) {
                AppLogger.error(TAG, "imageToJpeg: invalid pixelStride=$pixelStride")
                return null
            }

            // For example, width 1080, pixelStride 4 and rowStride 4352 give 32 padding bytes, or
            // 8 extra pixels. The temporary bitmap is then 1088 wide, so its 4352-byte rows match
            // the buffer layout that copyPixelsFromBuffer reads.
            val rowPadding = rowStride - pixelStride * image.width
            var bitmap: Bitmap? = null
            var cropped: Bitmap? = null
            try {
                bitmap = Bitmap.createBitmap(
                    image.width + rowPadding / pixelStride,
                    image.height,
                    Bitmap.Config.ARGB_8888
                )
                bitmap.copyPixelsFromBuffer(buffer)

                // Crop to actual display width (removes row padding)
                cropped = Bitmap.createBitmap(bitmap, 0, 0, image.width, image.height)

                val baos = ByteArrayOutputStream()
                cropped.compress(Bitmap.CompressFormat.JPEG, 70, baos)
                // The byte array is copied out of the stream before the finally block recycles the
                // bitmaps.
                baos.toByteArray()
            } finally {
                // Recycle temporary bitmaps to free native memory immediately
                try { cropped?.recycle() } catch (e: Exception) { /* ignore */ }
                // When there is no padding, createBitmap can return the source bitmap itself; the
                // identity check keeps the same object from being recycled twice.
                try { if (cropped !== bitmap) bitmap?.recycle() } catch (e: Exception) { /* ignore */ }
            }
        } catch (e: OutOfMemoryError) {
            AppLogger.error(TAG, "imageToJpeg: out of memory")
            null
        } catch (e: IndexOutOfBoundsException) {
            AppLogger.error(TAG, "imageToJpeg: index error ${e.message}")
            null
        } catch (e: Exception) {
            AppLogger.error(TAG, "imageToJpeg: ${e.message}")
            null
        }
    }

    // ── HTTP POST ─────────────────────────────────────────────────────────────

    private fun postFrame(pushUrl: String, token: String, jpeg: ByteArray) {
        // Runs on an upload thread. It POSTs the raw JPEG with an explicit length and adds a
        // Bearer header only for a non-empty token; unlike httpGetJson, it does not send the
        // second token header. Errors and non-2xx codes are logged rather than thrown, and the
        // response body is never read.
        var conn: HttpURLConnection? = null
        try {
            val url = URL(pushUrl)
            conn = url.openConnection() as HttpURLConnection
            conn.apply {
                requestMethod = "POST"
                doOutput      = true
                connectTimeout = 5000
                readTimeout    = 5000
                setRequestProperty("Content-Type", "image/jpeg")
                setRequestProperty("Content-Length", jpeg.size.toString())
                if (token.isNotEmpty()) setRequestProperty("Authorization", "Bearer $token")
            }
            conn.connect()
            conn.outputStream.use { it.write(jpeg) }
            val code = conn.responseCode
            if (code !in 200..299) AppLogger.error(TAG, "push returned HTTP $code")
        } catch (e: Exception) {
            AppLogger.error(TAG, "postFrame: ${e.message}")
        } finally {
            if (conn != null) {
                try { 
                    conn.disconnect() 
                } catch (e1: Exception) {
                    AppLogger.error(TAG, "postFrame disconnect: ${e1.message}")
                }
            }
        }
    }

    // ── UI helpers ───────────────────────────────────────────────────────────

    private fun setStatus(state: String, message: String) {
        // Maps streaming to the success color and error to the error color; any other state, such
        // as stopped, gets the muted color. If the status dot is not bound, the message text is
        // dropped as well.
        try {
            val dot = statusDot ?: return
            val color = when (state) {
                "streaming" -> com.google.android.material.color.MaterialColors
                    .getColor(dot, R.attr.fttColorSuccess, Color.parseColor(""))
                "error"     -> com.google.android.material.color.MaterialColors
                    .getColor(dot, com.google.android.material.R.attr.colorError, Color.parseColor(""))
                else        -> com.google.android.material.color.MaterialColors
                    .getColor(dot, R.attr.fttColorMuted, Color.parseColor(""))
            }
            dot.setBackgroundColor(color)
            statusText?.text = message
        } catch (e: Exception) {
            AppLogger.error(TAG, "setStatus UI: ${e.message}")
        }
    }

    /**
     * Keeps exactly one of Start and Stop enabled; leaving streaming also clears the frame counter
     * text.
     */
    private fun setStreamingState(active: Boolean) {
        try {
            btnStart?.isEnabled = !active
            btnStop?.isEnabled  = active
            if (!active) frameCounter?.text = ""
        } catch (e: Exception) {
            AppLogger.error(TAG, "setStreamingState: ${e.message}")
        }
    }

    private fun setBridgeStatus(message: String) {
        try {
            bridgeStatusText?.text = message
        } catch (e: Exception) {
            AppLogger.error(TAG, "setBridgeStatus: ${e.message}")
        }
    }

    /**
     * A typed value wins; an empty field falls back to the admin-pushed URL. Saved preferences
     * reach this point only through the field.
     */
    private fun getCurrentServerUrl(): String {
        val typed = serverUrlInput?.text?.toString()?.trim() ?: ""
        return if (typed.isNotEmpty()) typed.trimEnd() else serverUrl
    }

    /**
     * Uses the same precedence as the server URL: the typed token wins, otherwise the admin-pushed
     * token is used.
     */
    private fun getCurrentToken(): String {
        val typed = tokenInput?.text?.toString()?.trim() ?: ""
        return if (typed.isNotEmpty()) typed else authToken
    }

    /**
     * Tears down any active capture; a bridge check already running on its worker thread is not
     * cancelled.
     */
    override fun onDestroy() {
        try {
            cleanupProjectionState()
        } catch (e: Exception) {
            AppLogger.error(TAG, "onDestroy: ${e.message}")
        }
    }
}
