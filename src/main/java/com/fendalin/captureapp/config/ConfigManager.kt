/*
 * Keeps the main activity in step with server-driven configuration. A main-looper Handler runs a
 * poll right away and then every two minutes. Each poll fetches admin and tab config, flushes log
 * batches and runs remote control commands. applyAdminConfigFromJson writes feature locks,
 * policies, UI flags and per-feature server toggles onto the activity and its preferences, re-runs
 * the activity's apply methods, sends a runtime snapshot and notifies the tab controllers. One
 * lazily created AppControlHandler serves both the remote command poll and the embedded HTTP
 * server callbacks installed on AppControlService. Network work runs on Dispatchers.IO in the
 * activity's scope, and only a null configPollRunnable ends the self-rescheduling poll.
 */
package com.fendalin.captureapp.config

import android.app.AlertDialog
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.util.Log
import androidx.core.content.ContextCompat
import com.fendalin.captureapp.MainActivity
import com.fendalin.captureapp.console.AppLogger
import com.fendalin.captureapp.control.AppControlHandler
import com.fendalin.captureapp.control.AppControlService
import com.fendalin.captureapp.debug.DevDebugManager
import com.fendalin.captureapp.logging.LogBatchSender
import com.fendalin.captureapp.policy.SectionPolicyPreferences
import com.fendalin.captureapp.settings.DeviceIdProvider
import com.fendalin.captureapp.settings.FeaturePolicyItem
import com.fendalin.captureapp.tabs.setSpeedtestConfig
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

/**
 * Every method reads and writes state on the activity held in ma and its preference objects; most
 * methods catch and log their own exceptions, so one failing step does not reach the caller.
 */
class ConfigManager(internal val ma: MainActivity) {

    /**
     * Bound to the main looper, so each poll task runs on the main thread; the interval below is 2
     * × 60 × 1000 = 120000 ms.
     */
    private val configPollHandler = Handler(Looper.getMainLooper())
    /**
     * The current poll task; null means polling is stopped, and the task's finally block checks
     * this field to decide whether to post itself again.
     */
    private var configPollRunnable: Runnable? = null
    private val configPollIntervalMs = 2 * 60 * 1000L // 2 minutes
    /**
     * Created on first use by startConfigPolling or refreshEmbeddedAppControlServer and then
     * reused, so the remote poll and the embedded server share one instance.
     */
    private var appControlHandler: AppControlHandler? = null

    /**
     * Starts periodic polling for admin config, tab config, log flushing and remote control commands.
     * The next poll is scheduled at a fixed interval, also after a failure.
     */
    fun startConfigPolling() {
        // This catch covers only setup; failures inside a poll are caught by the task itself.
        try {
            if (appControlHandler == null) {
                appControlHandler = AppControlHandler(ma.applicationContext)
            }
            // Removing any earlier posted task keeps a second start call from leaving two
            // self-rescheduling chains running.
            configPollRunnable?.let { configPollHandler.removeCallbacks(it) }
            // The task reads configPollRunnable when it runs instead of capturing itself, so
            // clearing or replacing the field ends or redirects the chain.
            configPollRunnable = Runnable {
                try {
                    // Both config calls only launch coroutines and return at once, so the log
                    // flush and command poll below do not wait for the config results.
                    fetchAdminConfigAndRestoreUnlock()
                    refreshTabConfigOnly()
                    // Flush accumulated log batches to server
                    LogBatchSender.flush(ma.applicationContext)
                    // Poll for remote control commands
                    pollAppControlCommands()
                } catch (e: Exception) {
                    // A step that throws skips the steps after it in this poll only; the next poll
                    // still runs.
                    Log.w(TAG, "Config poll: " + e.message)
                } finally {
                    // Runs whether or not a step threw. Example: a poll at t=0 posts the next one
                    // for t=120000 ms. After stopConfigPolling the field is null and nothing is
                    // posted.
                    configPollRunnable?.let { configPollHandler.postDelayed(it, configPollIntervalMs) }
                }
            }
            // The first poll is posted immediately, not after one interval.
            configPollHandler.post(configPollRunnable!!)
        } catch (e: Exception) {
            Log.e(TAG, "startConfigPolling: " + e.message, e)
        }
    }

