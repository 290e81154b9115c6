/*
 * Runs the phone camera tab: it binds the tab's views, sends the bulk-action buttons to a photo
 * history adapter, and opens a separate activity to take photos. The list shows only entries whose
 * source is "phone", pulled from the shared CameraPhotoHistoryRepository. It reloads on tab
 * selection, on resume, and whenever the repository notifies this controller as a listener. bind
 * must run first, because historyRepository is lateinit and every reload and onDestroy reads it.
 * Each entry point catches its own exceptions and logs them, so a failure never reaches the host.
 */
package com.fendalin.captureapp.tabs

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fendalin.captureapp.R
import com.fendalin.captureapp.camera.CameraPhotoHistoryAdapter
import com.fendalin.captureapp.camera.CameraPhotoHistoryEntry
import com.fendalin.captureapp.camera.CameraPhotoHistoryListener
import com.fendalin.captureapp.camera.CameraPhotoHistoryRepository
import com.fendalin.captureapp.camera.PhoneCameraActivity
import com.fendalin.captureapp.camera.PhotoPreviewDialog
import com.fendalin.captureapp.console.AppLogger
import com.fendalin.captureapp.host.AppHost
import com.fendalin.captureapp.host.TabController
import com.fendalin.captureapp.notes.NotesPreferences
import com.fendalin.captureapp.ui.ExpandableSectionHelper

/**
 * PhoneCameraTabController - Tab controller for the Phone Camera tab.
 * 
 * - Implements TabController interface for lifecycle coordination
 * - Uses CameraPhotoHistoryRepository for unified photo tracking
 * - Implements CameraPhotoHistoryListener for real-time updates
 */
