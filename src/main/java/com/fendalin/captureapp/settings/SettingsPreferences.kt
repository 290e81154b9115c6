package com.fendalin.captureapp.settings

/**
 * These constants are private to this file, so only code in this file can use them.
 */
private const val KEY_TAB_BUTTON_SPACING_DP = "tab_button_spacing_dp"
/**
 * This string is the same as the literal key SettingsExporter writes and reads for this setting.
 * Changing one without the other breaks the match between exported and imported values.
 */
private const val KEY_TAB_BUTTON_BORDER_DP = "tab_button_border_dp"
private const val KEY_TAB_BUTTON_HEIGHT_DP = "tab_button_height_dp"
private const val KEY_CARD_CONTENT_PADDING = "card_content_padding"
private const val KEY_TOOL_TAB_CONTENT_PADDING_DP = "tool_tab_content_padding_dp"
private const val KEY_DESKTOP_VIEW_URL = "desktop_view_base_url"
/**
 * This key is also used as a literal by the exporter. The same applies to search_context_aware,
 * search_default_visible, keep_screen_on and big_tap_mode.
 */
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
/**
 * SettingsExporter neither writes nor reads this key.
 */
private const val KEY_SHARED_AUTH_TOKEN = "shared_auth_token"
/**
 * This value and those of KEY_STARTUP_TAB_ID and KEY_SCREEN_ORIENTATION_LOCK appear as literal
 * keys in the exporter's settings section.
 */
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
/**
 * Unlike the surrounding KEY_ constants, these two are value strings rather than key names.
 */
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
