/*
 * Drives the barcode tab: it wires the scan, flashlight, clear and bulk-share buttons and the
 * setting switches to views found through the host activity, launches the scanner activity through
 * a result launcher supplied by the host, and rebuilds the last-result card and the history list
 * from the repositories. The host must call setBarcodeScanLauncher and injectRepositories before
 * any click handler or refresh runs. A scan request made without camera permission sets a pending
 * flag, which onCameraPermissionGranted consumes once. lastBarcodeInfo is a public var that this
 * class only reads; refreshBarcodeResultCard renders whatever it holds at call time.
 */
package com.fendalin.captureapp.tabs

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.net.Uri
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.appcompat.widget.SwitchCompat
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.fendalin.captureapp.R
import com.fendalin.captureapp.barcode.BarcodeHistoryRepository
import com.fendalin.captureapp.barcode.BarcodeInfo
import com.fendalin.captureapp.barcode.BarcodeScanActivity
import com.fendalin.captureapp.console.AppLogger
import com.fendalin.captureapp.debug.DevDebugManager
import com.fendalin.captureapp.host.AppHost
import com.fendalin.captureapp.host.BaseTabController
import com.fendalin.captureapp.notes.LocalNotesRepository
import com.fendalin.captureapp.notes.Note
import com.fendalin.captureapp.offline.PendingSyncRepository
import com.fendalin.captureapp.theme.ThemeApplicator
import com.fendalin.captureapp.ui.ExpandableSectionHelper
import com.fendalin.captureapp.ui.qrgen.QrGeneratorActivity
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Barcode tab: scan button, flashlight, result card, history list.
 */
class BarcodeTabController(private val host: AppHost) : BaseTabController(host) {

    /**
     * Used for error logs; the info logs use the literal tag "BarcodeTab" instead.
     */
    companion object { private const val TAG = "BarcodeTabController" }

    /**
     * The lateinit repositories are read by the clear, share, delete and add-to-note handlers and
     * by refreshBarcodeHistory, so injectRepositories must run before setupBarcodeTab or
     * onTabSelected.
     */
    private lateinit var barcodeHistoryRepository: BarcodeHistoryRepository
    private lateinit var localNotesRepository: LocalNotesRepository
    private lateinit var pendingSyncRepository: PendingSyncRepository
    /**
     * Stays null until setBarcodeScanLauncher is called; launchScanner then shows a toast instead
     * of launching.
     */
    private var barcodeScanLauncher: ActivityResultLauncher<Intent>? = null
    /**
     * Null makes the result card show its empty state; any other value is rendered by
     * refreshBarcodeResultCard.
     */
    var lastBarcodeInfo: BarcodeInfo? = null
    /**
     * True only between a scan press that had to request camera permission and the next
     * onCameraPermissionGranted call, so a permission grant from elsewhere does not open the
     * scanner.
     */
    private var pendingCameraLaunch = false

    fun setBarcodeScanLauncher(launcher: ActivityResultLauncher<Intent>) {
        barcodeScanLauncher = launcher
    }

    fun injectRepositories(barcodeHistory: BarcodeHistoryRepository, localNotes: LocalNotesRepository, pendingSync: PendingSyncRepository) {
        barcodeHistoryRepository = barcodeHistory
        localNotesRepository = localNotes
        pendingSyncRepository = pendingSync
    }

    /**
     * The flag is cleared before launching, so repeated grant callbacks start the scanner at most
     * once per scan press.
     */
    fun onCameraPermissionGranted() {
        if (pendingCameraLaunch) {
            pendingCameraLaunch = false
            AppLogger.info("BarcodeTab", "Camera permission granted — launching scanner")
            launchScanner()
        }
    }

    /**
     * Copies the launcher into a local so the null check and the launch use the same reference;
     * any exception is only logged.
     */
    private fun launchScanner() {
        try {
            val launcher = barcodeScanLauncher
            if (launcher == null) {
                host.activity.runOnUiThread {
                    Toast.makeText(host.activity, "Scanner not ready. Please restart the app.", Toast.LENGTH_SHORT).show()
                }
                return
            }
            // The three settings are read at launch time, so changing a tab switch affects the
            // next scan without re-binding.
            val intent = Intent(host.activity, BarcodeScanActivity::class.java).apply {
                putExtra("barcode_multi_scan", host.settingsPreferences.getBarcodeMultiScan())
                putExtra("barcode_selective_scan", host.settingsPreferences.getBarcodeSelectiveScan())
                putExtra("barcode_torch_on", host.settingsPreferences.getBarcodeTorch())
            }
            launcher.launch(intent)
        } catch (e: Exception) {
            AppLogger.error("BarcodeTab", "launchScanner: ${e.message}")
        }
    }

