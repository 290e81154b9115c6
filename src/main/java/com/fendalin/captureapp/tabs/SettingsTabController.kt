/*
 * Drives the Settings tab: bind creates the preference stores, then wires each switch, spinner,
 * seek bar, text field and button on the tab to show its stored value on load and write it back on
 * change. Many changes also call the host to apply the setting at once. Views are looked up
 * through the host activity, not the tab view; only the collapsible section headers are searched
 * inside tabView. onTabSelected and onConfigRefreshed do nothing until one bind has finished, and
 * then refill the startup tab spinner and reapply several visibility settings. Most handlers catch
 * and log their own exceptions, while a failure in bind or setupSettingsTab opens the host's crash
 * screen.
 */
package com.fendalin.captureapp.tabs

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.Spinner
import android.widget.Switch
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SwitchCompat

import com.fendalin.captureapp.MainActivity
import com.fendalin.captureapp.R
import com.fendalin.captureapp.auth.RegisterActivity
import com.fendalin.captureapp.camera.CameraPreferences
import com.fendalin.captureapp.console.AppLogger
import com.fendalin.captureapp.debug.DevDebugManager
import com.fendalin.captureapp.debug.DevDebugSettings
import com.fendalin.captureapp.host.AppHost
import com.fendalin.captureapp.host.TabController
import com.fendalin.captureapp.location.LocationSharePreferences
import com.fendalin.captureapp.overlay.DraggableOverlayService
import com.fendalin.captureapp.quickactions.QuickActionRegistry
import com.fendalin.captureapp.report.ReportActivity
import com.fendalin.captureapp.settings.BigTapModeHelper
import com.fendalin.captureapp.settings.DeviceIdProvider
import com.fendalin.captureapp.settings.FeatureLockPreferences
import com.fendalin.captureapp.settings.LogSubmissionPreferences
import com.fendalin.captureapp.settings.SettingsExporter
import com.fendalin.captureapp.settings.SettingsPreferences
import com.fendalin.captureapp.settings.TabSortPreferences
import com.fendalin.captureapp.settings.WebserverPreferences
import com.fendalin.captureapp.theme.ThemeManagerPreferences
import com.fendalin.captureapp.ui.tasksadmin.TasksAdminActivity
import com.fendalin.captureapp.webserver.FttWebServer

import kotlin.jvm.internal.Ref

import kotlinx.coroutines.launch

import org.json.JSONArray
import org.json.JSONObject

/**
 * TabController for the Settings tab.
 */
class SettingsTabController(internal val appHost: AppHost) : TabController {

    /**
     * Preference file and key that this class reads directly instead of going through a preference
     * store, plus the log tag and two default URLs.
     */
    companion object {
        private const val KEY_CONFIRM_BEFORE_EXIT = "confirm_before_exit"

        private const val PREFS_APP_UI = "app_ui"
        /**
         * Used as the tag for both Logcat and AppLogger entries, so messages from this controller
         * can be filtered together.
         */
        private const val TAG = "SettingsTabController"

        /** Default API base and builds page URLs. */
        private const val APK_BASE_URL_DEFAULT = "https://builds.example/tools/ftt/api"
        private const val APK_BUILDS_PAGE_URL_DEFAULT = "https://builds.example/tools/ftt/builds.php"
    }

    /**
     * Reads the host's activity on every call instead of caching it. findViewById on the activity
     * searches the whole window, so lookups through it can find views outside the Settings tab,
     * such as the admin container and the tab grid.
     */
    internal fun getCtx(): AppCompatActivity = appHost.activity
    /**
     * A getter, so each access reads the host's current store rather than a copy taken at bind
     * time.
     */
    internal val settingsPreferences: SettingsPreferences get() = appHost.settingsPreferences
    /**
     * The lateinit stores are created in bind before any setup runs. Reading one before bind
     * throws UninitializedPropertyAccessException.
     */
    internal lateinit var themeManagerPreferences: ThemeManagerPreferences

    internal lateinit var featureLockPreferences: FeatureLockPreferences
    internal lateinit var logSubmissionPreferences: LogSubmissionPreferences

    private lateinit var locationSharePreferences: LocationSharePreferences

    internal lateinit var webserverPreferences: WebserverPreferences
    /**
     * Server references that onDestroy stops and sets to null. While a field is null, the
     * safe-call stop in onDestroy is skipped.
     */
    internal var fttWebServer: FttWebServer? = null
    internal var workerInstallerServer: FttWebServer? = null
    internal var currentScreenShareViewerUrl: String? = null
    internal var currentScreenShareCode: String? = null

    /**
     * Raised only around the setSelection call in populateStartupTabSpinner and lowered in a
     * finally block, so it cannot stay true if that call throws.
     */
    internal var suppressStartupTabSpinnerCallback = false

    private lateinit var cameraPreferences: CameraPreferences
    private lateinit var devDebugSettings: DevDebugSettings

    /**
     * A getter that re-reads the host scope on each access. The theme test and token validation
     * coroutines below are launched in it.
     */
    internal val scope get() = appHost.hostLifecycleScope

    /**
     * Set true only at the end of a bind that threw nothing. The other tab callbacks check it
     * before touching any view.
     */
    override var isBound: Boolean = false

    override fun bind(tabView: View) {
        try {
            // A second call after a successful bind returns here, so listeners are not attached
            // twice and sections are not moved twice.
            if (isBound) return

            // The stores must exist before setupSettingsTab runs, because it reads several of them
            // while filling in controls.
            featureLockPreferences = FeatureLockPreferences(getCtx())
            themeManagerPreferences = ThemeManagerPreferences(getCtx())

            logSubmissionPreferences = LogSubmissionPreferences(getCtx())
            locationSharePreferences = LocationSharePreferences(getCtx())
            webserverPreferences = WebserverPreferences(getCtx())
            cameraPreferences = CameraPreferences(getCtx())
            devDebugSettings = DevDebugSettings(getCtx())

            // Order matters: controls are filled first, then the tab presentation controls, then
            // the section headers, and only then are admin sections moved out of the tab.
            setupSettingsTab()
            setupTabPresentationSettingsUi()
            setupCollapsibleSections(tabView)
            // Runs after setupCollapsibleSections, which searches only inside tabView. Sections
            // moved to the admin container keep the header click listeners already bound to them.
            moveAdminManagedSectionsToAdminTab()
            (getCtx() as? MainActivity)?.setupTabGridAndButtonHeightSettings(tabView)
            (getCtx() as? MainActivity)?.setupTabButtonBorderAndSpacingSettings(tabView)

            // Reached only if nothing above threw. A failed bind therefore leaves isBound false,
            // and a later bind call starts over from the top.
            isBound = true
        } catch (e: Exception) {
            Log.e(TAG, "bind: ${e.message}", e)
            AppLogger.error(TAG, "bind: ${e.message}")
            // Besides logging, a bind failure opens the host's crash screen with a label naming
            // this step.
            appHost.showCrashScreen(e, "Settings Tab Bind")
        }
    }

    /**
     * Refreshes state that may have changed while another tab was showing. Before a successful
     * bind it returns at once.
     */
    override fun onTabSelected() {
        try {
            if (!isBound) return
            // Rebuilt on every selection because the tab list comes from the host's
            // currentTabConfigList, which this class does not own.
            populateStartupTabSpinner()
            applyDeviceStatusBarVisibility()
            applyKeepScreenOnPreference()
            applyAppUiSectionVisibility()
        } catch (e: Exception) {
            Log.e(TAG, "onTabSelected: ${e.message}", e)
            AppLogger.error(TAG, "onTabSelected: ${e.message}")
        }
    }

