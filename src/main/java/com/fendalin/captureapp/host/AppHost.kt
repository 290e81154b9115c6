package com.fendalin.captureapp.host

import android.content.Context
import android.content.Intent
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.LifecycleCoroutineScope
import com.fendalin.captureapp.integration.TabNavigator
import com.fendalin.captureapp.policy.TierLevel
import com.fendalin.captureapp.settings.SettingsPreferences

/**
 * Host interface for tab modules so they can depend on it instead of
 * the concrete [androidx.appcompat.app.AppCompatActivity] subclass.
 */
interface AppHost : TabNavigator {
    // --- Context & settings ---
    val activity: AppCompatActivity
    /**
     * Kept separate from activity for callers that need a Context rather than the activity.
     */
    val appContext: Context
    val settingsPreferences: SettingsPreferences
    val apiBaseUrl: String

    // --- Camera config ---
    val cameraOverlayEnabled: Boolean
    val cameraSourceIsPhone: Boolean

    /**
     * Features are named by plain strings, so a misspelt name is not caught at compile time.
     */
    fun isFeatureEnabled(feature: String): Boolean

    fun callerTier(): TierLevel

    /**
     * Tab ids are the same plain strings used by launchStandaloneToolTab and trackEvent.
     */
    fun isTabActive(tabId: String): Boolean

    // Camera: recording state
    fun isCameraCapturing(): Boolean

    // --- Window & UI ---
    fun showTab(tabContent: View)

    fun showMainMenu()

    /**
     * applyExtras may be left null when no extras are needed.
     */
    fun launchStandaloneToolTab(
        tabId: String,
        applyExtras: ((android.content.Intent) -> Unit)? = null,
    )

    /**
     * context is a String label for the failure, not an android Context.
     */
    fun showCrashScreen(
        e: Exception,
        context: String,
    )

    fun refreshAdminTabContent()

    fun refreshTabGridFromLockedState()

    fun updateSearchHint()

    fun setAllExtraQuickTriggersLocked(locked: Boolean)

    fun refreshQuickTriggerOverlay()

    fun applyMainChromeSubtitleAndTabStripVisibility()

    fun applyCameraSourceUi()

    // --- Permissions & intent ---
    fun hasPermission(permission: String): Boolean

    /**
     * rationale defaults to empty, so callers may omit it.
     */
    fun requestPermission(
        permission: String,
        rationale: String = "",
    )

    /**
     * label defaults to empty.
     */
    fun openExternalUri(
        uri: String,
        label: String = "",
    )

    fun launchActivity(intent: android.content.Intent)

    // Lifecycle-aware coroutine scope of the host. A property only: a getHostLifecycleScope()
    // function beside it would clash with the property's JVM getter.
    val hostLifecycleScope: LifecycleCoroutineScope

    // --- LogViewer ---
    fun sendLog(
        message: String,
        level: String = "info",
    )

    /**
     * label defaults to empty, so only tab and action ids are required.
     */
    fun trackEvent(
        tabId: String,
        actionId: String,
        label: String = "",
    )

    // --- Camera tab lifecycle ---
    fun onCameraTabResume()

    /**
     * The plain, UVC and phone camera variants each have their own selected, deselected, resume,
     * pause and destroy hooks.
     */
    fun onCameraTabPause()

    fun onCameraTabDestroy()

    fun onUvcCameraTabResume()

    fun onUvcCameraTabPause()

    fun onUvcCameraTabDestroy()

    fun onPhoneCameraTabSelected()

    fun onPhoneCameraTabDeselected()

    fun onPhoneCameraTabPause()

    fun onPhoneCameraTabResume()

    fun onPhoneCameraTabDestroy()

    fun onCameraTabSelected()

    fun onCameraTabDeselected()

    fun onUvcCameraTabSelected()

    fun onUvcCameraTabDeselected()

    // --- Captured media ---
    fun refreshCapturedMedia()

    // --- Camera tab (recording, snapshot, settings) ---
    fun refreshCamera()

    fun takeCameraScreenshot()

    fun stopCameraCapture()

    fun startCameraCapture()

    fun showCameraSettings()

    fun switchCameraFacing()

    fun toggleCameraTorch(): Boolean

    // --- Screen capture (media projection) ---
    fun launchScreenCapture()
}