    /**
     * Polls for remote app control commands.
     * Called from the same poll handler as config polling.
     */
    fun pollAppControlCommands() {
        try {
            // Returns silently until a handler exists, which startConfigPolling or
            // refreshEmbeddedAppControlServer creates.
            val handler = appControlHandler ?: return
            val baseUrl = FttApiBase.getWebApiBaseUrl(ma.applicationContext)
            // No remote command polling without a configured web API base URL.
            if (baseUrl.isBlank()) return
            // A failing device ID lookup falls back to an empty string instead of aborting the
            // poll.
            val deviceId = try { DeviceIdProvider.getDeviceId(ma.applicationContext) } catch (_: Exception) { "" }
            // The dash key is the feature lock's last valid token, or empty when none is stored.
            val dashKey = ma.featureLockPreferences.lastValidToken ?: ""
            // pollAndExecute gets two callbacks from here: one that switches tabs and one that
            // builds the device state JSON.
            handler.pollAndExecute(
                baseUrl = baseUrl,
                dashKey = dashKey,
                deviceId = deviceId,
                activity = ma,
                scope = ma.scope,
                onNavigateTab = { tabId ->
                    try {
                        // Unknown tab IDs are ignored; only tabs in the current tab config list
                        // can be selected.
                        val tab = ma.currentTabConfigList.find { it.id == tabId }
                        if (tab != null) {
                            ma.onTabSelected(tab)
                        }
                    } catch (e: Exception) {
                        Log.w(TAG, "AppControl navigate_tab: " + e.message)
                    }
                },
                getStateJson = {
                    try {
                        JSONObject().apply {
                            // Reports the selected tab, or "unknown" when there is no adapter,
                            // together with a few settings and debug flags.
                            put("current_tab", ma.tabConfigAdapter?.selectedTabId ?: "unknown")
                            put("device_id", deviceId)
                            put("keep_screen_on", ma.settingsPreferences.getKeepScreenOn())
                            put("beta_features", ma.settingsPreferences.isBetaFeaturesEnabled())
                            put("dev_debug_enabled", DevDebugManager.isEnabled())
                        }
                    } catch (e: Exception) {
                        // A fallback payload keeps the command poll going when reading state
                        // throws.
                        JSONObject().put("error", "state_error")
                    }
                }
            )
        } catch (e: Exception) {
            Log.w(TAG, "pollAppControlCommands: " + e.message)
        }
    }

    /** Selects the tab with [tabId] on the UI thread, if it is in the current tab config. */
    fun appControlNavigateToTabFromEmbedded(tabId: String) {
        // onTabSelected is run on the UI thread, so this method can be called from any thread.
        ma.runOnUiThread {
            try {
                val tab = ma.currentTabConfigList.find { it.id == tabId }
                if (tab != null) {
                    ma.onTabSelected(tab)
                }
            } catch (e: Exception) {
                Log.w(TAG, "appControlNavigateToTabFromEmbedded: " + e.message)
            }
        }
    }

    /** State for the embedded server (same payload shape as remote [pollAppControlCommands], plus embedded_http_server). */
    fun appControlGetStateJsonForEmbedded(): JSONObject {
        // Unlike the remote poll, a failing device ID lookup here produces the error payload
        // instead of an empty device_id.
        return try {
            val deviceId = DeviceIdProvider.getDeviceId(ma.applicationContext)
            JSONObject().apply {
                put("current_tab", ma.tabConfigAdapter?.selectedTabId ?: "unknown")
                put("device_id", deviceId)
                put("keep_screen_on", ma.settingsPreferences.getKeepScreenOn())
                put("beta_features", ma.settingsPreferences.isBetaFeaturesEnabled())
                put("dev_debug_enabled", DevDebugManager.isEnabled())
                // This extra flag is the only difference in shape from the remote poll's state
                // payload.
                put("embedded_http_server", true)
            }
        } catch (e: Exception) {
            JSONObject().put("error", "state_error")
        }
    }

    /**
     * Start/stop [AppControlService] from local preferences ([SettingsPreferences.isAppControlServerEnabled]).
     */
    fun refreshEmbeddedAppControlServer() {
        try {
            // When disabled, the static callbacks are cleared and the service is stopped, so the
            // service keeps no lambdas that refer to this manager and its activity.
            if (!ma.settingsPreferences.isAppControlServerEnabled()) {
                AppControlService.stateProvider = null
                AppControlService.commandCallback = null
                ma.stopService(Intent(ma, AppControlService::class.java))
                return
            }
            // Same lazy creation as in startConfigPolling, so the embedded server works even if
            // polling never started.
            if (appControlHandler == null) {
                appControlHandler = AppControlHandler(ma.applicationContext)
            }
            val handler = appControlHandler ?: return
            // stateProvider and commandCallback are set on the AppControlService class itself, so
            // each call replaces the callbacks that an earlier call installed.
            AppControlService.stateProvider = {
                try {
                    appControlGetStateJsonForEmbedded()
                } catch (e: Exception) {
                    // A second fallback; appControlGetStateJsonForEmbedded already catches its own
                    // failures and returns an "error" payload.
                    JSONObject().put("status", "state_error")
                }
            }
            AppControlService.commandCallback = { action, params ->
                try {
                    // A thrown exception becomes an error JSON carrying the exception message, or
                    // "execute_failed" when the message is null.
                    handler.executeForEmbeddedServer(ma, action, params)
                } catch (e: Exception) {
                    JSONObject().put("error", e.message ?: "execute_failed")
                }
            }
            // Requested on every refresh while the setting is on; with the service already
            // running, Android delivers the new start intent to it instead of creating a second
            // instance.
            ContextCompat.startForegroundService(
                ma,
                Intent(ma, AppControlService::class.java),
            )
            AppLogger.info("AppControl", "Embedded HTTP server start requested (settings enabled)")
        } catch (e: Exception) {
            Log.w(TAG, "refreshEmbeddedAppControlServer: " + e.message)
        }
    }