    /** Re-populates the startup tab list and reapplies section visibility after a config refresh. */
    override fun onConfigRefreshed() {
        // Unlike onTabSelected, this path does not reapply the keep-screen-on window flag. Its
        // failures go only to Logcat.
        try {
            if (!isBound) return
            // The startup tab list is rebuilt because a config refresh can change the tab entries
            // it is built from.
            populateStartupTabSpinner()
            applyAppUiSectionVisibility()
            applyDeviceStatusBarVisibility()
        } catch (e: Exception) {
            Log.e(TAG, "onConfigRefreshed: ${e.message}", e)
        }
    }

    /**
     * Each server is stopped and its reference dropped. An exception from the first stop is caught
     * by the block below and only logged.
     */
    override fun onDestroy() {
        try {
            fttWebServer?.stop()
            fttWebServer = null
            workerInstallerServer?.stop()
            workerInstallerServer = null
        } catch (e: Exception) {
            Log.e(TAG, "onDestroy: ${e.message}", e)
        }
    }

    /**
     * Every control follows the same pattern: the stored value is put into the control first, and
     * only then is the change listener attached, so loading a value never fires the listener or
     * writes the value back. Controls fetched with ?. may be missing from the layout and are then
     * skipped. Nested try blocks only log a warning when they fail and let the rest of the setup
     * continue; any other exception reaches the outer catch and opens the crash screen.
     */
    internal fun setupSettingsTab() {
        try {
            // This switch, and the confirm-before-exit, location-dialog, action-bar and FAB
            // switches below, are used without a null check. The layout must contain them, or an
            // exception reaches the outer catch and opens the crash screen.
            val bigTapSwitch = getCtx().findViewById<Switch>(R.id.settingsBigTapModeSwitch)
            bigTapSwitch.isChecked = settingsPreferences.getBigTapMode()
            // Big tap mode reapplies both the tab grid sizing and the action bar/FAB visibility,
            // because the listener calls both apply helpers.
            bigTapSwitch.setOnCheckedChangeListener { _, isChecked ->
                settingsPreferences.setBigTapMode(isChecked)
                applyBigTapModeFromSettings()
                applyActionBarAndFabVisibility()
                appHost.sendLog(if (isChecked) "Big tap mode enabled" else "Big tap mode disabled", "info")
            }

            val confirmBeforeExitSwitch = getCtx().findViewById<Switch>(R.id.settingsConfirmBeforeExitSwitch)
            confirmBeforeExitSwitch.isChecked = getConfirmBeforeExit()
            confirmBeforeExitSwitch.setOnCheckedChangeListener { _, isChecked ->
                setConfirmBeforeExit(isChecked)
                appHost.sendLog(if (isChecked) "Confirm before exit enabled" else "Confirm before exit disabled", "info")
            }

            val locationShowShareDialog = getCtx().findViewById<Switch>(R.id.settingsLocationShowShareDialog)
            locationShowShareDialog.isChecked = locationSharePreferences.getShowLocationShareDialog()
            locationShowShareDialog.setOnCheckedChangeListener { _, isChecked ->
                locationSharePreferences.setShowLocationShareDialog(isChecked)
                appHost.sendLog(
                    if (isChecked) "Location: show share/open options dialog enabled"
                    else "Location: show share/open options dialog disabled",
                    "info",
                )
            }

            getCtx().findViewById<Switch>(R.id.settingsBarcodeDuplicateConfirmSwitch)?.apply {
                isChecked = settingsPreferences.getBarcodeDuplicateConfirm()
                setOnCheckedChangeListener { _, isChecked ->
                    settingsPreferences.setBarcodeDuplicateConfirm(isChecked)
                    appHost.sendLog(
                        if (isChecked) "Duplicate barcode confirmation enabled" else "Duplicate barcode confirmation disabled",
                        "info",
                    )
                }
            }

            getCtx().findViewById<Switch>(R.id.settingsCameraSaveMediaSwitch)?.apply {
                isChecked = cameraPreferences.isSaveMediaToPhoneEnabled
                setOnCheckedChangeListener { _, isChecked ->
                    cameraPreferences.setSaveMediaToPhone(isChecked)
                    appHost.sendLog(
                        if (isChecked) "Camera: Save media to device enabled" else "Camera: Save media to device disabled",
                        "info",
                    )
                }
            }

            val showActionButtonsBarSwitch = getCtx().findViewById<Switch>(R.id.settingsShowActionButtonsBar)
            showActionButtonsBarSwitch.isChecked = settingsPreferences.getShowActionButtonsBar()
            showActionButtonsBarSwitch.setOnCheckedChangeListener { _, isChecked ->
                settingsPreferences.setShowActionButtonsBar(isChecked)
                applyActionBarAndFabVisibility()
                appHost.sendLog(if (isChecked) "Action buttons bar shown" else "Action buttons bar hidden", "info")
            }

            val showFabSwitch = getCtx().findViewById<Switch>(R.id.settingsShowFab)
            showFabSwitch.isChecked = settingsPreferences.getShowFab()
            showFabSwitch.setOnCheckedChangeListener { _, isChecked ->
                settingsPreferences.setShowFab(isChecked)
                applyActionBarAndFabVisibility()
                appHost.sendLog(if (isChecked) "FAB shown" else "FAB hidden", "info")
            }

            // The flag is true while the spinner is first filled and its listener attached, and it
            // is set false right after. The listener receives this same ref object and the
            // controller, so the later write to element is visible to it, as is
            // suppressStartupTabSpinnerCallback.
            val isLoadingStartupTabUi = Ref.BooleanRef().apply { element = true }
            populateStartupTabSpinner()
            val startupTabSpinner = getCtx().findViewById<Spinner>(R.id.settingsStartupTabSpinner)
            // Ignores selections made while the spinner is being populated
            startupTabSpinner?.onItemSelectedListener = StartupTabSelectedListener(isLoadingStartupTabUi, this)
            isLoadingStartupTabUi.element = false

            getCtx().findViewById<Switch>(R.id.settingsShowGlobalQuickNoteSwitch)?.apply {
                isChecked = settingsPreferences.getShowGlobalQuickNoteFab()
                setOnCheckedChangeListener { _, on ->
                    settingsPreferences.setShowGlobalQuickNoteFab(on)
                    applyActionBarAndFabVisibility()
                    appHost.sendLog(if (on) "Global quick note FAB on" else "Global quick note FAB off", "info")
                }
            }

            // Locking also sets the locked state of every extra quick trigger and redraws the
            // overlay. appendExtraQuickTrigger copies this lock value into each trigger it adds
            // later.
            getCtx().findViewById<Switch>(R.id.settingsQuickTriggerLockSwitch)?.apply {
                isChecked = settingsPreferences.isQuickNoteFabLocked()
                setOnCheckedChangeListener { _, isChecked ->
                    settingsPreferences.setQuickNoteFabLocked(isChecked)
                    appHost.setAllExtraQuickTriggersLocked(isChecked)
                    appHost.refreshQuickTriggerOverlay()
                    Toast.makeText(
                        getCtx(),
                        if (isChecked) "Quick triggers locked" else "Quick triggers unlocked",
                        Toast.LENGTH_SHORT,
                    ).show()
                }
            }

            getCtx().findViewById<Switch>(R.id.settingsMenuPreviewInTabSwitch)?.apply {
                isChecked = settingsPreferences.isMenuPreviewInTabEnabled()
                setOnCheckedChangeListener { _, on ->
                    settingsPreferences.setMenuPreviewInTabEnabled(on)
                    appHost.applyMainChromeSubtitleAndTabStripVisibility()
                    Toast.makeText(getCtx(), if (on) "Menu preview in-tab enabled" else "Menu preview in-tab disabled", Toast.LENGTH_SHORT).show()
                }
            }

            getCtx().findViewById<Switch>(R.id.settingsSearchContextAwareSwitch)?.apply {
                isChecked = settingsPreferences.isSearchContextAwareEnabled()
                setOnCheckedChangeListener { _, on ->
                    settingsPreferences.setSearchContextAwareEnabled(on)
                    appHost.updateSearchHint()
                    Toast.makeText(
                        getCtx(),
                        if (on) "Context-aware search enabled" else "Context-aware search disabled",
                        Toast.LENGTH_SHORT,
                    ).show()
                }
            }

            getCtx().findViewById<Switch>(R.id.settingsSearchDefaultVisibleSwitch)?.apply {
                isChecked = settingsPreferences.isSearchDefaultVisible()
                setOnCheckedChangeListener { _, on ->
                    settingsPreferences.setSearchDefaultVisible(on)
                    appHost.applyMainChromeSubtitleAndTabStripVisibility()
                    Toast.makeText(
                        getCtx(),
                        if (on) "Search bar will show on menu open" else "Search bar hidden on menu open",
                        Toast.LENGTH_SHORT,
                    ).show()
                }
            }

            getCtx().findViewById<Button>(R.id.settingsAddQuickTriggerButton)?.setOnClickListener {
                // All registered quick actions except the one with id quick_note are offered, in
                // registry order. The tapped index maps back into the same filtered list.
                val candidates = QuickActionRegistry.all().filter { it.id != "quick_note" }
                val labels = candidates.map { it.label }.toTypedArray()
                AlertDialog.Builder(getCtx())
                    .setTitle(R.string.settings_add_quick_trigger)
                    .setItems(labels) { _, which ->
                        val id = candidates.getOrNull(which)?.id ?: return@setItems
                        appendExtraQuickTrigger(id)
                    }
                    .show()
            }

            // A change applies the window flag at once through applyKeepScreenOnPreference and
            // shows or hides the keep-screen-on bar to match.
            getCtx().findViewById<Switch>(R.id.settingsKeepScreenOnSwitch)?.apply {
                isChecked = settingsPreferences.getKeepScreenOn()
                setOnCheckedChangeListener { _, isChecked ->
                    settingsPreferences.setKeepScreenOn(isChecked)
                    applyKeepScreenOnPreference()
                    appHost.sendLog(if (isChecked) "Keep screen on enabled" else "Keep screen on disabled", "info")
                }
            }

            getCtx().findViewById<Switch>(R.id.settingsShowLocationButtonSwitch)?.apply {
                isChecked = settingsPreferences.getShowLocationButton()
                // The preference is always stored, but the follow-up call runs only when the host
                // is a MainActivity.
                setOnCheckedChangeListener { _, isChecked ->
                    settingsPreferences.setShowLocationButton(isChecked)
                    (appHost as? MainActivity)?.ensureLocationServicesOfferedInline()
                    appHost.sendLog(
                        if (isChecked) "Location services prompt button enabled" else "Location services prompt button disabled",
                        "info",
                    )
                }
            }

            getCtx().findViewById<Switch>(R.id.settingsShowAgentComsStatusBarSwitch)?.apply {
                isChecked = settingsPreferences.getShowAgentComsStatusBar()
                setOnCheckedChangeListener { _, isChecked ->
                    settingsPreferences.setShowAgentComsStatusBar(isChecked)
                    (appHost as? MainActivity)?.updateAgentComsStatusBar()
                    appHost.sendLog(
                        if (isChecked) "Agent-coms status bar enabled" else "Agent-coms status bar disabled",
                        "info",
                    )
                }
            }

            // Quick menu buttons: load saved state and save on change
            val actionIds = settingsPreferences.getActionButtonIds().toSet()
            // The checked states are set before any of the four listeners is attached, so loading
            // does not call saveActionButtonIds. Each listener then rebuilds the whole list from
            // all four boxes, not just the one that changed.
            getCtx().findViewById<CheckBox>(R.id.settingsActionBtnRefresh)?.isChecked = "refresh" in actionIds
            getCtx().findViewById<CheckBox>(R.id.settingsActionBtnAccess)?.isChecked = "access" in actionIds
            getCtx().findViewById<CheckBox>(R.id.settingsActionBtnApk)?.isChecked = "apk" in actionIds
            getCtx().findViewById<CheckBox>(R.id.settingsActionBtnWebsite)?.isChecked = "website" in actionIds
            getCtx().findViewById<CheckBox>(R.id.settingsActionBtnRefresh)?.setOnCheckedChangeListener { _, _ -> saveActionButtonIds() }
            getCtx().findViewById<CheckBox>(R.id.settingsActionBtnAccess)?.setOnCheckedChangeListener { _, _ -> saveActionButtonIds() }
            getCtx().findViewById<CheckBox>(R.id.settingsActionBtnApk)?.setOnCheckedChangeListener { _, _ -> saveActionButtonIds() }
            getCtx().findViewById<CheckBox>(R.id.settingsActionBtnWebsite)?.setOnCheckedChangeListener { _, _ -> saveActionButtonIds() }

            val settingsApkBaseUrl = getCtx().findViewById<EditText>(R.id.settingsApkBaseUrl)
            val settingsApkBuildsPageUrl = getCtx().findViewById<EditText>(R.id.settingsApkBuildsPageUrl)
            val settingsDeviceIdValue = getCtx().findViewById<TextView>(R.id.settingsDeviceIdValue)
            val settingsDeviceIdCopyBtn = getCtx().findViewById<Button>(R.id.settingsDeviceIdCopyBtn)
            // The id is read once here. The copy button copies this captured value, not whatever
            // the TextView shows later.
            val deviceId = DeviceIdProvider.getDeviceId(getCtx())
            settingsDeviceIdValue?.text = deviceId
            settingsDeviceIdCopyBtn?.setOnClickListener {
                try {
                    val clipboard = getCtx().getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager
                    val clip = ClipData.newPlainText("FTT Device ID", deviceId)
                    clipboard?.setPrimaryClip(clip)
                    Toast.makeText(getCtx(), "Device ID copied", Toast.LENGTH_SHORT).show()
                } catch (e: Exception) {
                    Log.e(TAG, "Device ID copy failed: ${e.message}", e)
                    Toast.makeText(getCtx(), "Failed to copy Device ID", Toast.LENGTH_SHORT).show()
                }
            }
            // The fields are filled before their focus listeners are attached. Edits reach
            // saveSettingsApkUrls only when one of the two fields loses focus.
            settingsApkBaseUrl?.setText(resolveApkBaseUrl())
            settingsApkBuildsPageUrl?.setText(resolveApkBuildsPageUrl())
            applyAppAdminApkFieldsState()
            settingsApkBaseUrl?.setOnFocusChangeListener { _, hasFocus ->
                if (!hasFocus) saveSettingsApkUrls()
            }
            settingsApkBuildsPageUrl?.setOnFocusChangeListener { _, hasFocus ->
                if (!hasFocus) saveSettingsApkUrls()
            }

            val settingsThemeBaseUrlDisplay = getCtx().findViewById<TextView>(R.id.settingsThemeBaseUrlDisplay)
            val settingsThemeToken = getCtx().findViewById<EditText>(R.id.settingsThemeToken)
            val settingsThemeTestConnectionBtn = getCtx().findViewById<Button>(R.id.settingsThemeTestConnectionBtn)
            val settingsThemeTestAuthBtn = getCtx().findViewById<Button>(R.id.settingsThemeTestAuthBtn)
            val settingsThemeTestResultText = getCtx().findViewById<TextView>(R.id.settingsThemeTestResultText)
            // The base URL is shown read-only. Only the token can be edited, and it is stored
            // trimmed when the field loses focus.
            settingsThemeBaseUrlDisplay?.text = themeManagerPreferences.getBaseUrl()
            settingsThemeToken?.setText(themeManagerPreferences.getToken())
            settingsThemeToken?.setOnFocusChangeListener { _, hasFocus ->
                if (!hasFocus) themeManagerPreferences.setToken(settingsThemeToken.text.toString().trim())
            }
            settingsThemeTestConnectionBtn?.setOnClickListener {
                // Both test buttons store the field first, so a check uses the token as typed even
                // if the field never lost focus.
                themeManagerPreferences.setToken(settingsThemeToken?.text.toString().trim())
                settingsThemeTestResultText?.visibility = View.VISIBLE
                settingsThemeTestResultText?.text = "Testing connection…"
                // The check runs in a coroutine on the host scope and receives the result view,
                // which it can overwrite with its outcome.
                scope.launch { themeManagerPreferences.checkThemeHealth(settingsThemeTestResultText) }
            }
            settingsThemeTestAuthBtn?.setOnClickListener {
                themeManagerPreferences.setToken(settingsThemeToken?.text.toString().trim())
                // The auth test sends the value from getTokenForRequest. If that is empty, it
                // shows a prompt and launches nothing.
                val token = themeManagerPreferences.getTokenForRequest()
                if (token.isEmpty()) {
                    settingsThemeTestResultText?.visibility = View.VISIBLE
                    settingsThemeTestResultText?.text = "Enter a token first, then tap Test auth."
                    return@setOnClickListener
                }
                settingsThemeTestResultText?.visibility = View.VISIBLE
                settingsThemeTestResultText?.text = "Testing auth…"
                scope.launch { themeManagerPreferences.checkAuthHealth(settingsThemeTestResultText, token) }
            }

            // Orchestrator API base URL
            val etOrchestratorApiBase = getCtx().findViewById<EditText>(R.id.settingsOrchestratorApiBase)
            // Read straight from the settings_prefs file instead of through SettingsPreferences,
            // with an empty string as the default. The value is stored trimmed, and only when the
            // field loses focus.
            val settingsPrefsForOrchestrator = getCtx().getSharedPreferences("settings_prefs", Context.MODE_PRIVATE)
            etOrchestratorApiBase?.setText(settingsPrefsForOrchestrator.getString("orchestrator_api_base", ""))
            etOrchestratorApiBase?.setOnFocusChangeListener { _, hasFocus ->
                if (!hasFocus) {
                    getCtx().getSharedPreferences("settings_prefs", Context.MODE_PRIVATE)
                        .edit().putString("orchestrator_api_base", etOrchestratorApiBase.text.toString().trim()).apply()
                }
            }
            // Same storage pattern as the orchestrator field, under the key
            // worker_control_api_url.
            getCtx().findViewById<EditText?>(R.id.settingsWorkerControlApiUrl)?.apply {
                val settingsPrefsWc = getCtx().getSharedPreferences("settings_prefs", Context.MODE_PRIVATE)
                setText(settingsPrefsWc.getString("worker_control_api_url", ""))
                setOnFocusChangeListener { _, hasFocus ->
                    if (!hasFocus) {
                        getCtx().getSharedPreferences("settings_prefs", Context.MODE_PRIVATE).edit()
                            .putString("worker_control_api_url", text.toString().trim()).apply()
                    }
                }
            }

            // Both buttons start their screens through appHost.launchActivity, not through the
            // context directly.
            getCtx().findViewById<Button>(R.id.settingsOpenTasksAdminBtn)?.setOnClickListener {
                appHost.launchActivity(Intent(getCtx(), TasksAdminActivity::class.java))
            }

            getCtx().findViewById<Button>(R.id.settingsReportBtn)?.setOnClickListener {
                appHost.launchActivity(Intent(getCtx(), ReportActivity::class.java))
            }

            // Called after the main controls are wired. The two apply calls make the current
            // keep-screen-on and status bar settings take effect on first bind.
            setupFeatureLockInSettings()
            setupLogSubmissionSwitch()
            setupCrashReportingSwitches()
            applyKeepScreenOnPreference()
            applyDeviceStatusBarVisibility()

            getCtx().findViewById<Switch>(R.id.settingsShowDeviceStatusBarSwitch)?.apply {
                // The same preference that applyDeviceStatusBarVisibility read a few lines up.
                // Toggling stores it and reapplies visibility at once.
                isChecked = settingsPreferences.getShowDeviceStatusBar()
                setOnCheckedChangeListener { _, isChecked ->
                    settingsPreferences.setShowDeviceStatusBar(isChecked)
                    applyDeviceStatusBarVisibility()
                    appHost.sendLog(if (isChecked) "Device status bar shown" else "Device status bar hidden", "info")
                }
            }

            getCtx().findViewById<Switch>(R.id.settingsUvcFullScreenSwitch)?.apply {
                isChecked = cameraPreferences.uvcFullScreen
                setOnCheckedChangeListener { _, isChecked ->
                    cameraPreferences.uvcFullScreen = isChecked
                    appHost.sendLog(
                        if (isChecked) "UVC full screen when active enabled" else "UVC full screen when active disabled",
                        "info",
                    )
                }
            }
            getCtx().findViewById<Switch>(R.id.settingsCameraOverlayModeSwitch)?.apply {
                // Changing overlay mode calls applyCameraSourceUi, so the camera area follows the
                // new mode without a restart.
                isChecked = cameraPreferences.cameraOverlayMode
                setOnCheckedChangeListener { _, isChecked ->
                    cameraPreferences.cameraOverlayMode = isChecked
                    appHost.applyCameraSourceUi()
                    appHost.sendLog(
                        if (isChecked) "Camera overlay mode enabled" else "Camera overlay mode disabled",
                        "info",
                    )
                }
            }
            getCtx().findViewById<Switch>(R.id.settingsForceMobileViewerTabSwitch)?.apply {
                val mvPrefs = getCtx().getSharedPreferences("settings_prefs", Context.MODE_PRIVATE)
                // Defaults to true when the key is absent, so the Mobile Viewer tab stays forced
                // visible until the user turns this off. Each change rebuilds the tab grid.
                isChecked = mvPrefs.getBoolean("force_show_mobile_viewer_tab", true)
                setOnCheckedChangeListener { _, isChecked ->
                    mvPrefs.edit().putBoolean("force_show_mobile_viewer_tab", isChecked).apply()
                    appHost.refreshTabGridFromLockedState()
                    appHost.sendLog(
                        if (isChecked) "Mobile Viewer tab forced visible (local override)" else "Mobile Viewer tab follows server setting",
                        "info",
                    )
                }
            }

            getCtx().findViewById<View>(R.id.keepScreenOnBar)?.setOnClickListener {
                // Tapping the bar clears the preference and reapplies it. The setting's
                // switch is unchecked to match.
                settingsPreferences.setKeepScreenOn(false)
                applyKeepScreenOnPreference()
                // If the switch was checked, unchecking it fires its own listener, which stores
                // false again, reapplies the flag and logs "Keep screen on disabled". A bar tap
                // can therefore write two log entries.
                getCtx().findViewById<Switch>(R.id.settingsKeepScreenOnSwitch)?.isChecked = false
                appHost.sendLog("Keep screen on turned off via bar tap", "info")
            }

            setupWebserverInSettings()
            setupScreenSharingInSettings()
            setupWorkerInstallerInSettings()
            setupTestServerConnectionInSettings()

            setupAndroidUiPreferenceControls()
            setupConsoleDetailSpinner()

            // Dev Debug Mode switch — logs all activity to the developer debug dashboard
            try {
                // This block has its own try, so a failure here is only logged as a warning and
                // setup goes on to the beta section.
                val devDebugSwitch = getCtx().findViewById<Switch>(R.id.settingsDevDebugModeSwitch)
                devDebugSwitch?.apply {
                    isChecked = devDebugSettings.isDebugModeEnabled()
                    setOnCheckedChangeListener { _, isChecked ->
                        try {
                            devDebugSettings.setDebugModeEnabled(isChecked)
                            appHost.sendLog(
                                if (isChecked) "Developer Debug Mode enabled — all activity will be sent to the debug dashboard" else "Developer Debug Mode disabled",
                                "info",
                            )
                            val message = if (isChecked) "Debug Mode ON — sending logs to dashboard" else "Debug Mode OFF"
                            Toast.makeText(getCtx(), message, Toast.LENGTH_SHORT).show()
                        } catch (ex: Exception) {
                            Log.e(TAG, "devDebugSwitch: ${ex.message}", ex)
                        }
                    }
                }
            } catch (e: Exception) {
                Log.w(TAG, "setupSettingsTab devDebugSwitch: ${e.message}")
            }

            // Beta features master switch and draggable overlay switch
            try {
                val betaSwitch = getCtx().findViewById<Switch>(R.id.settingsBetaFeaturesSwitch)
                getCtx().findViewById<View>(R.id.settingsOverlaySection)
                val overlaySwitch = getCtx().findViewById<Switch>(R.id.settingsDraggableOverlaySwitch)
                betaSwitch?.let { switch ->
                    switch.isChecked = settingsPreferences.isBetaFeaturesEnabled()
                }
                // Visibility is applied from the stored value before the listener is attached, so
                // the overlay section matches the stored value on first bind.
                applyBetaVisibility(settingsPreferences.isBetaFeaturesEnabled())
                betaSwitch?.setOnCheckedChangeListener { _, isChecked ->
                    settingsPreferences.setBetaFeaturesEnabled(isChecked)
                    applyBetaVisibility(isChecked)
                    Toast.makeText(getCtx(), if (isChecked) "Beta features enabled" else "Beta features disabled", Toast.LENGTH_SHORT).show()
                }
                overlaySwitch?.let { switch ->
                    switch.isChecked = settingsPreferences.isDraggableOverlayEnabled()
                    switch.setOnCheckedChangeListener { _, isChecked ->
                        if (isChecked) {
                            // Without overlay permission the switch is reverted and the system
                            // screen for this package's overlay permission is opened. Reverting
                            // runs this listener again with false, so the else branch stores false
                            // and sends the stop action before this branch's toast.
                            if (!Settings.canDrawOverlays(getCtx())) {
                                switch.isChecked = false
                                Toast.makeText(
                                    getCtx(),
                                    "Overlay permission required. Grant it in Settings → Apps → Special app access.",
                                    Toast.LENGTH_LONG,
                                ).show()
                                try {
                                    getCtx().startActivity(
                                        Intent(
                                            Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                            Uri.parse("package:${getCtx().packageName}")
                                        )
                                    )
                                } catch (e: Exception) {
                                    Log.w(TAG, "overlay permission intent: ${e.message}")
                                }
                                return@setOnCheckedChangeListener
                            }
                            // The preference is stored true before the service is started. If
                            // starting throws, the catch reverts both the switch and the
                            // preference, and the revert re-enters this listener's else branch,
                            // which sends a stop action.
                            settingsPreferences.setDraggableOverlayEnabled(true)
                            try {
                                getCtx().startService(
                                    Intent(getCtx(), DraggableOverlayService::class.java)
                                        .setAction("com.fendalin.captureapp.overlay.ACTION_START")
                                )
                                Toast.makeText(getCtx(), "Overlay button started", Toast.LENGTH_SHORT).show()
                                DevDebugManager.logAction("OVERLAY_ENABLED", "Draggable overlay service started")
                            } catch (e: Exception) {
                                switch.isChecked = false
                                settingsPreferences.setDraggableOverlayEnabled(false)
                                Toast.makeText(getCtx(), "Failed to start overlay: ${e.message}", Toast.LENGTH_SHORT).show()
                                Log.e(TAG, "startOverlayService: ${e.message}", e)
                            }
                        } else {
                            settingsPreferences.setDraggableOverlayEnabled(false)
                            try {
                                // Stopping also goes through startService, with the stop action,
                                // so the service handles both requests as commands.
                                getCtx().startService(
                                    Intent(getCtx(), DraggableOverlayService::class.java)
                                        .setAction("com.fendalin.captureapp.overlay.ACTION_STOP")
                                )
                                DevDebugManager.logAction("OVERLAY_DISABLED", "Draggable overlay service stopped")
                            } catch (e: Exception) {
                                Log.w(TAG, "stopOverlayService: ${e.message}")
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                Log.w(TAG, "Beta/overlay toggle setup: ${e.message}")
            }

            // Tool Tab Padding SeekBar and Export/Import buttons
            try {
                val seekPadding = getCtx().findViewById<SeekBar>(R.id.settingsToolTabPaddingSeek)
                val labelPadding = getCtx().findViewById<TextView>(R.id.settingsToolTabPaddingLabel)
                seekPadding?.let { seek ->
                    val current = settingsPreferences.getToolTabContentPaddingDp()
                    // The progress is set before the listener is attached, so the label is set
                    // here by hand. Dragging updates only the label; the value is stored on
                    // release. For example, dragging to 12 shows "12dp" and stores 12 when the
                    // finger lifts.
                    seek.progress = current
                    labelPadding?.text = "${current}dp"
                    seek.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                        override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                            labelPadding?.text = "${progress}dp"
                        }

                        override fun onStartTrackingTouch(seekBar: SeekBar?) {}

                        override fun onStopTrackingTouch(seekBar: SeekBar?) {
                            settingsPreferences.setToolTabContentPaddingDp(seek.progress)
                        }
                    })
                }

                val btnExport = getCtx().findViewById<Button>(R.id.settingsExportBtn)
                val btnImport = getCtx().findViewById<Button>(R.id.settingsImportBtn)
                val exportStatus = getCtx().findViewById<TextView>(R.id.settingsExportStatusText)

                btnExport?.setOnClickListener {
                    try {
                        // The status line reports the size of the export's notes array, or 0 when
                        // the array is absent.
                        val json = SettingsExporter.exportToJson(getCtx())
                        SettingsExporter.launchShareIntent(getCtx(), json)
                        exportStatus?.apply { visibility = View.VISIBLE; text = "Export ready: ${(json.optJSONArray("notes")?.length() ?: 0)} notes, settings, theme" }
                    } catch (e: Exception) {
                        Log.e(TAG, "Export settings: ${e.message}", e)
                        exportStatus?.apply { visibility = View.VISIBLE; text = "Export failed: ${e.message}" }
                    }
                }

                btnImport?.setOnClickListener {
                    try {
                        val clipboard = getCtx().getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager
                        // Only the first clip item is read, coerced to text. A missing clipboard
                        // or an empty clip gives null and leads to the prompt below.
                        val pasteText = clipboard?.primaryClip?.getItemAt(0)?.coerceToText(getCtx())?.toString()

                        if (pasteText.isNullOrBlank()) {
                            Toast.makeText(getCtx(), "Copy your exported JSON to clipboard first, then tap Import", Toast.LENGTH_LONG).show()
                            return@setOnClickListener
                        }

                        // Text that is not a JSON object makes JSONObject throw JSONException.
                        // That is caught below and shown as "Import failed" with the message.
                        val json = JSONObject(pasteText)
                        val result = SettingsExporter.importFromJson(getCtx(), json)
                        exportStatus?.apply { visibility = View.VISIBLE; text = result }
                        // Only the status text shows importFromJson's result. The toast asks for a
                        // restart because this screen does not reapply the imported values.
                        Toast.makeText(getCtx(), "Import done. Restart app to apply all settings.", Toast.LENGTH_LONG).show()
                    } catch (e: Exception) {
                        Log.e(TAG, "Import settings: ${e.message}", e)
                        exportStatus?.apply { visibility = View.VISIBLE; text = "Import failed: ${e.message}" }
                    }
                }
            } catch (e: Exception) {
                Log.w(TAG, "Tool tab padding/export wiring: ${e.message}")
            }

            // Barcode scan display delay SeekBar (0-10000ms)
            try {
                val seekBarcodeScanDelay = getCtx().findViewById<SeekBar>(R.id.settingsBarcodeScanDisplayDelaySeek)
                val labelBarcodeScanDelay = getCtx().findViewById<TextView>(R.id.settingsBarcodeScanDisplayDelayLabel)
                seekBarcodeScanDelay?.let { seek ->
                    val currentDelay = settingsPreferences.getBarcodeScanDisplayDelayMs()
                    // The max is set before the progress because the progress is clamped to the
                    // max. With a lower max, a stored 2500 would be cut down; with this max, a
                    // stored value above 10000 shows as 10000 until the user releases the bar.
                    seek.max = 10000
                    seek.progress = currentDelay
                    labelBarcodeScanDelay?.text = "Scan display delay: ${currentDelay}ms"
                    seek.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                        override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                            labelBarcodeScanDelay?.text = "Scan display delay: ${progress}ms"
                        }

                        override fun onStartTrackingTouch(seekBar: SeekBar?) {}

                        override fun onStopTrackingTouch(seekBar: SeekBar?) {
                            // Stored only when the touch ends, so dragging through many values
                            // writes just the final one.
                            settingsPreferences.setBarcodeScanDisplayDelayMs(seek.progress)
                        }
                    })
                }

                getCtx().findViewById<Switch>(R.id.settingsBarcodeCapturePhotoSwitch)?.apply {
                    isChecked = settingsPreferences.isBarcodeCapturePhotoEnabled()
                    setOnCheckedChangeListener { _, isChecked ->
                        settingsPreferences.setBarcodeCapturePhotoEnabled(isChecked)
                    }
                }

                // Voice hotword setting
                val etVoiceHotwordSettings = getCtx().findViewById<android.widget.EditText?>(R.id.settingsVoiceHotwordInput)
                etVoiceHotwordSettings?.apply {
                    val saved = settingsPreferences.getVoiceHotword()
                    // A null or empty stored hotword leaves the field as the layout defines it.
                    if (!saved.isNullOrEmpty()) setText(saved)
                    // Saved only on an editor action, and empty text is ignored, so the hotword
                    // cannot be cleared from here. Returning true consumes every editor action.
                    setOnEditorActionListener { _, _, _ ->
                        val hw = text.toString().trim()
                        if (hw.isNotEmpty()) {
                            settingsPreferences.setVoiceHotword(hw)
                            Toast.makeText(getCtx(), "Hotword saved: $hw", Toast.LENGTH_SHORT).show()
                        }
                        true
                    }
                }

                // Site timer milestone interval, entered in minutes and stored in seconds
                val etTimerMilestoneMin = getCtx().findViewById<android.widget.EditText?>(R.id.settingsSiteTimerMilestoneMinutes)
                etTimerMilestoneMin?.apply {
                    val sec = settingsPreferences.getSiteTimerMilestoneIntervalSec()
                    // Seconds become whole minutes by integer division: 300 s shows "5" and 90 s
                    // shows "1". A stored value of 0 or less leaves the field untouched.
                    if (sec > 0) setText((sec / 60).toString())
                    setOnEditorActionListener { _, _, _ ->
                        val mins = text.toString().trim().toLongOrNull() ?: 0L
                        settingsPreferences.setSiteTimerMilestoneIntervalSec(60 * mins)
                        Toast.makeText(
                            getCtx(),
                            if (mins > 0) "Milestone every $mins min" else "Milestones disabled",
                            Toast.LENGTH_SHORT,
                        ).show()
                        true
                    }
                }
            } catch (e: Exception) {
                Log.w(TAG, "Settings new prefs wiring: ${e.message}")
            }

