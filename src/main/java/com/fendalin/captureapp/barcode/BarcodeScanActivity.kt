/*
 * onCreate reads the mode and torch flags, sets up the overlay and buttons, and starts the camera
 * once permission is granted. startCamera creates the ML Kit client and then fetches the CameraX
 * provider asynchronously, and bindCamera binds preview and analysis to the back camera. Frames
 * are analysed on a single-thread executor, and ML Kit success callbacks on the main thread pass
 * results to onBarcodesDetected. That function updates currentBarcode, the multi-scan map or a
 * delayed delivery. deliver sets the result and finishes, and its delivered flag stops further
 * frames and repeat results.
 */
package com.fendalin.captureapp.barcode

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.RadioButton
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.camera.core.Camera
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageProxy
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.core.content.ContextCompat
import com.fendalin.captureapp.camera.CameraOverlayView
import com.fendalin.captureapp.console.AppLogger
import com.fendalin.captureapp.databinding.ActivityBarcodeScanBinding
import com.fendalin.captureapp.databinding.BottomSheetBarcodeOverlayOptionsBinding
import com.fendalin.captureapp.notes.LocalNotesRepository
import com.fendalin.captureapp.notes.QuickNoteBottomSheet
import com.fendalin.captureapp.settings.SettingsPreferences
import com.fendalin.captureapp.theme.FttThemedAppCompatActivity
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.mlkit.common.sdkinternal.MlKitContext
import com.google.mlkit.vision.barcode.BarcodeScanner
import com.google.mlkit.vision.barcode.BarcodeScanning
import com.google.mlkit.vision.common.InputImage
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * Barcode scanner screen, started for a result by the Barcode tab. CameraX feeds frames to ML Kit.
 *
 * - Single scan: the first barcode is shown for the scan display delay, then returned.
 * - Selective scan: detections are only shown; the Scan button returns the one on screen.
 * - Multi scan: distinct barcodes are collected; the Scan button returns all of them.
 *
 * The result carries [EXTRA_BARCODE_INFO] (the first or chosen [BarcodeInfo]) and
 * [EXTRA_BARCODE_INFOS] (all returned barcodes, in scan order).
 */
class BarcodeScanActivity : FttThemedAppCompatActivity() {

    companion object {
        private const val TAG = "BarcodeScanActivity"
        const val EXTRA_MULTI_SCAN = "barcode_multi_scan"
        const val EXTRA_SELECTIVE_SCAN = "barcode_selective_scan"
        const val EXTRA_TORCH_ON = "barcode_torch_on"
        const val EXTRA_BARCODE_INFO = "barcode_info"
        const val EXTRA_BARCODE_INFOS = "barcode_infos"

        /**
         * Each pair is an overlay type and its label, and the list order is the order of the radio
         * buttons in the options sheet.
         */
        private val OVERLAY_TYPES = listOf(
            CameraOverlayView.TYPE_VIEWFINDER to "Viewfinder",
            CameraOverlayView.TYPE_QR_SQUARE to "QR square",
            CameraOverlayView.TYPE_BARCODE_1D to "Barcode (1D)",
            CameraOverlayView.TYPE_CROSSHAIR to "Crosshair",
            CameraOverlayView.TYPE_CENTER_DOT to "Center dot",
            CameraOverlayView.TYPE_GRID_3X3 to "Grid 3x3",
            CameraOverlayView.TYPE_FULL_FRAME to "Full frame"
        )
    }

    private lateinit var binding: ActivityBarcodeScanBinding
    private lateinit var settings: SettingsPreferences
    private lateinit var overlayView: CameraOverlayView
    /**
     * This handler runs the delayed single-scan return, and onDestroy clears it.
     */
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * The executor is created in bindCamera and shut down in onDestroy.
     */
    private var analysisExecutor: ExecutorService? = null
    private var scanner: BarcodeScanner? = null
    private var cameraProvider: ProcessCameraProvider? = null
    private var camera: Camera? = null

    /**
     * The mode flags can be read within the module but are changed only by this Activity.
     */
    internal var multiScan = false
        private set
    internal var selectiveScan = false
        private set
    private var torchOn = false

    /** The barcode currently on screen. */
    internal var currentBarcode: BarcodeInfo? = null
        private set
    /** Multi scan: distinct barcodes by raw value, in the order they were first seen. */
    private val collected = LinkedHashMap<String, BarcodeInfo>()
    /**
     * deliveryPending stops a second delayed return from being scheduled in single scan. Once
     * delivered is set, frames are closed unanalysed and deliver does nothing.
     */
    private var deliveryPending = false
    private var delivered = false