class PhoneCameraTabController(
    private val appHost: AppHost
) : TabController, CameraPhotoHistoryListener {
    
    /**
     * Every log line uses this tag except the preview failure in setupHistoryRecyclerView, which
     * passes a literal tag.
     */
    companion object {
        private const val TAG = "PhoneCameraTabController"
    }
    
    // ========================================================================
    // STATE
    // ========================================================================
    
    private var _isBound: Boolean = false
    /**
     * Kept so setupExpandableSection can look up views after bind stores it; onDestroy sets it
     * back to null.
     */
    private var tabView: View? = null
    
    /**
     * Reads true only after a bind call has run to its end without throwing.
     */
    override val isBound: Boolean
        get() = _isBound
    
    // Unified photo history
    private lateinit var historyRepository: CameraPhotoHistoryRepository
    /**
     * Stays null if the layout has no view with this id, and then no adapter is ever created.
     */
    private var historyRecyclerView: RecyclerView? = null
    private var historyAdapter: CameraPhotoHistoryAdapter? = null
    /**
     * Shown and hidden by onSelectionChange as the selected count moves between zero and above
     * zero.
     */
    private var bulkBar: ViewGroup? = null
    
    // UI references
    private var openCameraBtn: Button? = null
    private var bulkDeleteBtn: Button? = null
    private var bulkCancelBtn: Button? = null
    private var bulkShareBtn: Button? = null
    private var bulkZipBtn: Button? = null
    private var bulkWebhookBtn: Button? = null
    private var selectAllBtn: Button? = null
    private var agentComsRow: LinearLayout? = null
    private var bulkAgentComsBtn: Button? = null
    
    // ========================================================================
    // TABCONTROLLER INTERFACE IMPLEMENTATION
    // ========================================================================
    
    /**
     * Called once when tab view is inflated.
     * Initialize views and set up listeners.
     */
    override fun bind(tabView: View) {
        try {
            // Once a bind has finished, later calls return here and do nothing.
            if (_isBound) return
            
            // This must be stored before setupExpandableSection runs, because that method finds
            // its views through this field.
            this.tabView = tabView
            
            // Initialize history repository
            historyRepository = CameraPhotoHistoryRepository.getInstance(appHost.activity)
            // Subscribes this controller to onPhotoAdded, onPhotoRemoved and onHistoryCleared;
            // onDestroy removes it.
            historyRepository.addListener(this)
            
            // Find views
            openCameraBtn = tabView.findViewById(R.id.openPhoneCameraBtn)
            historyRecyclerView = tabView.findViewById(R.id.cameraHistoryRecyclerView)
            bulkBar = tabView.findViewById(R.id.cameraHistoryBulkBar)
            selectAllBtn = tabView.findViewById(R.id.cameraSelectAllBtn)
            bulkDeleteBtn = tabView.findViewById(R.id.cameraBulkDeleteBtn)
            bulkCancelBtn = tabView.findViewById(R.id.cameraBulkCancelBtn)
            bulkShareBtn = tabView.findViewById(R.id.cameraBulkShareBtn)
            bulkZipBtn = tabView.findViewById(R.id.cameraBulkZipBtn)
            bulkWebhookBtn = tabView.findViewById(R.id.cameraBulkWebhookBtn)
            agentComsRow = tabView.findViewById(R.id.cameraAgentComsRow)
            bulkAgentComsBtn = tabView.findViewById(R.id.cameraBulkAgentComsBtn)
            // The bar starts hidden because no photos are selected yet.
            bulkBar?.visibility = View.GONE
            
            // Set up click listeners
            openCameraBtn?.setOnClickListener {
                launchPhoneCameraActivity()
            }
            
            // This handler and the bulk handlers below only forward to the adapter; when
            // historyAdapter is null, the ?. call turns the tap into a no-op.
            selectAllBtn?.setOnClickListener {
                historyAdapter?.selectAll()
            }
            
            bulkDeleteBtn?.setOnClickListener {
                historyAdapter?.bulkDeletePhotos()
            }
            
            bulkCancelBtn?.setOnClickListener {
                historyAdapter?.exitSelectionMode()
            }
            
            bulkShareBtn?.setOnClickListener {
                historyAdapter?.bulkSharePhotos()
            }
            
            bulkZipBtn?.setOnClickListener {
                historyAdapter?.bulkZipPhotos()
            }
            
            bulkWebhookBtn?.setOnClickListener {
                historyAdapter?.bulkSendWebhook()
            }
            
            // This calls the same bulkSendWebhook as the webhook button, with its own try/catch so
            // a failure here is logged under its own message.
            bulkAgentComsBtn?.setOnClickListener {
                try { historyAdapter?.bulkSendWebhook() } catch (e: Exception) { AppLogger.error(TAG, "Agent Coms send: ${e.message}") }
            }
            
            // Set up History RecyclerView
            setupHistoryRecyclerView()
            
            // Set up expandable section with persisted height
            setupExpandableSection()
            
            // Initial load from unified history
            refreshHistory()
            
            // Set last, so an exception in any earlier step leaves the controller unbound and a
            // later bind call will run again.
            _isBound = true
            AppLogger.info(TAG, "Bound successfully")
            
        } catch (e: Exception) {
            AppLogger.error(TAG, "bind: ${e.message}")
        }
    }
    
    /**
     * Called when this tab becomes active.
     */
    override fun onTabSelected() {
        try {
            // Refresh history when tab selected
            refreshHistory()
        } catch (e: Exception) {
            AppLogger.error(TAG, "onTabSelected: ${e.message}")
        }
    }
    
    /**
     * Called when navigating away from this tab.
     */
    override fun onTabDeselected() {
        // Nothing to clean up
    }
    
    /**
     * Called when activity resumes.
     */
    override fun onResume() {
        try {
            // Refresh history on resume
            refreshHistory()
        } catch (e: Exception) {
            AppLogger.error(TAG, "onResume: ${e.message}")
        }
    }
    
    /**
     * Called when activity pauses.
     */
    override fun onPause() {
        // Nothing to clean up
    }
    
    /**
     * Called when the controller is being destroyed.
     */
    override fun onDestroy() {
        try {
            // If bind never initialized historyRepository, this line throws
            // UninitializedPropertyAccessException. The catch logs it, and tabView and _isBound
            // are left as they were.
            historyRepository.removeListener(this)
            tabView = null
            _isBound = false
        } catch (e: Exception) {
            AppLogger.error(TAG, "onDestroy: ${e.message}")
        }
    }
    
    /**
     * Called when configuration has been refreshed.
     */
    override fun onConfigRefreshed() {
        // Agent Coms visibility is handled dynamically by the adapter selection callback
    }
    
    /**
     * Permission results are ignored by this tab.
     */
    override fun onPermissionResult(permission: String, granted: Boolean) {
    }
    
    // ========================================================================
    // CameraPhotoHistoryListener IMPLEMENTATION
    // ========================================================================
    
    override fun onPhotoAdded(entry: CameraPhotoHistoryEntry) {
        try {
            // Only refresh if the photo is from phone camera source
            if (historyRepository.isSourceMatch(entry.photo.cameraSource, "phone")) {
                refreshHistory()
            }
        } catch (e: Exception) {
            AppLogger.error(TAG, "onPhotoAdded: ${e.message}")
        }
    }
    
    /**
     * The event carries only an id, so removal reloads the list whatever the source.
     */
    override fun onPhotoRemoved(id: String) {
        try {
            refreshHistory()
        } catch (e: Exception) {
            AppLogger.error(TAG, "onPhotoRemoved: ${e.message}")
        }
    }
    
    override fun onHistoryCleared() {
        try {
            refreshHistory()
        } catch (e: Exception) {
            AppLogger.error(TAG, "onHistoryCleared: ${e.message}")
        }
    }
    
    // ========================================================================
    // PRIVATE HELPERS
    // ========================================================================
    
    private fun setupHistoryRecyclerView() {
        // With no RecyclerView in the layout, the method returns before creating the adapter, and
        // historyAdapter stays null.
        val recyclerView = historyRecyclerView ?: return
        
        recyclerView.layoutManager = LinearLayoutManager(
            appHost.activity,
            LinearLayoutManager.VERTICAL,
            false
        )
        // With nested scrolling off, the list does not take part in nested scrolling with an
        // enclosing scrolling parent.
        recyclerView.isNestedScrollingEnabled = false
        
        historyAdapter = CameraPhotoHistoryAdapter(
            context = appHost.activity,
            onPhotoClick = { entry ->
                // Open photo preview
                try {
                    // Entries with an empty photoPath open no preview; a tap on them does nothing.
                    if (entry.photo.photoPath.isNotEmpty()) {
                        val dialog = PhotoPreviewDialog(appHost.activity, entry.photo.photoPath)
                        dialog.show()
                    }
                } catch (e: Exception) {
                    AppLogger.error("PhoneCameraTab", "Failed to open preview: ${e.message}")
                }
            },
            onSelectionChange = { count ->
                val visibility = if (count > 0) android.view.View.VISIBLE else android.view.View.GONE
                try {
                    bulkBar?.visibility = visibility
                    // Only show Agent Coms row if at least one photo is selected AND URL is configured
                    if (count > 0) {
                        // Preferences are read again on every selection change, so a changed Agent
                        // Coms setting takes effect at the next selection without
                        // onConfigRefreshed doing anything.
                        val np = NotesPreferences(appHost.activity)
                        // For example, enabled true with a URL of only spaces makes isNotBlank
                        // false, so the row stays hidden.
                        val canShow = np.agentComsEnabled && np.agentComsUrl.isNotBlank()
                        agentComsRow?.visibility = if (canShow) android.view.View.VISIBLE else android.view.View.GONE
                    } else {
                        agentComsRow?.visibility = android.view.View.GONE
                    }
                } catch (e: Exception) {
                    AppLogger.error(TAG, "onSelectionChange: ${e.message}")
                }
            }
        )
        
        recyclerView.adapter = historyAdapter
    }
    
    // Expandable section with persisted height state
    private fun setupExpandableSection() {
        try {
            // Each lookup may give null; only the scroll container is required, and the other
            // three are passed through as they are.
            val scrollContainer = tabView?.findViewById<NestedScrollView>(R.id.cameraScrollContainer)
            val modeToggle = tabView?.findViewById<Button>(R.id.cameraModeToggle)
            val heightControls = tabView?.findViewById<ViewGroup>(R.id.cameraHeightControls)
            val heightLabel = tabView?.findViewById<TextView>(R.id.cameraHeightLabel)
            
            if (scrollContainer != null) {
                // The sectionId string is the key the helper is given for this section's persisted
                // height state.
                ExpandableSectionHelper.bind(
                    context = appHost.activity,
                    sectionId = "phone_camera_history",
                    scrollContainer = scrollContainer,
                    modeToggle = modeToggle,
                    heightControls = heightControls,
                    heightLabel = heightLabel
                )
            }
        } catch (e: Exception) {
            AppLogger.error(TAG, "setupExpandableSection: ${e.message}")
        }
    }
    
    private fun refreshHistory() {
        try {
            // The "phone" string here must match the one checked in onPhotoAdded, or added photos
            // would not refresh a list that includes them.
            val phonePhotos = historyRepository.getAllBySource("phone")
            
            // If the adapter was never created, the photos are still loaded and counted in the log
            // but not shown.
            historyAdapter?.updatePhotos(phonePhotos)
            AppLogger.info(TAG, "Loaded ${phonePhotos.size} phone camera photos from history")
        } catch (e: Exception) {
            AppLogger.error(TAG, "refreshHistory: ${e.message}")
        }
    }
    
    private fun launchPhoneCameraActivity() {
        try {
            // This is a plain startActivity, not a request for a result, so new photos reach this
            // tab only through the repository listener and the onResume reload.
            val intent = Intent(appHost.activity, PhoneCameraActivity::class.java)
            appHost.activity.startActivity(intent)
        } catch (e: Exception) {
            AppLogger.error(TAG, "launchPhoneCameraActivity: ${e.message}")
        }
    }
    
    // ========================================================================
    // PUBLIC API
    // ========================================================================
    
    /**
     * Set up button click listeners.
     */
    fun setupButtonListeners() {
        // Handled in bind()
    }
    
    /**
     * No-op; the camera preview lives in PhoneCameraActivity.
     */
    fun startCamera(lifecycleOwner: Any) {
    }
    
    /**
     * No-op; the camera preview lives in PhoneCameraActivity.
     */
    fun stopCamera() {
    }
    
    /**
     * Set up the captured media section with unified photo history.
     */
    fun setupCapturedMediaSection() {
        // This only reloads the list, the same as refreshHistory; the views were already set up in
        // bind.
        refreshHistory()
    }
    
    /**
     * Refresh the captured media display from history.
     */
    fun loadCapturedMediaFromDisk() {
        // Despite the name, this reads from the history repository through refreshHistory rather
        // than scanning files itself.
        refreshHistory()
    }
}
