package com.fendalin.captureapp.camera

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.ImageFormat
import android.hardware.camera2.CameraAccessException
import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraDevice
import android.hardware.camera2.CameraManager
import android.hardware.camera2.CaptureFailure
import android.hardware.camera2.CaptureRequest
import android.hardware.usb.UsbManager
import android.media.ImageReader
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.HandlerThread
import android.util.Log
import android.util.Size
import android.view.SurfaceHolder
import android.view.View
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import com.fendalin.captureapp.console.AppLogger
import com.fendalin.captureapp.databinding.ActivityUvcCameraBinding
import com.fendalin.captureapp.theme.FttThemedAppCompatActivity
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * UVC camera viewer: a USB camera that Android exposes as an external Camera2 device is streamed
 * into the SurfaceView, and Capture saves a still through an ImageReader. Photos go through
 * [CapturedPhotoFinisher] with source "uvc", so they reach the UVC Camera tab's history.
 */
class UvcCameraActivity : FttThemedAppCompatActivity() {

    companion object {
        private const val TAG = "UvcCameraActivity"
        const val CAMERA_SOURCE = "uvc"
        private val MAX_PREVIEW = Size(1920, 1080)

        /**
         * Ids of cameras whose lens faces LENS_FACING_EXTERNAL, which is how Android lists USB
         * (UVC) cameras.
         */
        fun findExternalCameraIds(manager: CameraManager): List<String> = try {
            manager.cameraIdList.filter { id ->
                manager.getCameraCharacteristics(id).get(CameraCharacteristics.LENS_FACING) ==
                    CameraCharacteristics.LENS_FACING_EXTERNAL
            }
        } catch (e: Exception) {
            Log.e(TAG, "findExternalCameraIds: ${e.message}", e)
            emptyList()
        }

        /**
         * The largest size that fits within [max] in both dimensions, else the smallest size.
         */
        fun choosePreviewSize(sizes: List<Size>, max: Size = MAX_PREVIEW): Size? {
            if (sizes.isEmpty()) return null
            return sizes.filter { it.width <= max.width && it.height <= max.height }
                .maxByOrNull { it.width.toLong() * it.height }
                ?: sizes.minByOrNull { it.width.toLong() * it.height }
        }

        /** Names of attached USB devices that look like cameras or capture cards. */
        fun usbVideoDeviceNames(context: Context): List<String> = try {
            val usb = context.getSystemService(Context.USB_SERVICE) as? UsbManager
            usb?.deviceList?.values?.filter { d ->
                CaptureCardDetector.isLikelyCaptureCard(d.vendorId, d.productId, d.deviceClass, d.deviceSubclass) ||
                    (0 until d.interfaceCount).any { d.getInterface(it).interfaceClass == 14 /* USB video */ }
            }?.map { it.productName ?: it.deviceName } ?: emptyList()
        } catch (e: Exception) {
            Log.w(TAG, "usbVideoDeviceNames: ${e.message}")
            emptyList()
        }
    }

    private lateinit var binding: ActivityUvcCameraBinding
    private lateinit var cameraManager: CameraManager
    private var backgroundThread: HandlerThread? = null
    private var backgroundHandler: Handler? = null
    private var cameraDevice: CameraDevice? = null
    private var session: CameraCaptureSession? = null
    private var imageReader: ImageReader? = null
    private var cameraId: String? = null
    private var surfaceReady = false
    private var isCapturing = false