    /** Fetches the tab config on IO and applies it on the main thread when the result is a success. */
    fun refreshTabConfigOnly() {
        // Launched in the activity's scope and returns at once; the fetch and the apply happen
        // later.
        ma.scope.launch {
            try {
                // Only a Success result is applied; any other result is dropped and the current
                // tab config stays unchanged.
                val result = withContext(Dispatchers.IO) { fetchTabConfigResult() }
                if (result is FttConfigApiClient.TabConfigResult.Success) {
                    // Applied on Main, after the IO fetch has finished.
                    withContext(Dispatchers.Main) { applyTabConfigUpdate(result) }
                }
            } catch (e: Exception) {
                Log.w(TAG, "refreshTabConfigOnly failed: " + e.message)
            }
        }
    }

    /**
     * Cancels the pending poll and clears the field. A poll that is in the middle of running sees
     * null in its finally block and does not reschedule, and a later startConfigPolling begins a
     * new chain.
     */
    fun stopConfigPolling() {
        try {
            configPollRunnable?.let { configPollHandler.removeCallbacks(it) }
            configPollRunnable = null
        } catch (e: Exception) {
            Log.w(TAG, "stopConfigPolling: " + e.message)
        }
    }

    /** Sends a runtime snapshot of the server feature toggles and the tab lists, tagged with [reason]. */
    fun scheduleDeviceRuntimeSnapshot(reason: String) {
        try {
            // linkedMapOf keeps insertion order, so iterating the patch yields the keys in the
            // listed order; each value is the activity's current server flag.
            val patch = linkedMapOf(
                "worker_control_enabled" to ma.workerControlEnabledFromServer,
                "camera_enabled" to ma.cameraEnabledFromServer,
                "uvc_camera_enabled" to ma.uvcCameraEnabledFromServer,
                "notes_enabled" to ma.notesEnabledFromServer,
                "barcode_enabled" to ma.barcodeEnabledFromServer,
                "site_timer_enabled" to ma.siteTimerEnabledFromServer,
                "visit_checklist_enabled" to ma.visitChecklistEnabledFromServer,
                "location_enabled" to ma.locationEnabledFromServer,
                "documents_enabled" to ma.documentsEnabledFromServer,
                "orchestrator_enabled" to ma.orchestratorEnabledFromServer,
                "console_enabled" to ma.consoleEnabledFromServer,
                "theme_enabled" to ma.themeEnabledFromServer,
                "voice_note_enabled" to ma.voiceNoteEnabledFromServer,
                "network_enabled" to ma.networkEnabledFromServer,
                "wireless_enabled" to ma.wirelessEnabledFromServer,
                "testing_enabled" to ma.testingEnabledFromServer,
                "webserver_enabled" to ma.webserverEnabledFromServer,
                "drive_cloner_enabled" to ma.driveClonerEnabledFromServer,
                "mobile_viewer_enabled" to ma.mobileViewerEnabledFromServer,
                "ssh_enabled" to ma.sshEnabledFromServer,
                "http_client_enabled" to ma.httpClientEnabledFromServer,
                "network_probe_enabled" to ma.networkProbeEnabledFromServer,
                "qr_generator_enabled" to ma.qrGeneratorEnabledFromServer,
                "ftp_client_enabled" to ma.ftpClientEnabledFromServer,
                "vault_enabled" to ma.vaultEnabledFromServer,
                "voice_memo_enabled" to ma.voiceMemoEnabledFromServer,
                "code_lab_enabled" to ma.codeLabEnabledFromServer,
                "dns_explorer_enabled" to ma.dnsExplorerEnabledFromServer,
                "syslog_enabled" to ma.syslogEnabledFromServer,
                "asset_mapper_enabled" to ma.assetMapperEnabledFromServer,
                "automation_hub_enabled" to ma.automationHubEnabledFromServer,
                "webhook_capture_enabled" to ma.webhookCaptureEnabledFromServer
            )
            // The tab config goes out as a toList() copy, and the displayed tabs are sent only as
            // their IDs.
            DeviceRuntimeSnapshotReporter.sendAsync(
                ma.applicationContext,
                reason,
                ma.currentTabConfigList.toList(),
                ma.featureLockPreferences,
                patch,
                ma.displayTabList.map { it.id }
            )
        } catch (e: Exception) {
            Log.w(TAG, "scheduleDeviceRuntimeSnapshot: " + e.message)
        }
    }

    /** Registers the device config bearer in the background; failures are only logged. */
    fun ensureDeviceConfigBearerRegistered() {
        // Runs registerDeviceConfigBearer on IO inside the activity scope; this method returns
        // before registration finishes.
        ma.scope.launch {
            try {
                withContext(Dispatchers.IO) { registerDeviceConfigBearer() }
            } catch (e: Exception) {
                Log.w(TAG, "ensureDeviceConfigBearerRegistered: " + e.message)
            }
        }
    }

