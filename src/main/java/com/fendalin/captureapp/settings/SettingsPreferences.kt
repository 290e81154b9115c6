/*
 * Wraps one private SharedPreferences file, settings_prefs, with a typed getter and setter for
 * each setting; each setter saves with apply(). Many numeric setters clamp to a fixed range, and
 * some getters clamp again when reading, so a stored value outside the range still comes back
 * inside it. Tab-shell and header/toolbar chrome settings are not stored here: they are forwarded
 * to a new ThemeManagerPreferences on each call. Tab presentation settings are limited to a small
 * set of allowed strings and, for per-tab overrides, to ids in TabLaunchRegistry.standaloneTabIds.
 * Some lists are stored as JSON text inside single string keys.
 */
package com.fendalin.captureapp.settings

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import com.fendalin.captureapp.config.TabLaunchRegistry
import com.fendalin.captureapp.console.AppLogger
import com.fendalin.captureapp.theme.ThemeManagerPreferences
import org.json.JSONArray
import org.json.JSONObject

private const val KEY_TAB_BUTTON_SPACING_DP = "tab_button_spacing_dp"
private const val KEY_TAB_BUTTON_BORDER_DP = "tab_button_border_dp"
private const val KEY_TAB_BUTTON_HEIGHT_DP = "tab_button_height_dp"
private const val KEY_CARD_CONTENT_PADDING = "card_content_padding"
private const val KEY_TOOL_TAB_CONTENT_PADDING_DP = "tool_tab_content_padding_dp"
private const val KEY_DESKTOP_VIEW_URL = "desktop_view_base_url"
private const val KEY_TAB_GRID_COLUMNS = "tab_grid_columns"
private const val KEY_MENU_PREVIEW_IN_TAB = "menu_preview_in_tab"
private const val KEY_SEARCH_CONTEXT_AWARE = "search_context_aware"
private const val KEY_SEARCH_DEFAULT_VISIBLE = "search_default_visible"
private const val KEY_KEEP_SCREEN_ON = "keep_screen_on"
private const val KEY_BIG_TAP_MODE = "big_tap_mode"
private const val KEY_SHOW_GLOBAL_QUICK_NOTE_FAB = "show_global_quick_note_fab"
private const val KEY_QUICK_NOTE_FAB_LOCKED = "quick_note_fab_locked"
private const val KEY_QUICK_NOTE_FAB_X_NORM = "quick_note_fab_x_norm"
private const val KEY_QUICK_NOTE_FAB_Y_NORM = "quick_note_fab_y_norm"
private const val KEY_SHOW_LOCATION_BUTTON = "show_location_services_button"
private const val KEY_SHOW_DEVICE_STATUS_BAR = "show_device_status_bar"
private const val KEY_SHOW_AGENT_COMS_STATUS_BAR = "show_agent_coms_status_bar"
private const val KEY_BARCODE_DUPLICATE_CONFIRM = "barcode_duplicate_confirm"
private const val KEY_BARCODE_SELECTIVE_SCAN = "barcode_selective_scan"
private const val KEY_BARCODE_MULTI_SCAN = "barcode_multi_scan"
private const val KEY_BARCODE_TORCH = "barcode_torch_on"
private const val KEY_BARCODE_CAPTURE_PHOTO = "barcode_capture_photo"
private const val KEY_BARCODE_OVERLAY = "barcode_overlay"
private const val KEY_BARCODE_OVERLAY_TYPE = "barcode_overlay_type"
private const val KEY_BARCODE_SCAN_DISPLAY_DELAY_MS = "barcode_scan_display_delay_ms"
private const val KEY_FORCE_MOBILE_VIEWER = "force_show_mobile_viewer_tab"
private const val KEY_TAB_PRESENTATION_GLOBAL = "tab_presentation_global_default"
private const val KEY_TAB_PRESENTATION_OVERRIDES_JSON = "tab_presentation_overrides_json"
private const val KEY_SHOW_ACTION_BUTTONS_BAR = "show_action_buttons_bar"
private const val KEY_ACTION_BUTTON_IDS = "action_button_ids"
private const val KEY_SHOW_FAB = "show_fab"
private const val KEY_SHARED_AUTH_TOKEN = "shared_auth_token"
private const val KEY_FTT_URL = "ftt_base_url"
private const val KEY_AUTOMATION_URL = "automation_base_url"
private const val KEY_SITE_TIMER_ALARM_RINGTONE_URI = "site_timer_alarm_ringtone_uri"
private const val KEY_SITE_TIMER_ALARM_VIBRATE = "site_timer_alarm_vibrate"
private const val KEY_STARTUP_TAB_ID = "startup_tab_id"
private const val KEY_LAST_SHOWN_INFO_MESSAGE_ID = "last_shown_info_message_id"
private const val KEY_CRASH_AUTO_REPORT = "crash_auto_report"
private const val KEY_CRASH_SHOW_SEND_REPORT_BTN = "crash_show_send_report_btn"
private const val KEY_DRIVE_CLONER_ENABLED = "drive_cloner_enabled"
private const val KEY_DRIVE_CLONER_MAX_FILE_MB = "drive_cloner_max_file_mb"
private const val KEY_DRIVE_CLONER_BUFFER_KB = "drive_cloner_buffer_kb"
private const val KEY_MENU_GRID_HEIGHT_DP = "menu_grid_height_dp"
private const val KEY_APP_EVENT_WEBHOOK_ENABLED = "app_event_webhook_enabled"
private const val KEY_APP_EVENT_WEBHOOK_URL = "app_event_webhook_url"
private const val KEY_CONSOLE_DETAIL = "console_detail"
private const val CONSOLE_DETAIL_BRIEF = "brief"
private const val CONSOLE_DETAIL_VERBOSE = "verbose"
private const val KEY_CONSOLE_LAST_SENT_INDEX = "console_last_sent_index"
private const val KEY_CONSOLE_AUTO_SEND_LOGS = "console_auto_send_logs"
private const val KEY_SCREEN_ORIENTATION_LOCK = "screen_orientation_lock"
private const val KEY_EXTRA_QUICK_TRIGGERS_JSON = "extra_quick_triggers_json"
private const val KEY_LAST_ADMIN_CONFIG_JSON = "last_admin_config_json"
private const val PREFS_NAME = "settings_prefs"

