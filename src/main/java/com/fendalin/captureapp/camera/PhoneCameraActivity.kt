package com.fendalin.captureapp.camera

import android.Manifest
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Environment
import android.util.Log
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.camera.core.Camera
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.core.content.ContextCompat
import com.fendalin.captureapp.console.AppLogger
import com.fendalin.captureapp.databinding.ActivityPhoneCameraBinding
import com.fendalin.captureapp.theme.FttThemedAppCompatActivity
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * Phone camera screen: CameraX preview, capture to the app's Pictures folder, front/back switch,
 * torch and the camera options sheet. Each photo goes through [CapturedPhotoFinisher] and so
 * reaches the Phone Camera tab's history.
 */
class PhoneCameraActivity : FttThemedAppCompatActivity() {

    companion object {
        private const val TAG = "PhoneCameraActivity"
        const val CAMERA_SOURCE = "phone"
    }

    private lateinit var binding: ActivityPhoneCameraBinding
    private lateinit var cameraPrefs: CameraPreferences
    private var cameraProvider: ProcessCameraProvider? = null
    private var camera: Camera? = null
    private var imageCapture: ImageCapture? = null
    private lateinit var cameraExecutor: ExecutorService
    private var isCapturing = false

    private val permissionLauncher = registerForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        if (granted) {
            startCamera()
        } else {
            Toast.makeText(this, "Camera permission is required", Toast.LENGTH_LONG).show()
            AppLogger.warn(TAG, "Camera permission denied")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        try {
            binding = ActivityPhoneCameraBinding.inflate(layoutInflater)
            setContentView(binding.root)
            cameraPrefs = CameraPreferences(this)
            cameraExecutor = Executors.newSingleThreadExecutor()

            binding.phoneCameraCaptureBtn.setOnClickListener { takePhoto() }
            binding.phoneCameraSwitchBtn.setOnClickListener {
                cameraPrefs.phoneUseBackCamera = !cameraPrefs.phoneUseBackCamera
                updateSwitchLabel()
                bindUseCases()
            }
            binding.phoneCameraFlashlightBtn.setOnClickListener {
                cameraPrefs.cameraTorch = !cameraPrefs.cameraTorch
                applyTorch()
            }
            binding.phoneCameraOptionsBtn.setOnClickListener {
                try {
                    CameraOptionsFragment.newInstance().show(supportFragmentManager, "CameraOptions")
                } catch (e: Exception) {
                    AppLogger.error(TAG, "options: ${e.message}")
                }
            }
            updateSwitchLabel()
            binding.phoneCameraFlashlightBtn.alpha = if (cameraPrefs.cameraTorch) 1f else 0.5f

            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                startCamera()
            } else {
                permissionLauncher.launch(Manifest.permission.CAMERA)
            }
        } catch (e: Exception) {
            Log.e(TAG, "onCreate: ${e.message}", e)
            AppLogger.error(TAG, "onCreate: ${e.message}")
            Toast.makeText(this, "Camera error: ${e.message}", Toast.LENGTH_SHORT).show()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        try {
            cameraProvider?.unbindAll()
            if (::cameraExecutor.isInitialized) cameraExecutor.shutdown()
        } catch (e: Exception) {
            Log.w(TAG, "onDestroy: ${e.message}")
        }
    }

    private fun startCamera() {
        try {
            val future = ProcessCameraProvider.getInstance(this)
            future.addListener({
                try {
                    cameraProvider = future.get()
                    bindUseCases()
                } catch (e: Exception) {
                    Log.e(TAG, "camera provider: ${e.message}", e)
                    AppLogger.error(TAG, "camera provider: ${e.message}")
                    Toast.makeText(this, "Camera unavailable: ${e.message}", Toast.LENGTH_LONG).show()
                }
            }, ContextCompat.getMainExecutor(this))
        } catch (e: Exception) {
            Log.e(TAG, "startCamera: ${e.message}", e)
            AppLogger.error(TAG, "startCamera: ${e.message}")
            Toast.makeText(this, "Camera unavailable: ${e.message}", Toast.LENGTH_LONG).show()
        }
    }

