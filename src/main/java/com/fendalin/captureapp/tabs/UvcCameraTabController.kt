/*
 * Wires the UVC camera tab: bind attaches the layout, registers the controller as a listener on
 * the shared photo history, initializes the five camera components and points the buttons at the
 * history adapter. After that, onTabSelected, onResume and the history callbacks all reload the
 * list through refreshHistory, which keeps only entries of this tab's source. updateDeviceState
 * compares the attached USB video devices with the state manager, and it runs on bind and on each
 * tab selection. onDestroy undoes bind: it unregisters the listener, cleans up the components and
 * drops the binding, so bind can run again.
 */
package com.fendalin.captureapp.tabs

import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.fendalin.captureapp.R
import com.fendalin.captureapp.camera.CameraPhotoHistoryAdapter
import com.fendalin.captureapp.camera.CameraPhotoHistoryEntry
import com.fendalin.captureapp.camera.CameraPhotoHistoryListener
import com.fendalin.captureapp.camera.CameraPhotoHistoryRepository
import com.fendalin.captureapp.camera.PhotoPreviewDialog
import com.fendalin.captureapp.camera.UvcCameraActivity
import com.fendalin.captureapp.camera.components.UvcCameraCapture
import com.fendalin.captureapp.camera.components.UvcCameraErrorRecovery
import com.fendalin.captureapp.camera.components.UvcCameraPreviewManager
import com.fendalin.captureapp.camera.components.UvcCameraSettings
import com.fendalin.captureapp.camera.components.UvcCameraStateManager
import com.fendalin.captureapp.console.AppLogger
import com.fendalin.captureapp.databinding.TabUvcCameraBinding
import com.fendalin.captureapp.host.AppHost
import com.fendalin.captureapp.host.TabController
import com.fendalin.captureapp.notes.NotesPreferences
import com.fendalin.captureapp.ui.ExpandableSectionHelper

/**
 * UvcCameraTabController - Tab controller for the UVC (USB) Camera tab.
 *
 * - Opens the UVC viewer ([UvcCameraActivity]) and lists its photos from the unified history
 *   (source "uvc") with the same bulk actions as the Phone Camera tab
 * - Keeps the camera/components managers: the state manager follows whether a USB video device
 *   is attached each time the tab is shown
 */