/** Default action button IDs. */
val DEFAULT_ACTION_BUTTON_IDS = listOf("refresh", "access", "apk", "website")


/**
 * Device-local app / shell preferences.
 * Theme/chrome state: see [ThemeManagerPreferences].
 */
class SettingsPreferences(private val context: Context) {

    // Every instance opens the same named file, so separately built instances (such as the one
    // SettingsExporter creates) read and write the same values.
    private val prefs: SharedPreferences =
        context.getSharedPreferences("settings_prefs", Context.MODE_PRIVATE)

    fun getBigTapMode(): Boolean = prefs.getBoolean("big_tap_mode", false)

    fun setBigTapMode(enabled: Boolean) {
        // apply() updates the in-memory copy at once and writes to disk in the background, so a
        // following get on this file already sees the new value.
        prefs.edit().putBoolean("big_tap_mode", enabled).apply()
    }

    fun getShowActionButtonsBar(): Boolean = prefs.getBoolean("show_action_buttons_bar", true)

    fun setShowActionButtonsBar(show: Boolean) {
        prefs.edit().putBoolean("show_action_buttons_bar", show).apply()
    }

    fun getShowFab(): Boolean = prefs.getBoolean("show_fab", false)

    fun setShowFab(show: Boolean) {
        prefs.edit().putBoolean("show_fab", show).apply()
    }

    /** Order of icons on the main action bar; falls back to the defaults when unset, empty or invalid. */
    fun getActionButtonIds(): List<String> {
        // A missing key returns the defaults without parsing.
        val raw = prefs.getString("action_button_ids", null) ?: return DEFAULT_ACTION_BUTTON_IDS
        return try {
            val arr = JSONArray(raw)
            val out = mutableListOf<String>()
            for (i in 0 until arr.length()) {
                // Entries are trimmed and blank ones dropped. For example ["refresh"," ","apk"]
                // gives [refresh, apk], while [] or ["",""] falls back to the defaults, and text
                // that is not JSON falls back through the catch.
                val id = arr.optString(i, "").trim()
                if (id.isNotEmpty()) out.add(id)
            }
            out.ifEmpty { DEFAULT_ACTION_BUTTON_IDS }
        } catch (e: Exception) {
            DEFAULT_ACTION_BUTTON_IDS
        }
    }

    fun setActionButtonIds(ids: List<String>) {
        // Stored without filtering. An empty list is saved as "[]", which the getter reads back as
        // the defaults.
        val arr = JSONArray(ids)
        prefs.edit().putString("action_button_ids", arr.toString()).apply()
    }

    fun getBarcodeMultiScan(): Boolean = prefs.getBoolean("barcode_multi_scan", false)

    fun setBarcodeMultiScan(enabled: Boolean) {
        prefs.edit().putBoolean("barcode_multi_scan", enabled).apply()
    }

    fun getBarcodeSelectiveScan(): Boolean = prefs.getBoolean("barcode_selective_scan", false)

    fun setBarcodeSelectiveScan(enabled: Boolean) {
        prefs.edit().putBoolean("barcode_selective_scan", enabled).apply()
    }

    fun getBarcodeOverlay(): Boolean = prefs.getBoolean("barcode_overlay", false)

    fun setBarcodeOverlay(enabled: Boolean) {
        prefs.edit().putBoolean("barcode_overlay", enabled).apply()
    }

    // The elvis covers a null returned by getString; any stored string, known or not, is returned
    // as is.
    fun getBarcodeOverlayType(): String = prefs.getString("barcode_overlay_type", "viewfinder") ?: "viewfinder"

    fun setBarcodeOverlayType(type: String) {
        prefs.edit().putString("barcode_overlay_type", type).apply()
    }

    fun getBarcodeTorch(): Boolean = prefs.getBoolean("barcode_torch_on", false)

    fun setBarcodeTorch(on: Boolean) {
        prefs.edit().putBoolean("barcode_torch_on", on).apply()
    }

