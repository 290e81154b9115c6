package com.fendalin.captureapp.tabs

import android.content.Context
import android.content.Intent
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.lifecycle.lifecycleScope
import com.fendalin.captureapp.config.FttConfigApiClient
import com.fendalin.captureapp.host.AppHost
import com.fendalin.captureapp.policy.TierLevel
import com.fendalin.captureapp.settings.SettingsPreferences

/** AppHost over a plain activity for controller tests; records logs, launched intents and crash reports. */
class FakeAppHost(override val activity: AppCompatActivity) : AppHost {
    val logs = mutableListOf<Pair<String, String>>()
    val launched = mutableListOf<Intent>()
    val crashes = mutableListOf<Exception>()

    override val appContext: Context get() = activity.applicationContext
    override val settingsPreferences: SettingsPreferences by lazy { SettingsPreferences(activity) }
    override val apiBaseUrl: String = "http://127.0.0.1:1/api"
    override val cameraOverlayEnabled: Boolean = false
    override val cameraSourceIsPhone: Boolean = true
    override fun isFeatureEnabled(feature: String) = true
    override fun callerTier() = TierLevel.USER
    override fun isTabActive(tabId: String) = false
    override fun isCameraCapturing() = false
    override fun showTab(tabContent: View) {}
    override fun showMainMenu() {}
    override fun launchStandaloneToolTab(tabId: String, applyExtras: ((Intent) -> Unit)?) {}
    override fun showCrashScreen(e: Exception, context: String) { crashes.add(e) }
    override fun refreshAdminTabContent() {}
    override fun refreshTabGridFromLockedState() {}
    override fun updateSearchHint() {}
    override fun setAllExtraQuickTriggersLocked(locked: Boolean) {}
    override fun refreshQuickTriggerOverlay() {}
    override fun applyMainChromeSubtitleAndTabStripVisibility() {}
    override fun applyCameraSourceUi() {}
    override fun hasPermission(permission: String) = true
    override fun requestPermission(permission: String, rationale: String) {}
    override fun openExternalUri(uri: String, label: String) {}
    override fun launchActivity(intent: Intent) { launched.add(intent) }
    override val hostLifecycleScope: LifecycleCoroutineScope get() = activity.lifecycleScope
    override fun sendLog(message: String, level: String) { logs.add(level to message) }
    override fun trackEvent(tabId: String, actionId: String, label: String) {}
    override fun onCameraTabResume() {}
    override fun onCameraTabPause() {}
    override fun onCameraTabDestroy() {}
    override fun onUvcCameraTabResume() {}
    override fun onUvcCameraTabPause() {}
    override fun onUvcCameraTabDestroy() {}
    override fun onPhoneCameraTabSelected() {}
    override fun onPhoneCameraTabDeselected() {}
    override fun onPhoneCameraTabPause() {}
    override fun onPhoneCameraTabResume() {}
    override fun onPhoneCameraTabDestroy() {}
    override fun onCameraTabSelected() {}
    override fun onCameraTabDeselected() {}
    override fun onUvcCameraTabSelected() {}
    override fun onUvcCameraTabDeselected() {}
    override fun refreshCapturedMedia() {}
    override fun refreshCamera() {}
    override fun takeCameraScreenshot() {}
    override fun stopCameraCapture() {}
    override fun startCameraCapture() {}
    override fun showCameraSettings() {}
    override fun switchCameraFacing() {}
    override fun toggleCameraTorch() = false
    override fun launchScreenCapture() {}
    override fun navigateToTabId(tabId: String) {}
    override fun selectDashboardTab(item: FttConfigApiClient.TabConfigItem) {}
}