class UvcCameraTabController(
    private val appHost: AppHost
) : TabController, CameraPhotoHistoryListener {

    companion object {
        private const val TAG = "UvcCameraTabController"
        /**
         * The same key filters the history list in refreshHistory and decides in onPhotoAdded
         * whether a new entry concerns this tab.
         */
        private const val SOURCE = UvcCameraActivity.CAMERA_SOURCE
    }

    /**
     * Set only as the last step of a bind that did not throw, so a failed bind leaves it false and
     * a later bind call runs the whole setup again.
     */
    private var _isBound = false
    override val isBound: Boolean
        get() = _isBound

    private var binding: TabUvcCameraBinding? = null
    private var historyRepository: CameraPhotoHistoryRepository? = null
    private var historyAdapter: CameraPhotoHistoryAdapter? = null

    // camera/components managers
    internal val stateManager = UvcCameraStateManager(appHost)
    internal val previewManager = UvcCameraPreviewManager(appHost)
    internal val captureManager = UvcCameraCapture(appHost)
    internal val settingsManager = UvcCameraSettings(appHost)
    internal val errorRecovery = UvcCameraErrorRecovery(appHost)
    /**
     * A getter, so each access builds a new list over the same five instances; initialize and
     * cleanup both run in this order.
     */
    private val components get() = listOf(stateManager, previewManager, captureManager, settingsManager, errorRecovery)

    override fun bind(tabView: View) {
        try {
            // Stops a second bind from registering the listener again and from replacing the
            // adapter.
            if (_isBound) return
            // Accepts either the content view itself or a parent that contains it; if neither
            // holds it, tabView is passed on and a failing binding lands in the outer catch.
            val root = if (tabView.id == R.id.uvcCameraTabContent) tabView else tabView.findViewById<View>(R.id.uvcCameraTabContent) ?: tabView
            val b = TabUvcCameraBinding.bind(root)
            binding = b

            val repo = CameraPhotoHistoryRepository.getInstance(appHost.activity)
            historyRepository = repo
            // The listener is registered before the adapter exists, and a callback arriving in
            // between only reaches refreshHistory, whose adapter call is null-safe.
            repo.addListener(this)

            // Each component gets its own try, so one failing initialize is handed to
            // errorRecovery and the others, and the rest of bind, still run.
            components.forEach { component ->
                try {
                    component.initialize()
                } catch (e: Exception) {
                    errorRecovery.handleCameraError("initialize ${component.javaClass.simpleName}", e)
                }
            }

            b.openUvcCameraViewerBtn.setOnClickListener { launchViewer() }
            // These handlers read historyAdapter when clicked, so they pick up the adapter that
            // setupHistoryRecyclerView creates a few lines below.
            b.uvcCameraSelectAllBtn.setOnClickListener { historyAdapter?.selectAll() }
            b.uvcCameraBulkDeleteBtn.setOnClickListener { historyAdapter?.bulkDeletePhotos() }
            b.uvcCameraBulkCancelBtn.setOnClickListener { historyAdapter?.exitSelectionMode() }
            b.uvcCameraBulkShareBtn.setOnClickListener { historyAdapter?.bulkSharePhotos() }
            b.uvcCameraBulkZipBtn.setOnClickListener { historyAdapter?.bulkZipPhotos() }
            b.uvcCameraBulkWebhookBtn.setOnClickListener { historyAdapter?.bulkSendWebhook() }
            b.uvcCameraBulkAgentComsBtn.setOnClickListener {
                // Agent Coms goes through the same webhook send as the webhook button.
                try { historyAdapter?.bulkSendWebhook() } catch (e: Exception) { AppLogger.error(TAG, "Agent Coms send: ${e.message}") }
            }

            // The adapter must exist before refreshHistory pushes photos into it, and the device
            // check comes last.
            setupHistoryRecyclerView(b)
            setupExpandableSection(b)
            refreshHistory()
            updateDeviceState()

            _isBound = true
            AppLogger.info(TAG, "Bound successfully")
        } catch (e: Exception) {
            AppLogger.error(TAG, "bind: ${e.message}")
        }
    }

    /**
     * Selection also re-checks devices because a USB camera may have been plugged or unplugged
     * while the tab was hidden; onResume only reloads the list.
     */
    override fun onTabSelected() {
        try {
            refreshHistory()
            updateDeviceState()
        } catch (e: Exception) {
            AppLogger.error(TAG, "onTabSelected: ${e.message}")
        }
    }

    override fun onResume() {
        try {
            refreshHistory()
        } catch (e: Exception) {
            AppLogger.error(TAG, "onResume: ${e.message}")
        }
    }

    override fun onDestroy() {
        try {
            // The repository comes from getInstance and outlives this controller, so leaving the
            // listener registered would keep calling into a destroyed tab.
            historyRepository?.removeListener(this)
            // Each cleanup has its own try, so one failure does not skip the remaining components.
            components.forEach { component ->
                try { component.cleanup() } catch (e: Exception) { AppLogger.error(TAG, "cleanup: ${e.message}") }
            }
            // historyRepository and historyAdapter are left set; only the binding and the bound
            // flag are reset.
            binding = null
            _isBound = false
        } catch (e: Exception) {
            AppLogger.error(TAG, "onDestroy: ${e.message}")
        }
    }

    // CameraPhotoHistoryListener

    override fun onPhotoAdded(entry: CameraPhotoHistoryEntry) {
        try {
            // A null repository makes the comparison false, so nothing reloads before bind.
            if (historyRepository?.isSourceMatch(entry.photo.cameraSource, SOURCE) == true) refreshHistory()
        } catch (e: Exception) {
            AppLogger.error(TAG, "onPhotoAdded: ${e.message}")
        }
    }

    /**
     * Removal and clearing carry no source, so the list reloads on every such event from any tab.
     */
    override fun onPhotoRemoved(id: String) = refreshHistory()

    override fun onHistoryCleared() = refreshHistory()

    /**
     * Follows the attached USB video devices in the state manager: an attached device connects
     * it, none disconnects it.
     */
    internal fun updateDeviceState() {
        try {
            val names = UvcCameraActivity.usbVideoDeviceNames(appHost.activity)
            // Any state other than DISCONNECTED counts as connected. One device attached while
            // DISCONNECTED connects with its first name; none attached while connected disconnects
            // and stops the preview; every other case changes nothing.
            val connected = stateManager.getState() != UvcCameraStateManager.CameraState.DISCONNECTED
            if (names.isNotEmpty() && !connected) {
                stateManager.onCameraDeviceConnected(names.first())
            } else if (names.isEmpty() && connected) {
                stateManager.onCameraDeviceDisconnected()
                previewManager.stopPreview()
            }
        } catch (e: Exception) {
            errorRecovery.handleCameraError("updateDeviceState", e)
        }
    }

    private fun setupHistoryRecyclerView(b: TabUvcCameraBinding) {
        b.uvcCameraHistoryRecyclerView.layoutManager = LinearLayoutManager(appHost.activity, LinearLayoutManager.VERTICAL, false)
        // With nested scrolling off, the list scrolls along with the surrounding scroll container
        // instead of on its own.
        b.uvcCameraHistoryRecyclerView.isNestedScrollingEnabled = false
        historyAdapter = CameraPhotoHistoryAdapter(
            context = appHost.activity,
            onPhotoClick = { entry ->
                try {
                    // Entries without a file path are ignored on click.
                    if (entry.photo.photoPath.isNotEmpty()) PhotoPreviewDialog(appHost.activity, entry.photo.photoPath).show()
                } catch (e: Exception) {
                    AppLogger.error(TAG, "Failed to open preview: ${e.message}")
                }
            },
            onSelectionChange = { count ->
                try {
                    b.uvcCameraHistoryBulkBar.visibility = if (count > 0) View.VISIBLE else View.GONE
                    // NotesPreferences is read on each selection change, so the Agent Coms row
                    // needs a selection, the setting switched on and a non-blank URL at that
                    // moment.
                    val canShow = count > 0 && NotesPreferences(appHost.activity).let { it.agentComsEnabled && it.agentComsUrl.isNotBlank() }
                    b.uvcCameraAgentComsRow.visibility = if (canShow) View.VISIBLE else View.GONE
                } catch (e: Exception) {
                    AppLogger.error(TAG, "onSelectionChange: ${e.message}")
                }
            }
        )
        b.uvcCameraHistoryRecyclerView.adapter = historyAdapter
        // Both bars start hidden and show up only through onSelectionChange once a count above
        // zero arrives.
        b.uvcCameraHistoryBulkBar.visibility = View.GONE
        b.uvcCameraAgentComsRow.visibility = View.GONE
    }

    private fun setupExpandableSection(b: TabUvcCameraBinding) {
        try {
            // The helper wires the +/- buttons it finds by these tags.
            b.uvcCameraHeightInc.tag = "inc"
            b.uvcCameraHeightDec.tag = "dec"
            ExpandableSectionHelper.bind(
                context = appHost.activity,
                sectionId = "uvc_camera_history",
                scrollContainer = b.uvcCameraScrollContainer,
                modeToggle = b.uvcCameraModeToggle,
                heightControls = b.uvcCameraHeightControls,
                heightLabel = b.uvcCameraHeightLabel
            )
        } catch (e: Exception) {
            AppLogger.error(TAG, "setupExpandableSection: ${e.message}")
        }
    }

    private fun refreshHistory() {
        try {
            // Before bind has set the repository, this returns without doing anything.
            val repo = historyRepository ?: return
            val photos = repo.getAllBySource(SOURCE)
            historyAdapter?.updatePhotos(photos)
            AppLogger.info(TAG, "Loaded ${photos.size} UVC camera photos from history")
        } catch (e: Exception) {
            AppLogger.error(TAG, "refreshHistory: ${e.message}")
        }
    }

    private fun launchViewer() {
        try {
            // The event is tracked only after startActivity returned; a failure is logged and also
            // passed to errorRecovery.
            appHost.activity.startActivity(Intent(appHost.activity, UvcCameraActivity::class.java))
            appHost.trackEvent("uvcCameraTab", "open_viewer")
        } catch (e: Exception) {
            AppLogger.error(TAG, "launchViewer: ${e.message}")
            errorRecovery.handleCameraError("launchViewer", e)
        }
    }
}