    /** When true, ask for confirmation before adding a duplicate barcode. Default on. */
    fun getBarcodeDuplicateConfirm(): Boolean = prefs.getBoolean("barcode_duplicate_confirm", true)

    fun setBarcodeDuplicateConfirm(enabled: Boolean) {
        prefs.edit().putBoolean("barcode_duplicate_confirm", enabled).apply()
    }

    /** Prevent screen sleep while the capture app is in the foreground. Default off. */
    fun getKeepScreenOn(): Boolean = prefs.getBoolean("keep_screen_on", false)

    fun setKeepScreenOn(enabled: Boolean) {
        prefs.edit().putBoolean("keep_screen_on", enabled).apply()
    }

    // --- Console log mode (brief or verbose) ---
    fun getConsoleDetail(): String = prefs.getString("console_detail", "brief") ?: "brief"

    fun setConsoleDetail(value: String) {
        prefs.edit().putString("console_detail", value).apply()
    }

    // Only the exact string "verbose" counts; any other stored value behaves as brief.
    fun isConsoleVerbose(): Boolean = getConsoleDetail() == "verbose"

    // --- Crash report (Console setup) ---
    fun getCrashShowSendReportButton(): Boolean = prefs.getBoolean("crash_show_send_report_btn", true)

    fun setCrashShowSendReportButton(show: Boolean) {
        prefs.edit().putBoolean("crash_show_send_report_btn", show).apply()
    }

    fun getCrashAutoReport(): Boolean = prefs.getBoolean("crash_auto_report", true)

    fun setCrashAutoReport(enabled: Boolean) {
        prefs.edit().putBoolean("crash_auto_report", enabled).apply()
    }

    // --- Console automated log sender ---
    fun isConsoleAutoSendLogs(): Boolean = prefs.getBoolean("console_auto_send_logs", false)

    fun setConsoleAutoSendLogs(enabled: Boolean) {
        prefs.edit().putBoolean("console_auto_send_logs", enabled).apply()
    }

    fun getConsoleLastSentIndex(): Int = prefs.getInt("console_last_sent_index", 0)

    fun setConsoleLastSentIndex(index: Int) {
        // Negative indexes are stored as 0.
        prefs.edit().putInt("console_last_sent_index", index.coerceAtLeast(0)).apply()
    }

    // --- Site timer alarm ---

    /** URI of the alarm sound, or null when unset. */
    fun getSiteTimerAlarmRingtoneUri(): String? = prefs.getString("site_timer_alarm_ringtone_uri", null)

    fun setSiteTimerAlarmRingtoneUri(uri: String?) {
        // Passing null to putString removes the key, so the getter returns null again.
        prefs.edit().putString("site_timer_alarm_ringtone_uri", uri).apply()
    }

    /** Whether to vibrate when the timer alarm fires (default true). */
    fun getSiteTimerAlarmVibrate(): Boolean = prefs.getBoolean("site_timer_alarm_vibrate", true)

    fun setSiteTimerAlarmVibrate(enabled: Boolean) {
        prefs.edit().putBoolean("site_timer_alarm_vibrate", enabled).apply()
    }

    // --- Device status bar ---
    fun getShowDeviceStatusBar(): Boolean = prefs.getBoolean("show_device_status_bar", false)

    fun setShowDeviceStatusBar(show: Boolean) {
        prefs.edit().putBoolean("show_device_status_bar", show).apply()
    }

    // --- Id of the last info message shown ---
    fun getLastShownInfoMessageId(): String? = prefs.getString("last_shown_info_message_id", null)

    fun setLastShownInfoMessageId(id: String?) {
        // Null is saved as an empty string rather than removed, so after clearing, the getter
        // returns "" instead of null.
        prefs.edit().putString("last_shown_info_message_id", id ?: "").apply()
    }


    // --- Cloner
    fun getDriveClonerEnabled(): Boolean = prefs.getBoolean("drive_cloner_enabled", true)

    fun setDriveClonerEnabled(enabled: Boolean) {
        prefs.edit().putBoolean("drive_cloner_enabled", enabled).apply()
    }

    // Clamped on read and on write to 1..8192 KB; a stored 0 reads back as 1.
    fun getDriveClonerBufferKb(): Int = prefs.getInt("drive_cloner_buffer_kb", 256).coerceIn(1, 8192)

    fun setDriveClonerBufferKb(kb: Int) {
        prefs.edit().putInt("drive_cloner_buffer_kb", kb.coerceIn(1, 8192)).apply()
    }

    /** Maximum file size in MB for cloning. 0 = no cap. */
    fun getDriveClonerMaxFileMb(): Int = prefs.getInt("drive_cloner_max_file_mb", 0).coerceAtLeast(0)

    // Negative sizes become 0, which the getter's doc treats as no cap.
    fun setDriveClonerMaxFileMb(mb: Int) {
        prefs.edit().putInt("drive_cloner_max_file_mb", mb.coerceAtLeast(0)).apply()
    }

    // --- Last applied admin config JSON ---
    fun getLastAdminConfigJson(): String? = prefs.getString("last_admin_config_json", null)