    /** (Re)binds preview and capture to the lens chosen in the camera preferences. */
    private fun bindUseCases() {
        val provider = cameraProvider ?: return
        try {
            val preview = Preview.Builder().build().also {
                it.setSurfaceProvider(binding.phonePreviewView.surfaceProvider)
            }
            val capture = ImageCapture.Builder()
                .setCaptureMode(ImageCapture.CAPTURE_MODE_MINIMIZE_LATENCY)
                .build()
            val selector = if (cameraPrefs.phoneUseBackCamera) CameraSelector.DEFAULT_BACK_CAMERA else CameraSelector.DEFAULT_FRONT_CAMERA
            provider.unbindAll()
            camera = provider.bindToLifecycle(this, selector, preview, capture)
            imageCapture = capture
            applyTorch()
            AppLogger.info(TAG, "Camera bound (${if (cameraPrefs.phoneUseBackCamera) "back" else "front"})")
        } catch (e: Exception) {
            Log.e(TAG, "bindUseCases: ${e.message}", e)
            AppLogger.error(TAG, "bindUseCases: ${e.message}")
            Toast.makeText(this, "Cannot open camera: ${e.message}", Toast.LENGTH_LONG).show()
        }
    }

    private fun applyTorch() {
        val on = cameraPrefs.cameraTorch
        binding.phoneCameraFlashlightBtn.alpha = if (on) 1f else 0.5f
        try {
            val cam = camera ?: return
            if (cam.cameraInfo.hasFlashUnit()) cam.cameraControl.enableTorch(on)
        } catch (e: Exception) {
            AppLogger.error(TAG, "torch: ${e.message}")
        }
    }

    private fun updateSwitchLabel() {
        binding.phoneCameraSwitchBtn.text = if (cameraPrefs.phoneUseBackCamera) "Back" else "Front"
    }

    private fun takePhoto() {
        val capture = imageCapture
        if (capture == null) {
            Toast.makeText(this, "Camera not ready", Toast.LENGTH_SHORT).show()
            return
        }
        if (isCapturing) return
        isCapturing = true
        binding.phoneCameraCaptureBtn.isEnabled = false
        val back = cameraPrefs.phoneUseBackCamera
        val file = newPhotoFile()
        val output = ImageCapture.OutputFileOptions.Builder(file).build()
        capture.takePicture(output, cameraExecutor, object : ImageCapture.OnImageSavedCallback {
            override fun onImageSaved(outputFileResults: ImageCapture.OutputFileResults) {
                val entry = CapturedPhotoFinisher.finish(
                    this@PhoneCameraActivity, file, CAMERA_SOURCE, !back,
                    if (back) "Back Camera" else "Front Camera", if (back) "Back" else "Front"
                )
                runOnUiThread { onPhotoFinished(file, entry != null) }
            }

            override fun onError(exception: ImageCaptureException) {
                Log.e(TAG, "takePicture: ${exception.message}", exception)
                AppLogger.error(TAG, "takePicture: ${exception.message}")
                runOnUiThread {
                    isCapturing = false
                    binding.phoneCameraCaptureBtn.isEnabled = true
                    Toast.makeText(this@PhoneCameraActivity, "Capture failed: ${exception.message}", Toast.LENGTH_SHORT).show()
                }
            }
        })
    }

    private fun onPhotoFinished(file: File, recorded: Boolean) {
        isCapturing = false
        binding.phoneCameraCaptureBtn.isEnabled = true
        Toast.makeText(this, if (recorded) "Saved ${file.name}" else "Saved ${file.name} (not in history)", Toast.LENGTH_SHORT).show()
        if (CameraOptionsPreferences(this).postCapturePreviewEnabled && !isFinishing) {
            try {
                PhotoPreviewDialog(this, file.absolutePath).show()
            } catch (e: Exception) {
                AppLogger.error(TAG, "preview: ${e.message}")
            }
        }
    }

    private fun newPhotoFile(): File {
        val dir = File(getExternalFilesDir(Environment.DIRECTORY_PICTURES) ?: filesDir, "phone_camera")
        dir.mkdirs()
        val stamp = SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(Date())
        return File(dir, "PHONE_$stamp.jpg")
    }
}