    private val permissionLauncher = registerForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        if (granted) openCamera() else setStatus("Camera permission is required for the UVC viewer")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        try {
            binding = ActivityUvcCameraBinding.inflate(layoutInflater)
            setContentView(binding.root)
            cameraManager = getSystemService(Context.CAMERA_SERVICE) as CameraManager
            if (CameraPreferences(this).uvcFullScreen) {
                @Suppress("DEPRECATION")
                window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
            }

            binding.uvcPreviewView.holder.addCallback(object : SurfaceHolder.Callback {
                override fun surfaceCreated(holder: SurfaceHolder) {
                    surfaceReady = true
                    if (cameraDevice != null && session == null) startSession()
                }

                override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {}

                override fun surfaceDestroyed(holder: SurfaceHolder) {
                    surfaceReady = false
                    closeSession()
                }
            })
            binding.uvcCameraCaptureBtn.setOnClickListener { capturePhoto() }
            binding.uvcCameraRefreshBtn.setOnClickListener {
                AppLogger.info(TAG, "Refresh requested")
                closeCamera()
                openCamera()
            }
            binding.uvcCameraOptionsBtn.setOnClickListener {
                try {
                    CameraOptionsFragment.newInstance().show(supportFragmentManager, "CameraOptions")
                } catch (e: Exception) {
                    AppLogger.error(TAG, "options: ${e.message}")
                }
            }
            binding.uvcCameraCaptureBtn.isEnabled = false
        } catch (e: Exception) {
            Log.e(TAG, "onCreate: ${e.message}", e)
            AppLogger.error(TAG, "onCreate: ${e.message}")
            Toast.makeText(this, "UVC viewer error: ${e.message}", Toast.LENGTH_SHORT).show()
        }
    }

    override fun onResume() {
        super.onResume()
        startBackgroundThread()
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            openCamera()
        } else {
            permissionLauncher.launch(Manifest.permission.CAMERA)
        }
    }

    override fun onPause() {
        closeCamera()
        stopBackgroundThread()
        super.onPause()
    }

    private fun startBackgroundThread() {
        if (backgroundThread != null) return
        backgroundThread = HandlerThread("UvcCamera").also {
            it.start()
            backgroundHandler = Handler(it.looper)
        }
    }

    private fun stopBackgroundThread() {
        backgroundThread?.quitSafely()
        backgroundThread = null
        backgroundHandler = null
    }

    private fun setStatus(text: String) {
        runOnUiThread { binding.uvcStatusText.text = text }
    }

    /** Finds the first external camera and opens it; reports when none is attached. */
    @SuppressLint("MissingPermission")
    private fun openCamera() {
        if (cameraDevice != null) return
        val ids = findExternalCameraIds(cameraManager)
        val id = ids.firstOrNull()
        if (id == null) {
            val usbNames = usbVideoDeviceNames(this)
            setStatus(
                if (usbNames.isEmpty()) "No UVC camera found. Connect a USB camera and tap Refresh."
                else "USB video device attached (${usbNames.joinToString()}), but Android exposes no external camera for it."
            )
            AppLogger.warn(TAG, "No external camera (USB video devices: ${usbNames.size})")
            return
        }
        cameraId = id
        setStatus("Opening camera $id…")
        try {
            cameraManager.openCamera(id, object : CameraDevice.StateCallback() {
                override fun onOpened(camera: CameraDevice) {
                    cameraDevice = camera
                    AppLogger.info(TAG, "UVC camera $id opened")
                    if (surfaceReady) startSession()
                }

                override fun onDisconnected(camera: CameraDevice) {
                    camera.close()
                    if (cameraDevice == camera) cameraDevice = null
                    setStatus("Camera disconnected. Reconnect it and tap Refresh.")
                    AppLogger.warn(TAG, "UVC camera $id disconnected")
                    runOnUiThread { binding.uvcCameraCaptureBtn.isEnabled = false }
                }

                override fun onError(camera: CameraDevice, error: Int) {
                    camera.close()
                    if (cameraDevice == camera) cameraDevice = null
                    setStatus("Camera error $error. Tap Refresh to retry.")
                    AppLogger.error(TAG, "UVC camera $id error $error")
                    runOnUiThread { binding.uvcCameraCaptureBtn.isEnabled = false }
                }
            }, backgroundHandler)
        } catch (e: CameraAccessException) {
            Log.e(TAG, "openCamera: ${e.message}", e)
            setStatus("Cannot open camera: ${e.message}")
        } catch (e: SecurityException) {
            setStatus("Camera permission is required for the UVC viewer")
        } catch (e: Exception) {
            Log.e(TAG, "openCamera: ${e.message}", e)
            AppLogger.error(TAG, "openCamera: ${e.message}")
            setStatus("Cannot open camera: ${e.message}")
        }
    }

    /** Creates the preview + still session on the SurfaceView and the JPEG reader. */
    private fun startSession() {
        val device = cameraDevice ?: return
        try {
            val map = cameraManager.getCameraCharacteristics(device.id)
                .get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP)
            val previewSize = choosePreviewSize(map?.getOutputSizes(SurfaceHolder::class.java)?.toList() ?: emptyList())
            val jpegSize = map?.getOutputSizes(ImageFormat.JPEG)?.maxByOrNull { it.width.toLong() * it.height }
                ?: previewSize ?: Size(1280, 720)
            val holder = binding.uvcPreviewView.holder
            previewSize?.let { size -> runOnUiThread { holder.setFixedSize(size.width, size.height) } }

            val reader = ImageReader.newInstance(jpegSize.width, jpegSize.height, ImageFormat.JPEG, 2)
            reader.setOnImageAvailableListener({ r ->
                val image = r.acquireLatestImage() ?: return@setOnImageAvailableListener
                try {
                    val buffer = image.planes[0].buffer
                    val bytes = ByteArray(buffer.remaining())
                    buffer.get(bytes)
                    savePhoto(bytes, "${jpegSize.width}x${jpegSize.height}")
                } finally {
                    image.close()
                }
            }, backgroundHandler)
            try { imageReader?.close() } catch (_: Exception) {}
            imageReader = reader

            val previewSurface = holder.surface
            @Suppress("DEPRECATION")
            device.createCaptureSession(listOf(previewSurface, reader.surface), object : CameraCaptureSession.StateCallback() {
                override fun onConfigured(s: CameraCaptureSession) {
                    session = s
                    try {
                        val request = device.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW).apply {
                            addTarget(previewSurface)
                        }
                        s.setRepeatingRequest(request.build(), null, backgroundHandler)
                        setStatus("Streaming: camera ${device.id}" + (previewSize?.let { " (${it.width}x${it.height})" } ?: ""))
                        runOnUiThread { binding.uvcCameraCaptureBtn.isEnabled = true }
                    } catch (e: Exception) {
                        Log.e(TAG, "preview request: ${e.message}", e)
                        setStatus("Preview failed: ${e.message}")
                    }
                }

                override fun onConfigureFailed(s: CameraCaptureSession) {
                    setStatus("Camera stream could not be configured")
                    AppLogger.error(TAG, "Session configuration failed")
                }
            }, backgroundHandler)
        } catch (e: Exception) {
            Log.e(TAG, "startSession: ${e.message}", e)
            AppLogger.error(TAG, "startSession: ${e.message}")
            setStatus("Preview failed: ${e.message}")
        }
    }

    private fun capturePhoto() {
        val device = cameraDevice
        val s = session
        val reader = imageReader
        if (device == null || s == null || reader == null) {
            Toast.makeText(this, "Camera not ready", Toast.LENGTH_SHORT).show()
            return
        }
        if (isCapturing) return
        isCapturing = true
        try {
            val request = device.createCaptureRequest(CameraDevice.TEMPLATE_STILL_CAPTURE).apply {
                addTarget(reader.surface)
            }
            s.capture(request.build(), object : CameraCaptureSession.CaptureCallback() {
                override fun onCaptureFailed(cs: CameraCaptureSession, req: CaptureRequest, failure: CaptureFailure) {
                    runOnUiThread { isCapturing = false }
                }
            }, backgroundHandler)
        } catch (e: Exception) {
            isCapturing = false
            Log.e(TAG, "capturePhoto: ${e.message}", e)
            AppLogger.error(TAG, "capturePhoto: ${e.message}")
            Toast.makeText(this, "Capture failed: ${e.message}", Toast.LENGTH_SHORT).show()
        }
    }

    /** Runs on the camera thread: writes the JPEG, then records it. */
    private fun savePhoto(bytes: ByteArray, resolution: String) {
        try {
            val dir = File(getExternalFilesDir(Environment.DIRECTORY_PICTURES) ?: filesDir, "uvc_camera")
            dir.mkdirs()
            val stamp = SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(Date())
            val file = File(dir, "UVC_$stamp.jpg")
            file.writeBytes(bytes)
            val deviceName = usbVideoDeviceNames(this).firstOrNull() ?: "UVC Camera"
            val entry = CapturedPhotoFinisher.finish(this, file, CAMERA_SOURCE, false, deviceName, "USB $resolution")
            runOnUiThread {
                isCapturing = false
                Toast.makeText(this, if (entry != null) "Saved ${file.name}" else "Saved ${file.name} (not in history)", Toast.LENGTH_SHORT).show()
                if (CameraOptionsPreferences(this).postCapturePreviewEnabled && !isFinishing) {
                    try { PhotoPreviewDialog(this, file.absolutePath).show() } catch (e: Exception) { AppLogger.error(TAG, "preview: ${e.message}") }
                }
            }
        } catch (e: Exception) {
            Log.e(TAG, "savePhoto: ${e.message}", e)
            AppLogger.error(TAG, "savePhoto: ${e.message}")
            runOnUiThread {
                isCapturing = false
                Toast.makeText(this, "Save failed: ${e.message}", Toast.LENGTH_SHORT).show()
            }
        }
    }

    private fun closeSession() {
        try { session?.close() } catch (_: Exception) {}
        session = null
        isCapturing = false
    }

    private fun closeCamera() {
        closeSession()
        try { cameraDevice?.close() } catch (_: Exception) {}
        cameraDevice = null
        try { imageReader?.close() } catch (_: Exception) {}
        imageReader = null
        if (::binding.isInitialized) binding.uvcCameraCaptureBtn.isEnabled = false
    }
}