    // Saved verbatim without parsing.
    fun setLastAdminConfigJson(json: String) {
        prefs.edit().putString("last_admin_config_json", json).apply()
    }

    /** Screen orientation lock mode (device-local). */
    fun getScreenOrientationLock(): String =
        prefs.getString("screen_orientation_lock", "unspecified")
            ?: "unspecified"

    // Any string is saved; the getter returns "unspecified" only when the key is missing.
    fun setScreenOrientationLock(mode: String) {
        prefs.edit().putString("screen_orientation_lock", mode).apply()
    }

    /** Back arrow vs hamburger in the top menu/nav strip. */
    fun getHeaderNavStyle(): String = themeChrome().headerNavStyle

    // Forwarded to ThemeManagerPreferences, so this value lives in that class's storage, not in
    // settings_prefs.
    fun setHeaderNavStyle(style: String) { themeChrome().headerNavStyle = style }

    /** App event webhook URL (trimmed). */
    fun getAppEventWebhookUrl(): String = prefs.getString("app_event_webhook_url", "")?.trim() ?: ""

    fun setAppEventWebhookUrl(url: String) {
        // Trimmed on write, and the getter trims again for values written by other means.
        prefs.edit().putString("app_event_webhook_url", url.trim()).apply()
    }

    fun isAppEventWebhookEnabled(): Boolean = prefs.getBoolean("app_event_webhook_enabled", false)

    fun setAppEventWebhookEnabled(enabled: Boolean) {
        prefs.edit().putBoolean("app_event_webhook_enabled", enabled).apply()
    }

    /** Optional FTT base URL (trimmed). */
    fun getFttBaseUrl(): String = prefs.getString("ftt_base_url", "")?.trim() ?: ""

    fun setFttBaseUrl(url: String) {
        prefs.edit().putString("ftt_base_url", url.trim()).apply()
    }

    /** Automation endpoint base URL (trimmed). */
    fun getAutomationBaseUrl(): String = prefs.getString("automation_base_url", "")?.trim() ?: ""

    fun setAutomationBaseUrl(url: String) {
        prefs.edit().putString("automation_base_url", url.trim()).apply()
    }

    /** Optional base URL for the desktop view host (trimmed). */
    fun getDesktopViewBaseUrl(): String = prefs.getString("desktop_view_base_url", "")?.trim() ?: ""

    fun setDesktopViewBaseUrl(url: String) {
        prefs.edit().putString("desktop_view_base_url", url.trim()).apply()
    }

    // A stored blank value is reported as null, the same as a missing key.
    fun getSharedAuthToken(): String? = prefs.getString("shared_auth_token", null)?.takeIf { it.isNotBlank() }

    fun setSharedAuthToken(token: String?) {
        // Null or blank removes the key instead of saving an empty string; other tokens are
        // trimmed before saving.
        if (token.isNullOrBlank()) {
            prefs.edit().remove("shared_auth_token").apply()
        } else {
            prefs.edit().putString("shared_auth_token", token.trim()).apply()
        }
    }

    // --- Barcode scan display delay (ms) ---
    fun getBarcodeScanDisplayDelayMs(): Int = prefs.getInt("barcode_scan_display_delay_ms", 2000)

    fun setBarcodeScanDisplayDelayMs(ms: Int) {
        // Clamped to 0..10000 ms on write only; the getter returns the stored value or 2000.
        prefs.edit().putInt("barcode_scan_display_delay_ms", ms.coerceIn(0, 10000)).apply()
    }

    /** Whether a photo is captured on barcode scan. Default off. */
    fun isBarcodeCapturePhotoEnabled(): Boolean = prefs.getBoolean("barcode_capture_photo", false)

    fun setBarcodeCapturePhotoEnabled(enabled: Boolean) {
        prefs.edit().putBoolean("barcode_capture_photo", enabled).apply()
    }

    // --- Voice hotword ---
    fun getVoiceHotword(): String? = prefs.getString("voice_hotword", null)

    fun setVoiceHotword(hotword: String) {
        // Saved exactly as given, with no trimming and no removal for empty input.
        prefs.edit().putString("voice_hotword", hotword).apply()
    }

    /**
     * Spoken phrase for the **save** action; null when unset.
     */
    fun getVoiceSaveHotword(): String? = prefs.getString("voice_save_hotword", null)

    fun setVoiceSaveHotword(phrase: String?) {
        // Trimmed, and null or empty input removes the key, so the getter returns null.
        val v = phrase?.trim()?.takeIf { it.isNotEmpty() }
        if (v == null) prefs.edit().remove("voice_save_hotword").apply()
        else prefs.edit().putString("voice_save_hotword", v).apply()
    }

    /** Emit a short sound whenever the hotword listener returns to listening. */
    fun getVoiceHotwordListenCycleSound(): Boolean = prefs.getBoolean("voice_hotword_listen_cycle_sound", false)

    fun setVoiceHotwordListenCycleSound(on: Boolean) {
        prefs.edit().putBoolean("voice_hotword_listen_cycle_sound", on).apply()
    }

    /** Silence (ms) after a transcribe before stopping. */
    fun getVoiceHotwordPostTranscribeSilenceMs(): Long =
        prefs.getLong("voice_hotword_post_transcribe_silence_ms", 2500L)