    /**
     * The launcher is registered as a field so it exists before the Activity starts. A denial
     * shows a permanent error instead of a camera.
     */
    private val permissionLauncher = registerForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        if (granted) startCamera() else showError("Camera permission is required to scan barcodes")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        try {
            binding = ActivityBarcodeScanBinding.inflate(layoutInflater)
            setContentView(binding.root)
            settings = SettingsPreferences(this)
            // These are the starting modes, and the toggle buttons can change them during the
            // session.
            multiScan = intent.getBooleanExtra(EXTRA_MULTI_SCAN, false)
            selectiveScan = intent.getBooleanExtra(EXTRA_SELECTIVE_SCAN, false)
            torchOn = intent.getBooleanExtra(EXTRA_TORCH_ON, false)

            binding.barcodeErrorText.visibility = View.GONE
            binding.barcodeOpenLinkButton.visibility = View.GONE
            binding.barcodeLiveInfoText.text = "Point the camera at a barcode"

            overlayView = CameraOverlayView(this)
            binding.barcodePreviewView.addView(overlayView, FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
            applyOverlay()

            binding.barcodeMultiScanToggleBtn.isCheckable = true
            binding.barcodeSelectiveScanToggleBtn.isCheckable = true
            binding.barcodeMultiScanToggleBtn.setOnClickListener {
                multiScan = !multiScan
                // Turning multi scan off discards everything collected so far.
                if (!multiScan) collected.clear()
                updateModeUi()
            }
            binding.barcodeSelectiveScanToggleBtn.setOnClickListener {
                selectiveScan = !selectiveScan
                updateModeUi()
            }
            binding.barcodeScanButton.setOnClickListener { onScanButton() }
            binding.barcodeScanFlashlightBtn.setOnClickListener {
                torchOn = !torchOn
                // The torch choice is saved to the settings as well as applied.
                settings.setBarcodeTorch(torchOn)
                applyTorch()
            }
            binding.barcodeOpenLinkButton.setOnClickListener {
                // The link button acts only when the code on screen carries a URL.
                currentBarcode?.url?.let { url ->
                    try { startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url))) }
                    catch (_: Exception) { Toast.makeText(this, "Cannot open link", Toast.LENGTH_SHORT).show() }
                }
            }
            binding.barcodeOverlayToggleBtn.setOnClickListener {
                settings.setBarcodeOverlay(!settings.getBarcodeOverlay())
                applyOverlay()
            }
            binding.barcodeOverlayOptionsBtn.setOnClickListener { showOverlayOptions() }
            binding.quickAddFab.setOnClickListener {
                try {
                    // The note sheet gets an empty save callback because this screen has no notes
                    // list to refresh.
                    QuickNoteBottomSheet.show(this, LocalNotesRepository(this), {}, tabTitle = "Barcode")
                } catch (e: Exception) {
                    Log.e(TAG, "quickAddFab: ${e.message}", e)
                }
            }
            updateModeUi()
            binding.barcodeScanFlashlightBtn.alpha = if (torchOn) 1f else 0.5f

            // Without permission the camera starts later from the launcher callback.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                startCamera()
            } else {
                permissionLauncher.launch(Manifest.permission.CAMERA)
            }
        } catch (e: Exception) {
            Log.e(TAG, "onCreate: ${e.message}", e)
            AppLogger.error(TAG, "onCreate: ${e.message}")
            Toast.makeText(this, "Scanner error: ${e.message}", Toast.LENGTH_SHORT).show()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removing pending callbacks stops a scheduled delivery from calling finish on a destroyed
        // Activity.
        mainHandler.removeCallbacksAndMessages(null)
        try {
            // The camera is unbound first so no new frames reach the scanner or the executor as
            // they close.
            cameraProvider?.unbindAll()
            scanner?.close()
            analysisExecutor?.shutdown()
        } catch (e: Exception) {
            Log.w(TAG, "onDestroy: ${e.message}")
        }
    }

    private fun updateModeUi() {
        binding.barcodeMultiScanToggleBtn.isChecked = multiScan
        binding.barcodeSelectiveScanToggleBtn.isChecked = selectiveScan
        binding.barcodeMultiScanToggleBtn.alpha = if (multiScan) 1f else 0.6f
        binding.barcodeSelectiveScanToggleBtn.alpha = if (selectiveScan) 1f else 0.6f
        // Multi scan wins when both modes are on, so the hint and button text follow it.
        binding.barcodeHintText.text = when {
            multiScan -> "Multi scan: every new code is collected. Tap Done to return them."
            selectiveScan -> "Selective scan: tap Use code to return the code shown."
            else -> "The first code found is returned."
        }
        binding.barcodeScanButton.text = when {
            multiScan -> "Done (${collected.size})"
            selectiveScan -> "Use code"
            else -> "Scan"
        }
    }

    private fun showError(message: String) {
        binding.barcodeErrorText.visibility = View.VISIBLE
        binding.barcodeErrorText.text = message
        AppLogger.error(TAG, message)
    }

    private fun startCamera() {
        try {
            try {
                // A failed ML Kit init is only logged, and creating the client is still attempted.
                MlKitContext.initializeIfNeeded(applicationContext)
            } catch (e: Exception) {
                Log.w(TAG, "MlKitContext: ${e.message}")
            }
            scanner = BarcodeScanning.getClient()
        } catch (e: Exception) {
            Log.e(TAG, "ML Kit: ${e.message}", e)
            showError("Barcode detector unavailable: ${e.message}")
            return
        }
        try {
            val future = ProcessCameraProvider.getInstance(this)
            // The listener runs on the main executor, so bindCamera and the torch call run on the
            // main thread.
            future.addListener({
                try {
                    cameraProvider = future.get()
                    bindCamera()
                } catch (e: Exception) {
                    Log.e(TAG, "camera provider: ${e.message}", e)
                    showError("Camera unavailable: ${e.message}")
                }
            }, ContextCompat.getMainExecutor(this))
        } catch (e: Exception) {
            Log.e(TAG, "startCamera: ${e.message}", e)
            showError("Camera unavailable: ${e.message}")
        }
    }

    private fun bindCamera() {
        val provider = cameraProvider ?: return
        // Each bind creates a new executor and records it so onDestroy can shut it down.
        val executor = Executors.newSingleThreadExecutor().also { analysisExecutor = it }
        val preview = Preview.Builder().build().also { it.setSurfaceProvider(binding.barcodePreviewView.surfaceProvider) }
        val analysis = ImageAnalysis.Builder()
            .setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST)
            .build()
        analysis.setAnalyzer(executor) { proxy -> analyze(proxy) }
        // Unbinding first keeps a repeat bind from stacking use cases on the provider.
        provider.unbindAll()
        camera = provider.bindToLifecycle(this, CameraSelector.DEFAULT_BACK_CAMERA, preview, analysis)
        // The torch is applied only now, once a Camera exists to receive it.
        applyTorch()
        AppLogger.info(TAG, "Scanner started (multi=$multiScan, selective=$selectiveScan)")
    }

    @SuppressLint("UnsafeOptInUsageError")
    private fun analyze(proxy: ImageProxy) {
        val media = proxy.image
        val detector = scanner
        // Frames without an image, frames before the scanner exists, and frames after delivery are
        // closed at once.
        if (media == null || detector == null || delivered) {
            proxy.close()
            return
        }
        try {
            val input = InputImage.fromMediaImage(media, proxy.imageInfo.rotationDegrees)
            detector.process(input)
                .addOnSuccessListener { barcodes ->
                    if (barcodes.isNotEmpty()) onBarcodesDetected(barcodes.map { BarcodeInfo.from(it) })
                }
                .addOnFailureListener { e -> Log.w(TAG, "process: ${e.message}") }
                .addOnCompleteListener { proxy.close() }
        } catch (e: Exception) {
            Log.w(TAG, "analyze: ${e.message}")
            // If the call throws before the task is set up, the frame is closed here instead.
            proxy.close()
        }
    }

    /**
     * Main thread: shows the first detected code and, by mode, collects it, waits for the button
     * or schedules the return after the scan display delay.
     */
    internal fun onBarcodesDetected(infos: List<BarcodeInfo>) {
        // This also drops results that arrive after a delivery or while the Activity is finishing.
        if (delivered || infos.isEmpty() || isFinishing) return
        // Only the first code of a frame is shown and used for single and selective scan, while
        // multi scan looks at every code in the frame.
        val info = infos.first()
        currentBarcode = info
        when {
            multiScan -> {
                var added = 0
                // Codes are keyed by raw value and the first one seen is kept. For example, a
                // frame with A and B after A was collected adds one, and the button becomes "Done
                // (2)".
                for (i in infos) if (collected.putIfAbsent(i.rawValue, i) == null) added++
                if (added > 0) updateModeUi()
            }
            selectiveScan -> Unit
            // The first detection schedules the return. Later frames still refresh the on-screen
            // code, but the captured info is what gets delivered. With a 1500 ms delay, the code
            // stays visible for 1.5 s before the screen closes.
            !deliveryPending -> {
                deliveryPending = true
                val delay = settings.getBarcodeScanDisplayDelayMs().toLong()
                mainHandler.postDelayed({ deliver(listOf(info)) }, delay)
            }
        }
        showLiveInfo(info)
    }

    private fun onScanButton() {
        when {
            multiScan -> {
                // Multi scan returns the collected codes in first-seen order.
                if (collected.isEmpty()) Toast.makeText(this, "No barcodes scanned yet", Toast.LENGTH_SHORT).show()
                else deliver(collected.values.toList())
            }
            else -> {
                val info = currentBarcode
                if (info == null) Toast.makeText(this, "No barcode in view yet", Toast.LENGTH_SHORT).show()
                else deliver(listOf(info))
            }
        }
    }

    private fun showLiveInfo(info: BarcodeInfo) {
        // The second line falls back to the raw value when there is no display value, and each
        // non-null summary adds one more line.
        val lines = mutableListOf("${info.formatName} · ${info.valueTypeName}", info.displayValue ?: info.rawValue)
        listOfNotNull(info.contactSummary, info.emailSummary, info.phoneSummary, info.smsSummary, info.wifiSummary, info.geoSummary)
            .forEach { lines.add(it) }
        if (multiScan) lines.add("Collected: ${collected.size}")
        binding.barcodeLiveInfoText.text = lines.joinToString("\n")
        binding.barcodeOpenLinkButton.visibility = if (info.hasUrl()) View.VISIBLE else View.GONE
    }

    private fun deliver(infos: List<BarcodeInfo>) {
        // The first call wins, and any later call does nothing.
        if (delivered || infos.isEmpty()) return
        delivered = true
        val data = Intent().apply {
            putExtra(EXTRA_BARCODE_INFO, infos.first())
            // The full list is wrapped in an ArrayList because the Intent extra takes that type,
            // and the first code is also sent on its own.
            putParcelableArrayListExtra(EXTRA_BARCODE_INFOS, ArrayList(infos))
        }
        setResult(Activity.RESULT_OK, data)
        AppLogger.info(TAG, "Returning ${infos.size} barcode(s)")
        finish()
    }

    private fun applyTorch() {
        binding.barcodeScanFlashlightBtn.alpha = if (torchOn) 1f else 0.5f
        try {
            // Before the camera is bound only the button alpha changes, and bindCamera applies the
            // torch later. A camera without a flash unit is left alone.
            val cam = camera ?: return
            if (cam.cameraInfo.hasFlashUnit()) cam.cameraControl.enableTorch(torchOn)
        } catch (e: Exception) {
            AppLogger.error(TAG, "torch: ${e.message}")
        }
    }

    private fun applyOverlay() {
        val on = settings.getBarcodeOverlay()
        overlayView.overlayType = settings.getBarcodeOverlayType()
        overlayView.visibility = if (on) View.VISIBLE else View.GONE
        // Both the overlay view added in code and the one from the layout follow the same setting.
        binding.barcodeOverlayView.visibility = if (on) View.VISIBLE else View.GONE
        binding.barcodeOverlayToggleBtn.alpha = if (on) 1f else 0.6f
    }

    private fun showOverlayOptions() {
        try {
            val sheet = BottomSheetDialog(this)
            val sheetBinding = BottomSheetBarcodeOverlayOptionsBinding.inflate(layoutInflater)
            val current = settings.getBarcodeOverlayType()
            // Each button is inserted at its list index, so the types appear in OVERLAY_TYPES
            // order ahead of any children already in the group.
            OVERLAY_TYPES.forEachIndexed { index, (type, label) ->
                sheetBinding.barcodeOverlayTypeGroup.addView(RadioButton(this).apply {
                    // A generated id lets the RadioGroup track which button is checked.
                    id = View.generateViewId()
                    text = label
                    tag = type
                    isChecked = type == current
                }, index)
            }
            sheetBinding.barcodeOverlayApplyBtn.setOnClickListener {
                val checked = sheetBinding.barcodeOverlayTypeGroup.findViewById<RadioButton>(
                    sheetBinding.barcodeOverlayTypeGroup.checkedRadioButtonId)
                (checked?.tag as? String)?.let { settings.setBarcodeOverlayType(it) }
                settings.setBarcodeOverlay(true)
                applyOverlay()
                sheet.dismiss()
            }
            sheetBinding.barcodeOverlayCancelBtn.setOnClickListener { sheet.dismiss() }
            sheet.setContentView(sheetBinding.root)
            sheet.show()
        } catch (e: Exception) {
            Log.e(TAG, "showOverlayOptions: ${e.message}", e)
            AppLogger.error(TAG, "showOverlayOptions: ${e.message}")
        }
    }
}