    /**
     * Registers this install for an API token when no token is stored yet.
     *
     * Sends device_id (Android ID, or install_uuid as fallback), install_uuid and app_version
     * to the base URL from FttApiBase.getApiBaseUrl().
     */
    fun ensureTokenRegistered() {
        ma.scope.launch {
            try {
                // A non-blank notes API token wins; otherwise the feature lock's last valid token
                // is used. If either is present, registration is skipped.
                val existingToken = ma.notesPreferences.apiToken?.takeIf { it.isNotBlank() }
                    ?: ma.featureLockPreferences.lastValidToken
                if (!existingToken.isNullOrBlank()) return@launch

                val apiBase = FttApiBase.getApiBaseUrl(ma.applicationContext)
                // Without a base URL there is nowhere to register, so the coroutine ends after a
                // warning.
                if (apiBase.isBlank()) {
                    Log.w(TAG, "ensureTokenRegistered: no base URL configured, skipping")
                    return@launch
                }

                val installUuid = ma.devDebugSettings.getInstallUuid()
                // ANDROID_ID can be null, in which case the install UUID is sent both as device_id
                // and as install_uuid.
                val androidId = Settings.Secure.getString(
                    ma.contentResolver, Settings.Secure.ANDROID_ID
                )
                val deviceIdToSend = androidId ?: installUuid

                val body = JSONObject().apply {
                    put("device_id", deviceIdToSend)
                    put("install_uuid", installUuid)
                    // If package info can't be read, an empty app_version is sent instead of the
                    // registration failing.
                    put("app_version", try {
                        ma.packageManager.getPackageInfo(ma.packageName, 0).versionName
                    } catch (_: Exception) { "" })
                }

                // Only the send runs on IO; the token check, preference reads and ANDROID_ID
                // lookup above run on the scope's own dispatcher.
                withContext(Dispatchers.IO) {
                    sendTokenRegistration(apiBase, body, this@ConfigManager, deviceIdToSend)
                }
            } catch (e: Exception) {
                Log.e(TAG, "ensureTokenRegistered: " + e.message, e)
            }
        }
    }

    /**
     * Fetches admin config with the effective token (notes API token, else the last valid token),
     * then validates the stored token and restores the unlock state when it is valid.
     */
    fun fetchAdminConfigAndRestoreUnlock() {
        ma.scope.launch {
            // Same token choice as ensureTokenRegistered: a non-blank notes token, else the last
            // valid token. Nothing runs when both are missing or blank.
            val effectiveToken = ma.notesPreferences.apiToken?.takeIf { it.isNotBlank() }
                ?: ma.featureLockPreferences.lastValidToken
            if (effectiveToken.isNullOrBlank()) return@launch
            // The admin config fetch completes before validation starts, because the steps run in
            // order inside this one coroutine.
            withContext(Dispatchers.IO) { fetchAdminConfigRestore(this@ConfigManager, effectiveToken) }
            // Validation uses only the feature lock's stored token, read after the fetch. So a
            // notes token with no stored token fetches config but never restores the unlock.
            val storedToken = ma.featureLockPreferences.lastValidToken
            if (storedToken.isNullOrBlank()) return@launch
            val valid = withContext(Dispatchers.IO) { validateStoredToken(this@ConfigManager, storedToken) }
            if (valid) {
                // The unlock is restored on Main only after a valid result; an invalid token
                // leaves the unlock state untouched here.
                withContext(Dispatchers.Main) { restoreUnlockedState(this@ConfigManager) }
            }
        }
    }