    fun setVoiceHotwordPostTranscribeSilenceMs(ms: Long) {
        // Clamped to 800..20000 ms; for example 500 is saved as 800.
        prefs.edit()
            .putLong("voice_hotword_post_transcribe_silence_ms", ms.coerceIn(800L, 20_000L))
            .apply()
    }

    // --- Site timer milestone notification interval (0 = disabled) ---
    fun getSiteTimerMilestoneIntervalSec(): Long = prefs.getLong("site_timer_milestone_interval_sec", 0L)

    fun setSiteTimerMilestoneIntervalSec(sec: Long) {
        // Negative values become 0, which the section comment treats as disabled.
        prefs.edit().putLong("site_timer_milestone_interval_sec", sec.coerceAtLeast(0L)).apply()
    }

    // --- Beta features ---
    fun isBetaFeaturesEnabled(): Boolean = prefs.getBoolean("beta_features_enabled", false)

    fun setBetaFeaturesEnabled(enabled: Boolean) {
        prefs.edit().putBoolean("beta_features_enabled", enabled).apply()
    }

    /** Draggable overlay. Default off. */
    fun isDraggableOverlayEnabled(): Boolean = prefs.getBoolean("draggable_overlay_enabled", false)

    fun setDraggableOverlayEnabled(enabled: Boolean) {
        prefs.edit().putBoolean("draggable_overlay_enabled", enabled).apply()
    }

    // --- Connectivity / monitor durations ---
    fun getSignalMonitorDurationSec(): Int = prefs.getInt("signal_monitor_duration_sec", 30)

    fun setSignalMonitorDurationSec(sec: Int) {
        // Clamped to 5..300 seconds on write; the getter defaults to 30.
        prefs.edit().putInt("signal_monitor_duration_sec", sec.coerceIn(5, 300)).apply()
    }

    fun getWirelessSampleIntervalMs(): Int = prefs.getInt("wireless_sample_interval_ms", 1000)

    fun setWirelessSampleIntervalMs(ms: Int) {
        // Clamped to 500..10000 ms on write; the getter defaults to 1000.
        prefs.edit().putInt("wireless_sample_interval_ms", ms.coerceIn(500, 10000)).apply()
    }

    fun getWifiScanDurationSec(): Int = prefs.getInt("wifi_scan_duration_sec", 5)

    fun setWifiScanDurationSec(sec: Int) {
        // Clamped to 3..60 seconds on write; the getter defaults to 5.
        prefs.edit().putInt("wifi_scan_duration_sec", sec.coerceIn(3, 60)).apply()
    }

    fun getChannelAnalysisDurationSec(): Int = prefs.getInt("channel_analysis_duration_sec", 5)

    fun setChannelAnalysisDurationSec(sec: Int) {
        // Same 3..60 second range and default of 5 as the Wi-Fi scan duration.
        prefs.edit().putInt("channel_analysis_duration_sec", sec.coerceIn(3, 60)).apply()
    }

    // --- App control server ---
    fun isAppControlServerEnabled(): Boolean = prefs.getBoolean("app_control_server_enabled", false)

    fun setAppControlServerEnabled(enabled: Boolean) {
        prefs.edit().putBoolean("app_control_server_enabled", enabled).apply()
    }

    fun getAppControlServerPort(): Int = prefs.getInt("app_control_server_port", 27182)

    fun setAppControlServerPort(port: Int) {
        // Clamped to 1024..65535; for example 80 is saved as 1024. The getter returns 27182 when
        // unset.
        prefs.edit().putInt("app_control_server_port", port.coerceIn(1024, 65535)).apply()
    }

    fun getAppControlPollIntervalSec(): Int = prefs.getInt("app_control_poll_interval_sec", 10)

    fun setAppControlPollIntervalSec(sec: Int) {
        // Clamped to 5..120 seconds; the getter defaults to 10.
        prefs.edit().putInt("app_control_poll_interval_sec", sec.coerceIn(5, 120)).apply()
    }

    /**
     * When true, the Mobile Viewer tab is always shown. Default on.
     */
    fun getForceMobileViewerTab(): Boolean = prefs.getBoolean("force_show_mobile_viewer_tab", true)

    fun setForceMobileViewerTab(enabled: Boolean) {
        prefs.edit().putBoolean("force_show_mobile_viewer_tab", enabled).apply()
    }

    /** How top-level tabs are styled in the main shell. */
    fun getTabShellPreset(): String = themeChrome().tabShellPreset

    // The tab-shell preset and the option flags below all read and write ThemeManagerPreferences,
    // not this file.
    fun setTabShellPreset(mode: String) { themeChrome().tabShellPreset = mode }

    fun getTabShellOptWideGap(): Boolean = themeChrome().tabShellOptWideGap

    fun setTabShellOptWideGap(on: Boolean) { themeChrome().tabShellOptWideGap = on }

    fun getTabShellOptProminentCards(): Boolean = themeChrome().tabShellOptProminentCards

    fun setTabShellOptProminentCards(on: Boolean) { themeChrome().tabShellOptProminentCards = on }

