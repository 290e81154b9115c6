package com.fendalin.captureapp.tabs

import android.view.View
import com.fendalin.captureapp.console.AppLogger
import com.fendalin.captureapp.host.AppHost
import com.fendalin.captureapp.host.TabController

/**
 * Legacy controller for camera features; its camera and media methods are no-ops.
 * Use [UvcCameraTabController] instead.
 */
class CameraTabController(private val appHost: AppHost) : TabController {

    /**
     * This is the controller's only state. bind sets it and onDestroy clears it.
     */
    private var _isBound = false

    override val isBound: Boolean
        get() = _isBound

    /**
     * Binding only records the flag and logs; tabView is never read.
     */
    override fun bind(tabView: View) {
        _isBound = true
        AppLogger.info("CameraTabController", "Bound (legacy controller - use UvcCameraTabController)")
    }

    override fun onTabSelected() { /* no-op */ }
    override fun onTabDeselected() { /* no-op */ }
    override fun onResume() { /* no-op */ }
    override fun onPause() { /* no-op */ }
    /**
     * This is the only lifecycle callback with an effect, so isBound reads false after destroy.
     */
    override fun onDestroy() { _isBound = false }
    override fun onConfigRefreshed() { /* no-op */ }
    override fun onPermissionResult(permission: String, granted: Boolean) { /* no-op */ }

    /** No-op: use UvcCameraTabController. */
    fun setupButtonListeners() { /* no-op */ }

    /** No-op: use UvcCameraTabController. */
    fun startCamera(lifecycleOwner: Any) { /* no-op */ }

    /** No-op: use UvcCameraTabController. */
    fun stopCamera() { /* no-op */ }

    /** No-op: use UvcCameraTabController. */
    fun setupCapturedMediaSection() { /* no-op */ }

    /** No-op: use UvcCameraTabController. */
    fun loadCapturedMediaFromDisk() { /* no-op */ }

}