    /**
     * These history section views are looked up in the tab view passed to bindTabContent, unlike
     * the rest of the views, which are found through the activity.
     */
    private var barcodeHistoryScrollContainer: View? = null
    private var barcodeHistoryModeToggle: View? = null
    private var barcodeHistoryHeightControls: ViewGroup? = null
    private var barcodeHistoryHeightLabel: TextView? = null

    /**
     * The two try blocks are independent, so a failure in setupBarcodeTab still lets the
     * expandable history section bind. setupBarcodeTab finds its views through the activity, so
     * they are found only once the tab view is in the activity's hierarchy; otherwise the
     * null-safe calls skip them.
     */
    override fun bindTabContent(tabView: View) {
        try {
            setupBarcodeTab()
        } catch (e: Exception) {
            AppLogger.error(TAG, "bind: ${e.message}")
        }
        try {
            barcodeHistoryScrollContainer = tabView.findViewById(R.id.barcodeHistoryScrollContainer)
            barcodeHistoryModeToggle = tabView.findViewById(R.id.barcodeHistoryModeToggle)
            barcodeHistoryHeightControls = tabView.findViewById(R.id.barcodeHistoryHeightControls)
            barcodeHistoryHeightLabel = tabView.findViewById(R.id.barcodeHistoryHeightLabel)
            // Binding happens only when the scroll container exists; the toggle, height controls
            // and label may be null when passed on.
            barcodeHistoryScrollContainer?.let { c ->
                try {
                    ExpandableSectionHelper.bind(host.activity, "barcode_history", c, barcodeHistoryModeToggle, barcodeHistoryHeightControls, barcodeHistoryHeightLabel)
                } catch (e: Exception) {
                    Log.e(TAG, "ExpandableSectionHelper.bind barcode_history: ${e.message}", e)
                    AppLogger.error(TAG, "bind(barcode_history): ${e.message}")
                }
            }
        } catch (e: Exception) { AppLogger.error(TAG, "bindTabContent expandable: ${e.message}") }
    }

    /**
     * Re-reads lastBarcodeInfo and the repository on every selection, so results saved while the
     * tab was hidden appear.
     */
    override fun onTabSelected() {
        try {
            refreshBarcodeResultCard()
            refreshBarcodeHistory()
        } catch (e: Exception) {
            AppLogger.error(TAG, "onTabSelected: ${e.message}")
        }
    }