    fun getTabShellOptDenseToolbar(): Boolean = themeChrome().tabShellOptDenseToolbar

    fun setTabShellOptDenseToolbar(on: Boolean) { themeChrome().tabShellOptDenseToolbar = on }

    fun getToolScreenToolbarNavMode(): String = themeChrome().toolScreenToolbarNavMode

    fun setToolScreenToolbarNavMode(mode: String) { themeChrome().toolScreenToolbarNavMode = mode }

    /** Tab id selected on launch; defaults to homeTab. */
    fun getStartupTabId(): String =
        prefs.getString("startup_tab_id", "homeTab")?.trim()?.takeIf { it.isNotEmpty() } ?: "homeTab"

    fun setStartupTabId(tabId: String) {
        // Trimmed, with blank input saved as homeTab. The getter also trims and falls back to
        // homeTab, so the result is never empty.
        prefs.edit().putString("startup_tab_id", tabId.trim().ifEmpty { "homeTab" }).apply()
    }

    /**
     * Optional global quick-note FAB for the main shell. Default off.
     */
    fun getShowGlobalQuickNoteFab(): Boolean = prefs.getBoolean("show_global_quick_note_fab", false)

    fun setShowGlobalQuickNoteFab(show: Boolean) {
        prefs.edit().putBoolean("show_global_quick_note_fab", show).apply()
    }

    /** Normalized position in the main content area: x=0 left, 1 right; y=0 top, 1 bottom. */
    fun getQuickNoteFabXNorm(): Float =
        prefs.getFloat("quick_note_fab_x_norm", 0.92f).coerceIn(0.05f, 0.98f)

    // Both coordinates are clamped on read as well as on write, so a stored value outside the
    // range still comes back inside it.
    fun getQuickNoteFabYNorm(): Float =
        prefs.getFloat("quick_note_fab_y_norm", 0.72f).coerceIn(0.05f, 0.95f)

    // Both coordinates are written in one edit. For example (1.2, -0.1) is saved as (0.98, 0.05).
    fun setQuickNoteFabPositionNorm(x: Float, y: Float) {
        prefs.edit()
            .putFloat("quick_note_fab_x_norm", x.coerceIn(0.05f, 0.98f))
            .putFloat("quick_note_fab_y_norm", y.coerceIn(0.05f, 0.95f))
            .apply()
    }

    /** When true, quick-note FAB cannot be dragged. */
    fun isQuickNoteFabLocked(): Boolean = prefs.getBoolean("quick_note_fab_locked", true)

    fun setQuickNoteFabLocked(locked: Boolean) {
        prefs.edit().putBoolean("quick_note_fab_locked", locked).apply()
    }

    fun getExtraQuickTriggersJson(): String =
        prefs.getString("extra_quick_triggers_json", "[]") ?: "[]"

    fun setExtraQuickTriggersJson(json: String) {
        // Blank input is saved as "[]". The text is trimmed but not parsed, so it may not be valid
        // JSON.
        prefs.edit().putString("extra_quick_triggers_json", json.trim().ifEmpty { "[]" }).apply()
    }

    // Untyped access to any key in the same file, including keys the typed methods use. Values are
    // saved verbatim.
    fun getString(key: String, default: String): String = prefs.getString(key, default) ?: default

    fun setString(key: String, value: String) {
        prefs.edit().putString(key, value).apply()
    }

    /** App-wide default for how tabs are presented; unknown values fall back to registry_default. */
    fun getTabPresentationGlobalDefault(): String {
        // Trimmed; a missing or unknown value reads as registry_default.
        val v = prefs.getString(TAB_PRESENTATION_GLOBAL_KEY, null)?.trim().orEmpty()
        return when (v) {
            TAB_PRESENTATION_GLOBAL_PREFER_MAIN_SHELL,
            TAB_PRESENTATION_GLOBAL_PREFER_STANDALONE,
            TAB_PRESENTATION_GLOBAL_REGISTRY_DEFAULT,
            -> v
            else -> TAB_PRESENTATION_GLOBAL_REGISTRY_DEFAULT
        }
    }

    fun setTabPresentationGlobalDefault(mode: String) {
        // Unknown modes are silently saved as registry_default rather than rejected.
        val v = when (mode) {
            TAB_PRESENTATION_GLOBAL_PREFER_MAIN_SHELL,
            TAB_PRESENTATION_GLOBAL_PREFER_STANDALONE,
            TAB_PRESENTATION_GLOBAL_REGISTRY_DEFAULT,
            -> mode
            else -> TAB_PRESENTATION_GLOBAL_REGISTRY_DEFAULT
        }
        prefs.edit().putString(TAB_PRESENTATION_GLOBAL_KEY, v).apply()
    }