    /**
     * Applies admin config JSON to feature lock state, feature_policy, section policies,
     * UI visibility and server feature flags, then refreshes the UI and tab controllers.
     */
    fun applyAdminConfigFromJson(json: JSONObject) {
        try {
            // Guarded by has(): an absent key keeps the stored set, while a present empty array
            // clears it.
            if (json.has("locked_feature_ids")) {
                val arr = json.getJSONArray("locked_feature_ids")
                // Empty strings are dropped and duplicates collapse into the set. Example:
                // ["a","","a"] becomes {"a"}.
                val set = (0 until arr.length()).mapNotNull { arr.optString(it, null).takeIf { s -> s.isNotEmpty() } }.toSet()
                ma.featureLockPreferences.lockedFeatureIds = set
            }
            if (json.has("caller_tier")) {
                ma.featureLockPreferences.callerTier = json.optString("caller_tier", "user")
            }
            if (json.has("global_override_developer_admin")) {
                ma.featureLockPreferences.globalOverrideDeveloperAdmin = json.optBoolean("global_override_developer_admin", true)
            }
            // The type check keeps a non-array feature_policy from throwing in getJSONArray and
            // aborting the whole apply.
            if (json.has("feature_policy") && json.get("feature_policy") is JSONArray) {
                val arr = json.getJSONArray("feature_policy")
                // Entries that are not objects are skipped, and items with an empty tab_id are
                // filtered out afterwards. Missing fields take the defaults shown; for example
                // {"tab_id":"x"} gets visibility show, message type none and min tier trial.
                val list = (0 until arr.length()).mapNotNull {
                    val o = arr.optJSONObject(it) ?: return@mapNotNull null
                    FeaturePolicyItem(
                        tabId = o.optString("tab_id", ""),
                        visibility = o.optString("visibility", "show"),
                        messageType = o.optString("message_type", "none"),
                        messageContent = o.optString("message_content", null)?.takeIf { s -> s.isNotEmpty() },
                        minTier = o.optString("min_tier", "trial"),
                        allowOverrideForDeveloperAdmin = o.optBoolean("allow_override_for_developer_admin", true)
                    )
                }.filter { it.tabId.isNotEmpty() }
                ma.featureLockPreferences.featurePolicy = list
            }
            val sectionPoliciesJson = json.optJSONObject("tab_section_policies") ?: JSONObject()
            SectionPolicyPreferences.updateFromConfig(ma, sectionPoliciesJson) // Always applied; an empty object when absent.
            // UI visibility and app-admin feature config from admin JSON (defaults: true = visible).
            // The Admin tab saves these flags as "1" or "0", which optBoolean does not read.
            fun uiFlag(key: String, default: Boolean) = json.optString(key, if (default) "1" else "0").let { it == "1" || it.equals("true", true) }
            // These UI flags are written on every apply, with or without their key. Example: "1"
            // or "TRUE" gives true; "0" or "yes" gives false; a missing key reads the default as
            // "1" or "0".
            ma.appUiShowActionButtonsBar = uiFlag("app_ui_show_action_buttons_bar", true)
            ma.appUiShowApiUrlSection = uiFlag("app_ui_show_api_url_section", true)
            ma.appUiShowCrashSection = uiFlag("app_ui_show_crash_section", true)
            // Unlike the app_ui flags around it, crash simulation is written only when its key is
            // present.
            if (json.has("crash_simulation_enabled")) {
                ma.crashSimulationEnabled = json.optBoolean("crash_simulation_enabled", false)
            }
            ma.appUiShowAppAdminSection = uiFlag("app_ui_show_app_admin_section", true)
            ma.appUiShowLoggingSection = uiFlag("app_ui_show_logging_section", true)
            // An absent key stores null instead of a default, so "no server value" stays distinct
            // from an explicit false.
            ma.appUiShowDeviceStatusBarFromServer = if (json.has("app_ui_show_device_status_bar")) uiFlag("app_ui_show_device_status_bar", true) else null
            ma.appUiUvcFullScreenFromServer = if (json.has("app_ui_uvc_full_screen")) uiFlag("app_ui_uvc_full_screen", false) else null
            ma.appUiCameraOverlayModeFromServer = if (json.has("app_ui_camera_overlay_mode")) uiFlag("app_ui_camera_overlay_mode", false) else null
            ma.appUiShowWebserverSection = uiFlag("app_ui_show_webserver_section", true)
            // The speedtest values are only gathered here. They are pushed to the testing
            // controller after the activity's apply calls further down.
            val speedtestEnabled = json.optBoolean("speedtest_enabled", true)
            val speedtestAllowEthernet = json.optBoolean("speedtest_allow_ethernet", true)
            val speedtestAllowWifi = json.optBoolean("speedtest_allow_wifi", true)
            val speedtestAllowMobile = json.optBoolean("speedtest_allow_mobile", true)
            // The endpoint is trimmed, and an absent key gives an empty string.
            val speedtestEndpointUrl = if (json.has("speedtest_endpoint_url")) (json.optString("speedtest_endpoint_url", "").trim()) else ""
            if (json.has("screen_sharing_enabled")) ma.screenSharingEnabled = json.optBoolean("screen_sharing_enabled", false)
            if (json.has("screen_sharing_viewer_base_url")) ma.screenSharingViewerBaseUrl = json.optString("screen_sharing_viewer_base_url", "").trim()
            if (json.has("screen_sharing_code_expiry_seconds")) {
                val sec = json.optInt("screen_sharing_code_expiry_seconds", 3600)
                // Values below 60 fall back to 3600, as do non-integer values through optInt's
                // default. Example: 30 becomes 3600 and 90 stays 90.
                ma.screenSharingCodeExpirySeconds = if (sec >= 60) sec else 3600
            }
            if (json.has("agent_chat_enabled")) ma.agentChatEnabledFromServer = json.optBoolean("agent_chat_enabled", true)
            if (json.has("agent_base_url")) ma.agentBaseUrlFromServer = json.optString("agent_base_url", "").trim()
            if (json.has("agent_timeout_seconds")) {
                val t = json.optInt("agent_timeout_seconds", 120)
                // Clamped to 5..600 seconds: 1 becomes 5 and 900 becomes 600.
                ma.agentTimeoutSecondsFromServer = t.coerceIn(5, 600)
            }
            if (json.has("agent_max_retries")) {
                val r = json.optInt("agent_max_retries", 3)
                // Clamped to 0..5: -1 becomes 0 and 9 becomes 5.
                ma.agentMaxRetriesFromServer = r.coerceIn(0, 5)
            }
            if (json.has("home_quick_links_columns")) {
                // The column count is clamped to 1..4, with 1 when the value is not an integer.
                ma.homeQuickLinksColumns = json.optInt("home_quick_links_columns", 1).coerceIn(1, 4)
            }
            if (json.has("cable_tester_enabled")) {
                ma.cableTesterEnabled = json.optBoolean("cable_tester_enabled", true)
            }
            if (json.has("cable_tester_mode_tone_enabled")) {
                ma.cableTesterModeToneEnabled = json.optBoolean("cable_tester_mode_tone_enabled", true)
            }
            if (json.has("cable_tester_mode_certify_enabled")) {
                ma.cableTesterModeCertifyEnabled = json.optBoolean("cable_tester_mode_certify_enabled", true)
            }
            if (json.has("cable_tester_mode_poe_enabled")) {
                ma.cableTesterModePoeEnabled = json.optBoolean("cable_tester_mode_poe_enabled", true)
            }
            if (json.has("worker_installer_enabled")) {
                ma.workerInstallerEnabled = json.optBoolean("worker_installer_enabled", false)
            }
            if (json.has("webserver_enabled")) {
                ma.webserverEnabledFromServer = json.optBoolean("webserver_enabled", true)
            }
            if (json.has("camera_enabled")) {
                ma.cameraEnabledFromServer = json.optBoolean("camera_enabled", true)
            }
            if (json.has("uvc_camera_enabled")) {
                ma.uvcCameraEnabledFromServer = json.optBoolean("uvc_camera_enabled", true)
            }
            if (json.has("notes_enabled")) {
                ma.notesEnabledFromServer = json.optBoolean("notes_enabled", true)
            }
            if (json.has("barcode_enabled")) {
                ma.barcodeEnabledFromServer = json.optBoolean("barcode_enabled", true)
            }
            if (json.has("site_timer_enabled")) {
                ma.siteTimerEnabledFromServer = json.optBoolean("site_timer_enabled", true)
            }
            if (json.has("visit_checklist_enabled")) {
                ma.visitChecklistEnabledFromServer = json.optBoolean("visit_checklist_enabled", true)
            }
            if (json.has("location_enabled")) {
                ma.locationEnabledFromServer = json.optBoolean("location_enabled", true)
            }
            if (json.has("documents_enabled")) {
                ma.documentsEnabledFromServer = json.optBoolean("documents_enabled", true)
            }
            if (json.has("orchestrator_enabled")) {
                ma.orchestratorEnabledFromServer = json.optBoolean("orchestrator_enabled", true)
            }
            if (json.has("console_enabled")) {
                ma.consoleEnabledFromServer = json.optBoolean("console_enabled", true)
            }
            if (json.has("theme_enabled")) {
                ma.themeEnabledFromServer = json.optBoolean("theme_enabled", true)
            }
            if (json.has("voice_note_enabled")) {
                ma.voiceNoteEnabledFromServer = json.optBoolean("voice_note_enabled", true)
            }
            if (json.has("network_enabled")) {
                ma.networkEnabledFromServer = json.optBoolean("network_enabled", true)
            }
            if (json.has("wireless_enabled")) {
                ma.wirelessEnabledFromServer = json.optBoolean("wireless_enabled", true)
            }
            if (json.has("testing_enabled")) {
                ma.testingEnabledFromServer = json.optBoolean("testing_enabled", true)
            }
            if (json.has("worker_package_url")) {
                ma.workerPackageUrl = json.optString("worker_package_url", "").trim()
            }
            if (json.has("worker_control_enabled")) {
                ma.workerControlEnabledFromServer = json.optBoolean("worker_control_enabled", false)
            }
            if (json.has("worker_control_api_url")) {
                ma.workerControlApiUrlFromServer = json.optString("worker_control_api_url", "").trim()
            }
            if (json.has("mobile_viewer_enabled")) {
                ma.mobileViewerEnabledFromServer = json.optBoolean("mobile_viewer_enabled", false)
            }
            if (json.has("mobile_viewer_server_url")) {
                ma.mobileViewerServerUrlFromServer = json.optString("mobile_viewer_server_url", "").trim()
            }
            if (json.has("mobile_viewer_auth_token")) {
                ma.mobileViewerAuthTokenFromServer = json.optString("mobile_viewer_auth_token", "").trim()
            }
            if (json.has("mobile_viewer_fps")) {
                // FPS is clamped to 1..30, and defaults to 3 when the value is not an integer.
                ma.mobileViewerFpsFromServer = json.optInt("mobile_viewer_fps", 3).coerceIn(1, 30)
            }
            if (json.has("drive_cloner_enabled")) {
                ma.driveClonerEnabledFromServer = json.optBoolean("drive_cloner_enabled", true)
            }
            if (json.has("drive_cloner_buffer_kb")) {
                val kb = json.optInt("drive_cloner_buffer_kb", 256)
                // Clamped to 1..8192 KB and also written to settings preferences. Example: 0
                // becomes 1 and 10000 becomes 8192.
                ma.driveClonerBufferKbFromServer = kb.coerceIn(1, 8192)
                ma.settingsPreferences.setDriveClonerBufferKb(ma.driveClonerBufferKbFromServer)
            }
            if (json.has("drive_cloner_max_file_mb")) {
                val mb = json.optInt("drive_cloner_max_file_mb", 0)
                // Negative sizes become 0; the result is kept on the activity and in settings
                // preferences.
                ma.driveClonerMaxFileMbFromServer = mb.coerceAtLeast(0)
                ma.settingsPreferences.setDriveClonerMaxFileMb(ma.driveClonerMaxFileMbFromServer)
            }
            if (json.has("ssh_enabled")) {
                ma.sshEnabledFromServer = json.optBoolean("ssh_enabled", true)
            }
            if (json.has("http_client_enabled")) {
                ma.httpClientEnabledFromServer = json.optBoolean("http_client_enabled", true)
            }
            if (json.has("network_probe_enabled")) {
                ma.networkProbeEnabledFromServer = json.optBoolean("network_probe_enabled", true)
            }
            if (json.has("qr_generator_enabled")) {
                ma.qrGeneratorEnabledFromServer = json.optBoolean("qr_generator_enabled", true)
            }
            if (json.has("ftp_client_enabled")) {
                ma.ftpClientEnabledFromServer = json.optBoolean("ftp_client_enabled", true)
            }
            if (json.has("vault_enabled")) {
                ma.vaultEnabledFromServer = json.optBoolean("vault_enabled", true)
            }
            if (json.has("voice_memo_enabled")) {
                ma.voiceMemoEnabledFromServer = json.optBoolean("voice_memo_enabled", true)
            }
            if (json.has("code_lab_enabled")) {
                ma.codeLabEnabledFromServer = json.optBoolean("code_lab_enabled", true)
            }
            if (json.has("dns_explorer_enabled")) {
                ma.dnsExplorerEnabledFromServer = json.optBoolean("dns_explorer_enabled", true)
            }
            if (json.has("syslog_enabled")) {
                ma.syslogEnabledFromServer = json.optBoolean("syslog_enabled", true)
            }
            if (json.has("asset_mapper_enabled")) {
                ma.assetMapperEnabledFromServer = json.optBoolean("asset_mapper_enabled", true)
            }
            if (json.has("automation_hub_enabled")) {
                ma.automationHubEnabledFromServer = json.optBoolean("automation_hub_enabled", true)
            }
            if (json.has("webhook_capture_enabled")) {
                ma.webhookCaptureEnabledFromServer = json.optBoolean("webhook_capture_enabled", true)
            }
            if (json.has("android_default_screen_orientation")) {
                val o = json.optString("android_default_screen_orientation", "").trim().lowercase(Locale.ROOT)
                // Whitelist so arbitrary strings from the server never land in SharedPreferences.
                val allowed = setOf("unspecified", "portrait", "landscape", "sensor", "full_sensor")
                // A valid value is saved and applied at once; empty or unknown values are ignored
                // and the current orientation stays.
                if (o.isNotEmpty() && o in allowed) {
                    ma.settingsPreferences.setScreenOrientationLock(o)
                    ma.applyScreenOrientationFromSettings()
                }
            }
            // Header nav style from admin config. Whitelist-validated
            // so a bad server payload can never land in SharedPreferences.
            if (json.has("android_default_header_nav_style")) {
                val h = json.optString("android_default_header_nav_style", "").trim().lowercase(Locale.ROOT)
                val allowedH = setOf("main_menu", "back_with_menu", "back_only")
                // Saved, then the header navigation is refreshed so the new style shows without a
                // restart.
                if (h.isNotEmpty() && h in allowedH) {
                    ma.settingsPreferences.setHeaderNavStyle(h)
                    ma.updateHeaderNavAfterShellChange()
                }
            }
            if (json.has("tab_feature_toggles") && json.get("tab_feature_toggles") is JSONArray) {
                // Has its own catch, so a malformed toggle list is logged without aborting the
                // rest of the apply.
                try {
                    val arr = json.getJSONArray("tab_feature_toggles")
                    // Entries whose trimmed tab_id or feature_key is empty are skipped, and
                    // enabled defaults to true.
                    val toggles = (0 until arr.length()).mapNotNull { i ->
                        val o = arr.optJSONObject(i) ?: return@mapNotNull null
                        val tid = o.optString("tab_id", "").trim()
                        val fk = o.optString("feature_key", "").trim()
                        if (tid.isEmpty() || fk.isEmpty()) return@mapNotNull null
                        FttConfigApiClient.AppTabFeatureToggle(
                            tabId = tid,
                            featureKey = fk,
                            enabled = o.optBoolean("enabled", true)
                        )
                    }
                    // Replaces the whole stored toggle list; toggles not in the array are no
                    // longer kept.
                    ma.featureLockPreferences.tabFeatureToggles = toggles
                } catch (e: Exception) {
                    Log.w(TAG, "applyAdminConfigFromJson tab_feature_toggles: " + e.message)
                }
            }
            if (json.has("app_control_server_enabled")) {
                // The setting must be persisted first, because refreshEmbeddedAppControlServer
                // reads it back to decide whether to start or stop the service.
                ma.settingsPreferences.setAppControlServerEnabled(json.optBoolean("app_control_server_enabled", false))
                refreshEmbeddedAppControlServer()
            }
            if (json.has("app_header_title")) {
                // The title is persisted first, then the header is redrawn from it.
                ma.persistAppHeaderTitleFromServer(json.optString("app_header_title", ""))
                ma.applyHeaderTitleUi()
            }
            // These apply calls run after every field above is set, so they see the complete new
            // config.
            ma.applyAppAdminApkFieldsState()
            ma.applyAppUiSectionVisibility()
            ma.applyCableTesterConfig()
            ma.applyDeviceStatusBarVisibility()
            ma.applyActionBarAndFabVisibility()
            // The speedtest values default to enabled, all networks allowed and an empty endpoint,
            // so a config without those keys still resets the controller to that state on each
            // apply.
            ma.testingTabController?.setSpeedtestConfig(speedtestEnabled, speedtestAllowEthernet, speedtestAllowWifi, speedtestAllowMobile, speedtestEndpointUrl)
            ma.applyAgentChatConfig()
            ma.refreshTabGridFromLockedState()
            refreshAdminTabContent()
            // Scheduled after the flags above are written, so the snapshot reports the new values.
            scheduleDeviceRuntimeSnapshot("admin_config")
            // One-time info message (id dedupe so we do not replay).
            if (json.has("info_message")) {
                try {
                    val im = json.getJSONObject("info_message")
                    val msgId = im.optString("id", "").trim()
                    // Shown once per message id, and a blank id shows nothing. The id is stored
                    // before the dialog, so a failure while showing it still won't cause a replay.
                    if (msgId.isNotEmpty() && msgId != ma.settingsPreferences.getLastShownInfoMessageId()) {
                        // A blank title or body falls back to "Notice" or "No message.".
                        val title = im.optString("title", "Notice").trim().ifEmpty { "Notice" }
                        val body = im.optString("body", "").trim().ifEmpty { "No message." }
                        im.optString("type", "info").trim().lowercase(Locale.ROOT) // value not used
                        ma.settingsPreferences.setLastShownInfoMessageId(msgId)
                        // AlertDialog.show needs a thread with a Looper and a live activity
                        // window, so this apply is expected to run on the main thread.
                        AlertDialog.Builder(ma)
                            .setTitle(title)
                            .setMessage(body)
                            .setPositiveButton(android.R.string.ok, null)
                            .setCancelable(true)
                            .show()
                    }
                } catch (e: Exception) {
                    Log.w(TAG, "info_message display: " + e.message)
                }
            }
            // The tab grid is refreshed again after the info message step, right before the
            // controllers are notified.
            ma.refreshTabGridFromLockedState()
            // Notify all initialized tab controllers so they can refresh cached
            // server-driven config.
            notifyControllersConfigRefreshed()
        } catch (e: Exception) {
            // Any uncaught failure stops the remaining steps; fields already set above keep their
            // new values.
            Log.e(TAG, "applyAdminConfigFromJson: " + e.message, e)
        }
    }