    /**
     * Each call attaches new listeners to the same views, replacing the previous ones.
     */
    fun setupBarcodeTab() {
        try {
            val act = host.activity
            val scanBtn = act.findViewById<Button>(R.id.barcodeScanBtn)
            val clearHistoryBtn = act.findViewById<Button>(R.id.barcodeHistoryClearBtn)

            // Barcode tab inline toggle switches
            val tabMulti = act.findViewById<SwitchCompat>(R.id.barcodeTabMultiSwitch)
            val tabSelective = act.findViewById<SwitchCompat>(R.id.barcodeTabSelectiveSwitch)
            val tabOverlay = act.findViewById<SwitchCompat>(R.id.barcodeTabOverlaySwitch)
            // The switch state is set before its listener is attached, so the initial sync does
            // not write back to preferences through the new listener.
            tabMulti?.isChecked = host.settingsPreferences.getBarcodeMultiScan()
            tabMulti?.setOnCheckedChangeListener { _, checked -> host.settingsPreferences.setBarcodeMultiScan(checked) }
            tabSelective?.isChecked = host.settingsPreferences.getBarcodeSelectiveScan()
            tabSelective?.setOnCheckedChangeListener { _, checked -> host.settingsPreferences.setBarcodeSelectiveScan(checked) }
            tabOverlay?.isChecked = host.settingsPreferences.getBarcodeOverlay()
            tabOverlay?.setOnCheckedChangeListener { _, checked -> host.settingsPreferences.setBarcodeOverlay(checked) }

            // Permission is checked on every press, so a permission revoked later is requested
            // again.
            scanBtn?.setOnClickListener {
                try {
                    AppLogger.info("BarcodeTab", "Scan button pressed")
                    host.trackEvent("barcodeTab", "barcode_scan")
                    if (ContextCompat.checkSelfPermission(host.activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                        AppLogger.info("BarcodeTab", "Camera permission granted — launching scanner")
                        launchScanner()
                    } else {
                        AppLogger.info("BarcodeTab", "Requesting camera permission")
                        Toast.makeText(host.activity, "Camera permission required. Launching permission request…", Toast.LENGTH_SHORT).show()
                        pendingCameraLaunch = true
                        // Request code 0; this class does not receive the result, so whoever
                        // handles it must call onCameraPermissionGranted for the pending launch to
                        // happen.
                        ActivityCompat.requestPermissions(host.activity, arrayOf(Manifest.permission.CAMERA), 0)
                    }
                } catch (e: Exception) {
                    AppLogger.error(TAG, "scanBtn click: ${e.message}")
                    Toast.makeText(host.activity, "Failed to open scanner: ${e.message}", Toast.LENGTH_SHORT).show()
                }
            }

            act.findViewById<ImageButton>(R.id.barcodeTabFlashlightBtn)?.setOnClickListener {
                try {
                    // The new state is the inverse of the saved preference, not the hardware torch
                    // state; alpha 1 marks on and 0.5 marks off.
                    val next = !host.settingsPreferences.getBarcodeTorch()
                    host.settingsPreferences.setBarcodeTorch(next)
                    it.alpha = if (next) 1f else 0.5f
                    try {
                        val cm = host.activity.getSystemService(android.content.Context.CAMERA_SERVICE) as? CameraManager
                        // Uses the first back-facing camera; if there is none, only the preference
                        // and the button change. Errors from setTorchMode are logged, and the
                        // saved preference and the toast still show the new state.
                        val cameraId = cm?.cameraIdList?.firstOrNull {
                            cm.getCameraCharacteristics(it).get(CameraCharacteristics.LENS_FACING) == CameraCharacteristics.LENS_FACING_BACK
                        }
                        if (cameraId != null && cm != null) cm.setTorchMode(cameraId, next)
                    } catch (e: Exception) { AppLogger.error(TAG, "torch toggle: ${e.message}") }
                    Toast.makeText(host.activity, if (next) "Flashlight on" else "Flashlight off", Toast.LENGTH_SHORT).show()
                } catch (e: Exception) { AppLogger.error(TAG, "barcodeTabFlashlightBtn: ${e.message}") }
            }

            // Set initial alpha from saved state
            act.findViewById<ImageButton>(R.id.barcodeTabFlashlightBtn)?.alpha = if (host.settingsPreferences.getBarcodeTorch()) 1f else 0.5f

            // Clears the repository, then rebuilds the list so the removed cards disappear at
            // once.
            clearHistoryBtn?.setOnClickListener {
                barcodeHistoryRepository.clear()
                refreshBarcodeHistory()
                Toast.makeText(host.activity, "History cleared", Toast.LENGTH_SHORT).show()
            }

            // Bulk share barcode history
            try {
                act.findViewById<Button>(R.id.barcodeBulkShareBtn)?.setOnClickListener {
                    // For two entries the text starts with "Barcode History (2 entries):", then
                    // for each entry a line with the formatted timestamp and [formatName], the raw
                    // value and a blank line; trim drops the final blank line.
                    val items = barcodeHistoryRepository.getAll()
                    if (items.isEmpty()) {
                        Toast.makeText(host.activity, "No barcode history to share", Toast.LENGTH_SHORT).show()
                        return@setOnClickListener
                    }
                    val sb = StringBuilder()
                    sb.append("Barcode History (${items.size} entries):\n\n")
                    // A fixed pattern with Locale.US keeps digits and layout the same whatever the
                    // device locale.
                    val f = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US)
                    for (item in items) {
                        sb.append("${f.format(Date(item.timestampMillis))}  [${item.info.formatName}]\n")
                        sb.append("${item.info.rawValue}\n\n")
                    }
                    try {
                        val intent = Intent(Intent.ACTION_SEND).apply {
                            type = "text/plain"
                            putExtra(Intent.EXTRA_TEXT, sb.toString().trim())
                            putExtra(Intent.EXTRA_SUBJECT, "FTT Barcode History")
                        }
                        host.activity.startActivity(Intent.createChooser(intent, "Share Barcode History"))
                        // Logged once the chooser has started, which does not mean the user
                        // completed a share.
                        DevDebugManager.logAction("BARCODE_BULK_SHARE", "Shared ${items.size} barcode entries")
                    } catch (e: Exception) {
                        Toast.makeText(host.activity, "Bulk share failed: ${e.message}", Toast.LENGTH_SHORT).show()
                        AppLogger.error(TAG, "barcode bulk share: ${e.message}")
                    }
                }
            } catch (e: Exception) { AppLogger.error(TAG, "barcodeBulkShareBtn setup: ${e.message}") }

            // Display barcode scan display delay
            try {
                // Display only; the tab shows the stored delay but offers no way to change it.
                val delayMs = host.settingsPreferences.getBarcodeScanDisplayDelayMs()
                act.findViewById<TextView>(R.id.barcodeDelayDisplay)?.text = "Scan display delay: ${delayMs}ms"
            } catch (e: Exception) { AppLogger.error(TAG, "barcodeDelayDisplay: ${e.message}") }

            // Refreshes at the end so the card and list match current state after the listeners
            // are rebound.
            refreshBarcodeResultCard()
            refreshBarcodeHistory()
        } catch (e: Exception) {
            AppLogger.error(TAG, "setupBarcodeTab: ${e.message}")
            // Failures outside the inner try blocks show the host crash screen; the other methods
            // only log.
            host.showCrashScreen(e, "Barcode Tab Setup")
        }
    }