    /**
     * Effective per-tab override, or null when the tab is not listed / is registry_default / not a
     * standalone-capable tab / invalid.
     */
    fun getTabPresentationOverrideForTab(tabId: String): String? {
        // A missing key, an empty string or an empty object short-circuits to null without
        // parsing.
        val raw = prefs.getString(TAB_PRESENTATION_OVERRIDES_KEY, null)?.trim().orEmpty()
        if (raw.isEmpty() || raw == "{}") return null
        return try {
            val o = JSONObject(raw)
            if (!o.has(tabId)) return null
            val v = o.optString(tabId, "").trim()
            // registry_default is allowed in storage but means no override here. It is checked
            // before tab membership, so it returns null for any tab.
            if (v.isEmpty() || v == TAB_PRESENTATION_VALUE_REGISTRY_DEFAULT) return null
            // Checked on every read, so an override saved for a tab that is no longer in
            // standaloneTabIds is ignored. Example: {"x":"standalone"} returns "standalone" only
            // while x is in that set.
            if (!TabLaunchRegistry.standaloneTabIds.contains(tabId)) return null
            if (v !in ALLOWED_OVERRIDE_VALUES) return null
            v
        } catch (e: Exception) {
            Log.e(TAG, "getTabPresentationOverrideForTab: ${e.message}", e)
            null
        }
    }

    /** Raw JSON object for Settings UI (keys = tab ids in [TabLaunchRegistry.standaloneTabIds]). */
    fun getTabPresentationOverridesJsonRaw(): String =
        prefs.getString(TAB_PRESENTATION_OVERRIDES_KEY, "{}")?.trim()?.takeIf { it.isNotEmpty() } ?: "{}"

    /**
     * Validates and saves overrides JSON from Settings. Invalid tab ids or values are rejected.
     * @return null if saved; error message if rejected.
     */
    fun setTabPresentationOverridesJsonFromUser(raw: String): String? {
        // Blank input becomes "{}", which clears every override when saved.
        val trimmed = raw.trim().ifEmpty { "{}" }
        return try {
            val o = JSONObject(trimmed)
            // Stops at the first bad entry and returns its message, so nothing is saved unless
            // every key and value passes.
            val keys = o.keys()
            while (keys.hasNext()) {
                val k = keys.next()
                // Non-string values are turned into their string form, so a number such as 1
                // becomes "1" and fails the value check.
                val v = o.optString(k, "").trim()
                if (!TabLaunchRegistry.standaloneTabIds.contains(k)) {
                    return "Unknown or non-tool tab id: $k"
                }
                // registry_default passes here and is saved, though the per-tab getter reads it as
                // no override.
                if (v !in ALLOWED_OVERRIDE_VALUES) {
                    return "Invalid value for $k: use $TAB_PRESENTATION_VALUE_MAIN_SHELL, " +
                        "$TAB_PRESENTATION_VALUE_STANDALONE, or $TAB_PRESENTATION_VALUE_REGISTRY_DEFAULT"
                }
            }
            // The trimmed text the user entered is saved, not a re-serialized copy, so their
            // spacing and key order are kept.
            prefs.edit().putString(TAB_PRESENTATION_OVERRIDES_KEY, trimmed).apply()
            null
        } catch (e: Exception) {
            // Malformed JSON such as a missing brace lands here; the parser's message is returned
            // to the caller.
            AppLogger.error(TAG, "setTabPresentationOverridesJsonFromUser: ${e.message}")
            "Invalid JSON: ${e.message}"
        }
    }

    // --- Menu grid height ---
    fun getMenuGridHeightDp(): Int = prefs.getInt("menu_grid_height_dp", 220).coerceIn(120, 720)

    // Clamped to 120..720 dp; the getter clamps the same way.
    fun setMenuGridHeightDp(dp: Int) {
        prefs.edit().putInt("menu_grid_height_dp", dp.coerceIn(120, 720)).apply()
    }

    // --- Tab grid columns ---
    fun getTabGridColumns(): Int = prefs.getInt("tab_grid_columns", 2).coerceIn(1, 4)

    // Clamped to 1..4 columns; for example 6 is saved as 4.
    fun setTabGridColumns(columns: Int) {
        prefs.edit().putInt("tab_grid_columns", columns.coerceIn(1, 4)).apply()
    }

    // --- Tube / preset page: tab button height (dp) ---
    fun getTabButtonHeightDp(): Int = prefs.getInt("tab_button_height_dp", 56).coerceIn(40, 120)

    // Clamped to 40..120 dp, matching the getter.
    fun setTabButtonHeightDp(heightDp: Int) {
        prefs.edit().putInt("tab_button_height_dp", heightDp.coerceIn(40, 120)).apply()
    }

    // --- Tube / preset page: tab button border ---
    fun getTabButtonBorderDp(): Int = prefs.getInt("tab_button_border_dp", 1).coerceIn(0, 4)

    // Clamped to 0..4 dp, matching the getter.
    fun setTabButtonBorderDp(v: Int) {
        prefs.edit().putInt("tab_button_border_dp", v.coerceIn(0, 4)).apply()
    }

    // A separate flag from the border width, so the border can be enabled with a width of 0.
    fun getTabButtonBorderEnabled(): Boolean = prefs.getBoolean("tab_button_border_enabled", true)

    fun setTabButtonBorderEnabled(v: Boolean) {
        prefs.edit().putBoolean("tab_button_border_enabled", v).apply()
    }

    // --- Tube / preset page: space between tab button rows (dp) ---
    fun getTabButtonSpacingDp(): Int = prefs.getInt("tab_button_spacing_dp", 4).coerceIn(0, 16)