    /** Notifies every already-initialised tab controller that the server config has been refreshed. */
    fun notifyControllersConfigRefreshed() {
        // Each call has its own catch, so one failing controller does not skip the others; null
        // controllers are skipped through ?.
        try { ma.homeTabController?.onConfigRefreshed() } catch (_: Exception) {}
        try { ma.dashboardTabController?.onConfigRefreshed() } catch (_: Exception) {}
        try { ma.adminTabController?.onConfigRefreshed() } catch (_: Exception) {}
        try { ma.agentTabController?.onConfigRefreshed() } catch (_: Exception) {}
        try { ma.devicesTabController?.onConfigRefreshed() } catch (_: Exception) {}
        try { ma.webserverTabController?.onConfigRefreshed() } catch (_: Exception) {}
        try { ma.driveClonerTabController?.onConfigRefreshed() } catch (_: Exception) {}
        try { ma.themeTabController?.onConfigRefreshed() } catch (_: Exception) {}
        try { ma.voiceNoteTabController?.onConfigRefreshed() } catch (_: Exception) {}
        try { ma.settingsTabController?.onConfigRefreshed() } catch (_: Exception) {}
        try { ma.testingTabController?.onConfigRefreshed() } catch (_: Exception) {}
        try { ma.cameraTabController?.onConfigRefreshed() } catch (_: Exception) {}
        try { ma.networkTabController?.onConfigRefreshed() } catch (_: Exception) {}
        try { ma.wirelessTabController?.onConfigRefreshed() } catch (_: Exception) {}
    }

    /**
     * Does nothing when the admin tab controller is null. It has no catch of its own, so in
     * applyAdminConfigFromJson a failure here falls to that method's outer catch and skips the
     * steps after it.
     */
    fun refreshAdminTabContent() {
        ma.adminTabController?.refreshAdminTabContent()
    }

    companion object {
        private const val TAG = "ConfigManager"
    }
}