            // Runs last and outside the nested try blocks. Its own catch only logs, so a sort
            // wiring failure never opens the crash screen.
            bindSortControls()
        } catch (e: Exception) {
            Log.e(TAG, "setupSettingsTab: ${e.message}", e)
            AppLogger.error(TAG, "setupSettingsTab: ${e.message}")
            appHost.showCrashScreen(e, "Settings Tab Setup")
        }
    }

    /** Wires the sort enable switch and the sort mode buttons on the Settings tab. */
    private fun bindSortControls() {
        // All five views, a MainActivity host and its tabSortPreferences are required. If any one
        // is missing, the method returns with nothing wired.
        try {
            val switch = getCtx().findViewById<SwitchCompat?>(R.id.tabSortEnableSwitch) ?: return
            val azBtn = getCtx().findViewById<Button?>(R.id.tabSortAzBtn) ?: return
            val zaBtn = getCtx().findViewById<Button?>(R.id.tabSortZaBtn) ?: return
            val lastUsedBtn = getCtx().findViewById<Button?>(R.id.tabSortLastUsedBtn) ?: return
            val mostUsedBtn = getCtx().findViewById<Button?>(R.id.tabSortMostUsedBtn) ?: return
            val mainActivity = appHost as? MainActivity ?: return
            val prefs: TabSortPreferences = mainActivity.tabSortPreferences ?: return

            switch.isChecked = prefs.isSortEnabled

            // Toggling stores the flag and rebuilds the tab grid from the locked state.
            switch.setOnCheckedChangeListener { _, isChecked ->
                prefs.isSortEnabled = isChecked
                appHost.refreshTabGridFromLockedState()
            }

            // Sort mode buttons — clicking a mode also enables sorting if it was off
            val modeButtons = listOf(
                azBtn to "az",
                zaBtn to "za",
                lastUsedBtn to "last_used",
                mostUsedBtn to "most_used"
            )
            // Tapping a mode stores it and forces sorting on. If the switch was off, checking it
            // fires the switch listener, which stores true and refreshes once; the call below then
            // refreshes again. If the switch was already on, setting it checked fires nothing.
            modeButtons.forEach { (btn, mode) ->
                btn.setOnClickListener {
                    prefs.sortMode = mode
                    if (!prefs.isSortEnabled) {
                        prefs.isSortEnabled = true
                    }
                    switch.isChecked = true
                    appHost.refreshTabGridFromLockedState()
                }
            }
        } catch (e: Exception) {
            Log.w(TAG, "bindSortControls: ${e.message}")
        }
    }

    /**
     * Binds collapsible Settings sections so their content toggles on header tap.
     * The Diagnostics section starts collapsed.
     */
    private fun setupCollapsibleSections(tabView: View) {
        // Eleven sections are bound the same way. Sections missing from tabView are skipped
        // silently, and each section's starting visibility comes from the layout. The diagnostics
        // section is handled apart because its toggle shows words instead of icons and is forced
        // collapsed here.
        try {
            bindCollapsibleSection(tabView, R.id.settingsDisplayHeader, R.id.settingsDisplayContent, R.id.settingsDisplayToggle)
            bindCollapsibleSection(tabView, R.id.settingsApiUrlsHeader, R.id.settingsApiUrlsContent, R.id.settingsApiUrlsToggle)
            bindCollapsibleSection(tabView, R.id.settingsNotesSyncHeader, R.id.settingsNotesSyncContent, R.id.settingsNotesSyncToggle)
            bindCollapsibleSection(tabView, R.id.settingsReportHeader, R.id.settingsReportContent, R.id.settingsReportToggle)
            bindCollapsibleSection(tabView, R.id.settingsLoggingHeader, R.id.settingsLoggingContent, R.id.settingsLoggingToggle)
            bindCollapsibleSection(tabView, R.id.settingsCrashHeader, R.id.settingsCrashContent, R.id.settingsCrashToggle)
            bindCollapsibleSection(tabView, R.id.settingsAppAdminHeader, R.id.settingsAppAdminContent, R.id.settingsAppAdminToggle)
            bindCollapsibleSection(tabView, R.id.settingsWebserverHeader, R.id.settingsWebserverContent, R.id.settingsWebserverToggle)
            bindCollapsibleSection(tabView, R.id.settingsScreenSharingHeader, R.id.settingsScreenSharingContent, R.id.settingsScreenSharingToggle)
            bindCollapsibleSection(tabView, R.id.settingsLayoutExportHeader, R.id.settingsLayoutExportContent, R.id.settingsLayoutExportToggle)
            bindCollapsibleSection(tabView, R.id.settingsWorkerInstallerHeader, R.id.settingsWorkerInstallerContent, R.id.settingsWorkerInstallerToggle)

            // Diagnostics section toggle
            val diagHeader = tabView.findViewById<View>(R.id.settingsDiagnosticsHeader)
            val diagContent = tabView.findViewById<View>(R.id.settingsDiagnosticsContent)
            val diagToggle = tabView.findViewById<TextView>(R.id.settingsDiagnosticsExpandIcon)
            // Only the header and content must exist. A missing toggle view just leaves no text to
            // update.
            if (diagHeader != null && diagContent != null) {
                // Collapse by default
                diagContent.visibility = View.GONE
                diagToggle?.text = "Expand"
                diagHeader.setOnClickListener {
                    try {
                        // show is true for any state other than VISIBLE, so INVISIBLE content also
                        // expands on tap.
                        val show = diagContent.visibility != View.VISIBLE
                        diagContent.visibility = if (show) View.VISIBLE else View.GONE
                        diagToggle?.text = if (show) "Collapse" else "Expand"
                    } catch (e: Exception) {
                        Log.e(TAG, "diagToggle: ${e.message}", e)
                    }
                }
            }
        } catch (e: Exception) {
            Log.e(TAG, "setupCollapsibleSections: ${e.message}", e)
        }
    }

    private fun bindCollapsibleSection(tabView: View, headerId: Int, contentId: Int, iconId: Int) {
        try {
            // The header, content and icon must all be found inside tabView, or no listener is
            // set. The icon text is not set until the first tap, so before that it shows the
            // layout's text.
            val header = tabView.findViewById<View>(headerId) ?: return
            val content = tabView.findViewById<View>(contentId) ?: return
            val icon = tabView.findViewById<TextView>(iconId) ?: return
            header.setOnClickListener {
                try {
                    // The same rule as for diagnostics: anything not VISIBLE expands. The icon
                    // switches between the two escaped characters.
                    val show = content.visibility != View.VISIBLE
                    content.visibility = if (show) View.VISIBLE else View.GONE
                    icon.text = if (show) "\u25B2" else "\u25BC"
                } catch (e: Exception) {
                    Log.e(TAG, "toggleSection: ${e.message}", e)
                }
            }
        } catch (e: Exception) {
            Log.e(TAG, "bindCollapsibleSection: ${e.message}", e)
        }
    }

    private fun moveAdminManagedSectionsToAdminTab() {
        try {
            // The container is looked up across the whole activity, so it can sit outside the
            // Settings tab. Without it, nothing moves and the App Admin section stays visible.
            val adminContainer = getCtx().findViewById<LinearLayout>(R.id.adminManagedSettingsContainer) ?: return
            listOf(
                R.id.settingsSectionApiUrls,
                R.id.settingsSectionNotesSync,
                R.id.settingsSectionCrash,
            ).forEach { sectionId ->
                val section = getCtx().findViewById<View>(sectionId) ?: return@forEach
                val parent = section.parent as? ViewGroup ?: return@forEach
                // Sections already in the container are skipped, so repeated calls do not move
                // them again.
                if (parent.id == R.id.adminManagedSettingsContainer) return@forEach
                // A view that already has a parent cannot be added elsewhere, because addView
                // throws IllegalStateException. It must be removed first.
                parent.removeView(section)
                // Fresh LinearLayout params replace the old ones, which were made for the previous
                // parent. Width matches the container and height wraps the section.
                val lp = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                )
                section.layoutParams = lp
                adminContainer.addView(section)
            }
            // Hidden only after the moves, and only when the container exists, since the early
            // return above skips this line.
            getCtx().findViewById<View>(R.id.settingsSectionAppAdmin)?.visibility = View.GONE
        } catch (e: Exception) {
            Log.e(TAG, "moveAdminManagedSectionsToAdminTab: ${e.message}", e)
        }
    }

    // ── Members the setup above relies on ─────────────────────────────

    private fun getConfirmBeforeExit(): Boolean =
        getCtx().getSharedPreferences(PREFS_APP_UI, Context.MODE_PRIVATE).getBoolean(KEY_CONFIRM_BEFORE_EXIT, false)

    /**
     * Written with apply(), so the new value is readable in memory at once while the disk write
     * happens in the background. The getter above reads the same file and key, with false as the
     * default.
     */
    private fun setConfirmBeforeExit(enabled: Boolean) {
        getCtx().getSharedPreferences(PREFS_APP_UI, Context.MODE_PRIVATE).edit().putBoolean(KEY_CONFIRM_BEFORE_EXIT, enabled).apply()
    }

    /**
     * Tab ids offered as startup tab, in spinner order: the main menu, then the tab list. A stored
     * id missing from the list is offered last, so showing the spinner never changes it.
     */
    internal fun buildStartupTabIdListForSettings(): List<String> {
        // For example, tabs notes and camera with a stored id of old give main_menu, notes,
        // camera, old. With a stored id of notes, the list stays main_menu, notes, camera.
        val ids = listOf("main_menu") + startupTabItems().map { it.id }
        val stored = settingsPreferences.getStartupTabId()
        return if (stored in ids) ids else ids + stored
    }

    /**
     * Returns an empty list when the host is not a MainActivity. The spinner then offers only the
     * main menu and the stored id.
     */
    private fun startupTabItems() = (appHost as? MainActivity)?.currentTabConfigList.orEmpty()

    /** Fills the startup tab spinner and selects the stored startup tab without saving it again. */
    private fun populateStartupTabSpinner() {
        val spinner = getCtx().findViewById<Spinner>(R.id.settingsStartupTabSpinner) ?: return
        // If two tab entries share an id, associate keeps the label of the last one.
        val labelsById = startupTabItems().associate { it.id to it.label }
        val ids = buildStartupTabIdListForSettings()
        // Labels follow the id order. main_menu shows as "Main menu", and an id with no tab entry,
        // such as a stored id no longer in the list, shows its raw id.
        val labels = ids.map { if (it == "main_menu") "Main menu" else labelsById[it] ?: it }
        spinner.adapter = ArrayAdapter(getCtx(), android.R.layout.simple_spinner_item, labels).apply {
            setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        }
        suppressStartupTabSpinnerCallback = true
        try {
            // The index is never -1, because buildStartupTabIdListForSettings appends the stored
            // id when it is missing. Passing false for animate makes the selection change without
            // animation.
            spinner.setSelection(ids.indexOf(settingsPreferences.getStartupTabId()), false)
        } finally {
            suppressStartupTabSpinnerCallback = false
        }
    }

    /**
     * This helper and the two below forward to MainActivity. For any other host they do nothing.
     */
    private fun applyActionBarAndFabVisibility() {
        (appHost as? MainActivity)?.applyActionBarAndFabVisibility()
    }

    private fun applyAppUiSectionVisibility() {
        (appHost as? MainActivity)?.applyAppUiSectionVisibility()
    }

    private fun applyDeviceStatusBarVisibility() {
        (appHost as? MainActivity)?.applyDeviceStatusBarVisibility()
    }

    /** Keeps the screen on while the setting is on, and shows the bar that turns it off. */
    private fun applyKeepScreenOnPreference() {
        // FLAG_KEEP_SCREEN_ON is set on the activity window, so while it is on it holds for every
        // tab, not just Settings.
        val on = settingsPreferences.getKeepScreenOn()
        if (on) {
            getCtx().window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        } else {
            getCtx().window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }
        getCtx().findViewById<View>(R.id.keepScreenOnBar)?.visibility = if (on) View.VISIBLE else View.GONE
    }

    private fun applyBigTapModeFromSettings() {
        // Nothing happens when the grid view is not in the window.
        getCtx().findViewById<View>(R.id.tabGridRecyclerView)?.let {
            BigTapModeHelper.applyToGrid(it, settingsPreferences.getBigTapMode())
        }
    }

    /** Adds an extra quick trigger for [actionId] to the overlay, locked like the quick note FAB. */
    private fun appendExtraQuickTrigger(actionId: String) {
        // If the stored text is missing or cannot be parsed, an empty array is used, so the saved
        // list then holds only the new trigger.
        val arr = try { JSONArray(settingsPreferences.getExtraQuickTriggersJson()) } catch (_: Exception) { JSONArray() }
        arr.put(JSONObject().apply {
            // Each trigger gets an id from the current time in milliseconds with a t prefix. Its
            // locked flag copies the quick note lock at the moment it is added.
            put("id", "t${System.currentTimeMillis()}")
            put("actionId", actionId)
            put("locked", settingsPreferences.isQuickNoteFabLocked())
        })
        settingsPreferences.setExtraQuickTriggersJson(arr.toString())
        appHost.refreshQuickTriggerOverlay()
        appHost.sendLog("Quick trigger added: $actionId", "info")
    }

    /** Stores the checked quick menu buttons in bar order and redraws the bar. */
    private fun saveActionButtonIds() {
        // The order is fixed by this list, not by click order. For example, checking website and
        // then refresh stores refresh, website. A box missing from the layout counts as unchecked.
        val ids = listOf(
            R.id.settingsActionBtnRefresh to "refresh",
            R.id.settingsActionBtnAccess to "access",
            R.id.settingsActionBtnApk to "apk",
            R.id.settingsActionBtnWebsite to "website",
        ).filter { (viewId, _) -> getCtx().findViewById<CheckBox>(viewId)?.isChecked == true }.map { it.second }
        settingsPreferences.setActionButtonIds(ids)
        applyActionBarAndFabVisibility()
    }

    /** Admin token entry: validates the token and unlocks the app on success. */
    private fun setupFeatureLockInSettings() {
        val tokenInput = getCtx().findViewById<EditText>(R.id.settingsUnlockToken)
        val statusText = getCtx().findViewById<TextView>(R.id.settingsUnlockStatus)
        // Prefilled with the last token that passed validation, or left empty if there is none.
        // The status shows the current lock state.
        tokenInput?.setText(featureLockPreferences.lastValidToken.orEmpty())
        statusText?.text = if (featureLockPreferences.isUnlocked) "Unlocked" else "Locked"
        getCtx().findViewById<Button>(R.id.settingsValidateTokenBtn)?.setOnClickListener {
            val token = tokenInput?.text?.toString()?.trim().orEmpty()
            if (token.isEmpty()) {
                statusText?.text = "Enter a token first"
                return@setOnClickListener
            }
            statusText?.text = "Validating…"
            // Validation runs in a coroutine on the host scope and receives the status view so it
            // can report the outcome.
            scope.launch { validateAndApplyUnlock(token, statusText) }
        }
        getCtx().findViewById<Button>(R.id.settingsSignUpBtn)?.setOnClickListener {
            appHost.launchActivity(Intent(getCtx(), RegisterActivity::class.java))
        }
        getCtx().findViewById<Button>(R.id.settingsViewUserReportsBtn)?.setOnClickListener {
            appHost.launchActivity(Intent(getCtx(), ReportActivity::class.java))
        }
        // Called again, after the lock state is shown, so the APK fields match the state known at
        // this point.
        applyAppAdminApkFieldsState()
    }

    private fun setupLogSubmissionSwitch() {
        getCtx().findViewById<Switch>(R.id.settingsSubmitLogsToApiSwitch)?.apply {
            // The switch shows the current submission flag. The comment below explains how consent
            // is kept.
            isChecked = logSubmissionPreferences.isSubmitToApiEnabled
            setOnCheckedChangeListener { _, isChecked ->
                // Turning the switch on is the user's consent; turning it off keeps the consent.
                if (isChecked) logSubmissionPreferences.enableWithConsent() else logSubmissionPreferences.disableSubmission()
                appHost.sendLog(if (isChecked) "Log submission to API enabled" else "Log submission to API disabled", "info")
            }
        }
    }

    private fun setupCrashReportingSwitches() {
        getCtx().findViewById<Switch>(R.id.settingsCrashAutoReportSwitch)?.apply {
            isChecked = settingsPreferences.getCrashAutoReport()
            setOnCheckedChangeListener { _, isChecked -> settingsPreferences.setCrashAutoReport(isChecked) }
        }
        getCtx().findViewById<Switch>(R.id.settingsCrashShowSendReportBtnSwitch)?.apply {
            isChecked = settingsPreferences.getCrashShowSendReportButton()
            setOnCheckedChangeListener { _, isChecked -> settingsPreferences.setCrashShowSendReportButton(isChecked) }
        }
        getCtx().findViewById<Button>(R.id.settingsSimulateCrashBtn)?.setOnClickListener {
            // The exception is passed straight to the crash screen, not thrown, so the crash flow
            // can be tested without a real crash.
            appHost.showCrashScreen(RuntimeException("Simulated crash from Settings"), "Settings simulate crash")
        }
    }

    /** Screen orientation lock and the app event webhook. */
    private fun setupAndroidUiPreferenceControls() {
        getCtx().findViewById<Spinner>(R.id.settingsScreenOrientationSpinner)?.let { spinner ->
            val modes = listOf("unspecified", "portrait", "landscape", "sensor", "full_sensor")
            spinner.adapter = ArrayAdapter(getCtx(), android.R.layout.simple_spinner_item, modes).apply {
                setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
            }
            // A stored mode that is not in the list gives -1, which becomes 0, so unspecified is
            // shown.
            spinner.setSelection(modes.indexOf(settingsPreferences.getScreenOrientationLock()).coerceAtLeast(0), false)
            spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                    val mode = modes[position]
                    // A callback for the mode already stored, such as the one for the initial
                    // selection, changes nothing and reapplies nothing.
                    if (mode == settingsPreferences.getScreenOrientationLock()) return
                    settingsPreferences.setScreenOrientationLock(mode)
                    (appHost as? MainActivity)?.applyScreenOrientationFromSettings()
                    appHost.sendLog("Screen orientation: $mode", "info")
                }

                override fun onNothingSelected(parent: AdapterView<*>?) {}
            }
        }
        getCtx().findViewById<Switch>(R.id.settingsAppEventWebhookSwitch)?.apply {
            isChecked = settingsPreferences.isAppEventWebhookEnabled()
            // Only stored; nothing else is called on change.
            setOnCheckedChangeListener { _, isChecked -> settingsPreferences.setAppEventWebhookEnabled(isChecked) }
        }
        getCtx().findViewById<EditText>(R.id.settingsAppEventWebhookUrl)?.apply {
            setText(settingsPreferences.getAppEventWebhookUrl())
            // Stored untrimmed when the field loses focus.
            setOnFocusChangeListener { _, hasFocus ->
                if (!hasFocus) settingsPreferences.setAppEventWebhookUrl(text.toString())
            }
        }
    }

    private fun setupConsoleDetailSpinner() {
        val spinner = getCtx().findViewById<Spinner>(R.id.settingsConsoleDetailSpinner) ?: return
        val values = listOf("brief", "verbose")
        spinner.adapter = ArrayAdapter(getCtx(), android.R.layout.simple_spinner_item, values).apply {
            setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        }
        // An unknown stored value gives -1, which becomes 0, so brief is shown.
        spinner.setSelection(values.indexOf(settingsPreferences.getConsoleDetail()).coerceAtLeast(0), false)
        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // Unlike the orientation spinner, this writes on every selection callback, even
                // when the value is unchanged.
                settingsPreferences.setConsoleDetail(values[position])
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }
    }

    /** The draggable overlay section shows only while beta features are on. */
    private fun applyBetaVisibility(enabled: Boolean) {
        // A missing section view is skipped. The switch state and stored preference are not
        // changed here.
        getCtx().findViewById<View>(R.id.settingsOverlaySection)?.visibility = if (enabled) View.VISIBLE else View.GONE
    }

    private fun setupTabPresentationSettingsUi() {
        // Passes the activity's content root, not tabView, along with the host. Nothing happens if
        // the root is not found.
        getCtx().findViewById<View>(android.R.id.content)?.let { bindTabPresentationSettingsUi(it, appHost) }
    }
}