    // Clamped to 0..16 dp, matching the getter.
    fun setTabButtonSpacingDp(v: Int) {
        prefs.edit().putInt("tab_button_spacing_dp", v.coerceIn(0, 16)).apply()
    }

    fun isMenuPreviewInTabEnabled(): Boolean = prefs.getBoolean("menu_preview_in_tab", false)

    fun setMenuPreviewInTabEnabled(enabled: Boolean) {
        prefs.edit().putBoolean("menu_preview_in_tab", enabled).apply()
    }

    fun isSearchContextAwareEnabled(): Boolean = prefs.getBoolean("search_context_aware", true)

    fun setSearchContextAwareEnabled(enabled: Boolean) {
        prefs.edit().putBoolean("search_context_aware", enabled).apply()
    }

    // --- Default search visibility (whether search bar starts visible) ---
    fun isSearchDefaultVisible(): Boolean = prefs.getBoolean("search_default_visible", false)

    fun setSearchDefaultVisible(visible: Boolean) {
        prefs.edit().putBoolean("search_default_visible", visible).apply()
    }

    // --- Card content padding (dp): compact=8, normal=12, comfortable=16 ---
    fun getCardContentPadding(): String = prefs.getString("card_content_padding", "normal") ?: "normal"

    fun setCardContentPadding(level: String) {
        // Any string is saved; getCardContentPaddingDp maps values that are not recognised to the
        // normal size.
        prefs.edit().putString("card_content_padding", level).apply()
    }

    // Turns the stored level into dp. For example "compact" gives 8, "comfortable" 16, and
    // "normal" or any unknown string gives 12.
    fun getCardContentPaddingDp(): Int = when (getCardContentPadding()) {
        "compact" -> 8
        "comfortable" -> 16
        else -> 12
    }

    /** When true, show the location services button. Default on. */
    fun getShowLocationButton(): Boolean = prefs.getBoolean("show_location_services_button", true)

    fun setShowLocationButton(show: Boolean) {
        prefs.edit().putBoolean("show_location_services_button", show).apply()
    }

    /** Agent coms status bar. Default off. */
    fun getShowAgentComsStatusBar(): Boolean = prefs.getBoolean("show_agent_coms_status_bar", false)

    fun setShowAgentComsStatusBar(show: Boolean) {
        prefs.edit().putBoolean("show_agent_coms_status_bar", show).apply()
    }

    /** Tool tab content padding, 0..32 dp. */
    fun getToolTabContentPaddingDp(): Int =
        prefs.getInt("tool_tab_content_padding_dp", 12).coerceIn(0, 32)

    fun setToolTabContentPaddingDp(dp: Int) {
        // Clamped to 0..32 dp, matching the getter.
        prefs.edit().putInt("tool_tab_content_padding_dp", dp.coerceIn(0, 32)).apply()
    }

    // Creates a new ThemeManagerPreferences on every call; nothing is cached here.
    private fun themeChrome() = ThemeManagerPreferences(context)

    companion object {
        const val TAG = "SettingsPreferences"

        /** App-wide default: use main shell tab unless overridden. */
        const val TAB_PRESENTATION_GLOBAL_PREFER_MAIN_SHELL = "prefer_main_shell"

        /** App-wide default: use standalone activity unless overridden. */
        const val TAB_PRESENTATION_GLOBAL_PREFER_STANDALONE = "prefer_standalone"
        // The same string as TAB_PRESENTATION_VALUE_REGISTRY_DEFAULT, used as the fallback for the
        // global default.
        const val TAB_PRESENTATION_GLOBAL_REGISTRY_DEFAULT = "registry_default"

        /** Per-tab override: open in main shell (valid only for standalone-capable tab ids). */
        const val TAB_PRESENTATION_VALUE_MAIN_SHELL = "main_shell"

        /** Per-tab override: open standalone (valid only for standalone-capable tab ids). */
        const val TAB_PRESENTATION_VALUE_STANDALONE = "standalone"
        const val TAB_PRESENTATION_VALUE_REGISTRY_DEFAULT = "registry_default"

        // Storage keys for the two tab-presentation settings, used by the getters and setters
        // above.
        private const val TAB_PRESENTATION_GLOBAL_KEY = "tab_presentation_global_default"
        private const val TAB_PRESENTATION_OVERRIDES_KEY = "tab_presentation_overrides_json"

        // The values a per-tab override may hold. The setter accepts all three, while the getter
        // reports registry_default as null.
        private val ALLOWED_OVERRIDE_VALUES = setOf(
            TAB_PRESENTATION_VALUE_MAIN_SHELL,
            TAB_PRESENTATION_VALUE_STANDALONE,
            TAB_PRESENTATION_VALUE_REGISTRY_DEFAULT,
        )

        const val TAB_SHELL_UNIFORM = "uniform"
        const val TAB_SHELL_DEVICES = "devices"
        const val TAB_SHELL_ACTIVITY = "activity"
        const val TAB_SHELL_CUSTOM = "custom"

        const val TOOLBAR_NAV_UP = "up"
        const val TOOLBAR_NAV_NONE = "none"
    }
}