    /**
     * Every call rebinds the result views from lastBarcodeInfo and replaces their click listeners
     * with closures over the current info.
     */
    fun refreshBarcodeResultCard() {
        try {
            val act = host.activity
            val emptyView = act.findViewById<TextView>(R.id.barcodeResultEmpty)
            val contentView = act.findViewById<View>(R.id.barcodeResultContent)
            val formatView = act.findViewById<TextView>(R.id.barcodeResultFormat)
            val typeView = act.findViewById<TextView>(R.id.barcodeResultType)
            val valueView = act.findViewById<TextView>(R.id.barcodeResultValue)
            val extraView = act.findViewById<TextView>(R.id.barcodeResultExtra)
            val openLinkBtn = act.findViewById<Button>(R.id.barcodeResultOpenLinkBtn)
            val addToNoteBtn = act.findViewById<Button>(R.id.barcodeResultAddToNoteBtn)
            val info = lastBarcodeInfo
            // In the empty state only the empty text, the content view and the note button are
            // updated; the open-link button keeps its last visibility inside the hidden content.
            if (info == null) {
                emptyView?.visibility = View.VISIBLE
                contentView?.visibility = View.GONE
                addToNoteBtn?.isEnabled = false
                return
            }
            emptyView?.visibility = View.GONE
            contentView?.visibility = View.VISIBLE
            formatView?.text = "Format: ${info.formatName}"
            typeView?.text = "Type: ${info.valueTypeName}"
            // displayValue is shown when present, with rawValue as the fallback.
            valueView?.text = info.displayValue ?: info.rawValue
            // listOfNotNull drops absent summaries; with only a phone and a geo summary the extra
            // view shows two lines, and with none it is hidden.
            val extras = listOfNotNull(info.contactSummary, info.emailSummary, info.phoneSummary, info.wifiSummary, info.geoSummary)
            if (extras.isNotEmpty()) {
                extraView?.visibility = View.VISIBLE
                extraView?.text = extras.joinToString("\n")
            } else extraView?.visibility = View.GONE
            // Visibility follows hasUrl, but the click reads url, so a null url makes the click do
            // nothing.
            openLinkBtn?.visibility = if (info.hasUrl()) View.VISIBLE else View.GONE
            openLinkBtn?.setOnClickListener {
                info.url?.let { url ->
                    try { host.activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url))) }
                    catch (_: Exception) { Toast.makeText(host.activity, "Cannot open link", Toast.LENGTH_SHORT).show() }
                }
            }
            addToNoteBtn?.isEnabled = true
            // The listener captures info at refresh time, so the note holds the barcode shown when
            // the card was last refreshed.
            addToNoteBtn?.setOnClickListener {
                val text = info.rawValue
                // The raw value is stored with a "Barcode: " prefix, and both timestamp arguments
                // are the current time in the same pattern.
                val note = Note(LocalNotesRepository.generateId(), "Barcode", "Barcode: $text", "",
                    SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(Date()),
                    SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(Date()))
                // The note is queued for sync and confirmed only when addNote returns true; a
                // false result gives no feedback.
                if (localNotesRepository.addNote(note)) {
                    pendingSyncRepository.addPending(note.id)
                    Toast.makeText(host.activity, "Saved as note", Toast.LENGTH_SHORT).show()
                    host.sendLog("Barcode saved as note", "info")
                }
            }
        } catch (e: Exception) { AppLogger.error(TAG, "refreshBarcodeResultCard: ${e.message}") }
    }

    /**
     * Rebuilds the list from scratch: removes all child views and inflates one card per repository
     * entry. If the list view is missing nothing is rebuilt, but the count is still logged.
     */
    fun refreshBarcodeHistory() {
        try {
            val act = host.activity
            val all = barcodeHistoryRepository.getAll()
            val expandList = act.findViewById<ViewGroup>(R.id.barcodeHistoryExpandList)
            expandList?.let { list ->
                list.removeAllViews()
                val inflater = act.layoutInflater
                val fmt = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US)
                for (item in all) {
                    val card = inflater.inflate(R.layout.item_barcode_history, list, false)
                    // These views are required; a missing one throws, the outer catch logs it, and
                    // cards added before that point stay in the list.
                    val ts = card.findViewById<TextView>(R.id.itemBarcodeHistoryTimestamp)!!
                    val fmtTv = card.findViewById<TextView>(R.id.itemBarcodeHistoryFormat)!!
                    val valueTv = card.findViewById<TextView>(R.id.itemBarcodeHistoryValue)!!
                    val delBtn = card.findViewById<ImageButton>(R.id.itemBarcodeHistoryDelete)!!
                    val openLinkBtn = card.findViewById<Button>(R.id.itemBarcodeHistoryOpenLink)!!
                    // The QR and share buttons are optional in the layout, so their listeners use
                    // null-safe calls.
                    val mkQrBtn = card.findViewById<Button>(R.id.itemBarcodeHistoryMakeQr)
                    val shareBtn = card.findViewById<Button>(R.id.itemBarcodeHistoryShare)

                    ts.text = fmt.format(Date(item.timestampMillis))
                    val info = item.info
                    fmtTv.text = "Format: ${info.formatName}  •  Type: ${info.valueTypeName}"
                    // Only the display is truncated: a 150-character value shows its first 120
                    // characters plus an ellipsis, while share and QR still use the full value.
                    valueTv.text = if (info.rawValue.length > 120) info.rawValue.take(120) + "…" else info.rawValue
                    openLinkBtn.visibility = if (info.hasUrl()) View.VISIBLE else View.GONE
                    openLinkBtn.setOnClickListener {
                        info.url?.let { url ->
                            try { act.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url))) }
                            catch (_: Exception) { Toast.makeText(act, "Cannot open link", Toast.LENGTH_SHORT).show() }
                        }
                    }
                    // Share button — launches Android share sheet with the barcode value
                    shareBtn?.setOnClickListener {
                        try {
                            val shareText = "${info.formatName}: ${info.rawValue}"
                            val intent = Intent(Intent.ACTION_SEND).apply {
                                type = "text/plain"
                                putExtra(Intent.EXTRA_TEXT, shareText)
                            }
                            act.startActivity(Intent.createChooser(intent, "Share barcode"))
                        } catch (e: Exception) {
                            Toast.makeText(act, "Share failed: ${e.message}", Toast.LENGTH_SHORT).show()
                        }
                    }
                    // Removes by entry id, then rebuilds the whole list through a recursive call.
                    delBtn.setOnClickListener {
                        barcodeHistoryRepository.remove(item.id)
                        refreshBarcodeHistory()
                    }
                    mkQrBtn?.setOnClickListener {
                        // Trimmed first, so a whitespace-only value is rejected like an empty one.
                        val content = item.info.rawValue.trim()
                        if (content.isEmpty()) {
                            Toast.makeText(act, "No text to encode", Toast.LENGTH_SHORT).show()
                            return@setOnClickListener
                        }
                        try {
                            act.startActivity(
                                Intent(act, QrGeneratorActivity::class.java).apply {
                                    putExtra("ftt_qr_prefill_text", content)
                                },
                            )
                            host.sendLog("Barcode history: open QR generator", "info")
                        } catch (e: Exception) {
                            Toast.makeText(act, "Cannot open QR generator: ${e.message}", Toast.LENGTH_SHORT).show()
                        }
                    }
                    list.addView(card)
                }
                // Theming runs after all cards are added, so the newly inflated cards get styled
                // too.
                ThemeApplicator.applyToViewGroup(act, list)
                // Asks both the list and the tab content to lay out again so the container resizes
                // to the new card count.
                list.requestLayout()
                act.findViewById<View>(R.id.barcodeTabContent)?.requestLayout()
            }
            // Reports the repository count, which matches the cards shown only when the list view
            // exists and every card was built.
            host.sendLog("Barcode history loaded: ${all.size} entries", "info")
        } catch (e: Exception) {
            AppLogger.error(TAG, "refreshBarcodeHistory: ${e.message}")
        }
    }
}
