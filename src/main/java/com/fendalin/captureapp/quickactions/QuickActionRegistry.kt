/*
 * Defines the fixed catalogue of quick actions the app can offer. Each entry has a string id, a
 * display label, the Android permissions it needs, and whether it has a settings field with hint
 * text. all() builds the list in a fixed order, grouped by area, and findById searches that list
 * for one entry. Neither call keeps state between calls.
 */
package com.fendalin.captureapp.quickactions

import android.Manifest

object QuickActionRegistry {

    /**
     * The defaults describe an action that needs no permissions and has no settings. Only the
     * entries below with hasSettings set to true fill in settingsHint.
     */
    data class QuickActionDef(
        val id: String,
        val label: String,
        val requiresPermission: List<String> = emptyList(),
        val hasSettings: Boolean = false,
        val settingsHint: String = ""
    )

    /**
     * A new list is built on every call, and callers get the entries in the order written here.
     * Ids should stay unique, because findById returns the first match and a repeated id would
     * hide any later entry with the same id.
     */
    fun all(): List<QuickActionDef> = listOf(

        // Capture
        QuickActionDef("quick_note", "Quick note",
            hasSettings = true, settingsHint = "Note type prefix (e.g. [Site], [Issue])"),
        QuickActionDef("barcode_camera", "Barcode camera",
            requiresPermission = listOf(Manifest.permission.CAMERA)),
        QuickActionDef("phone_camera", "Phone camera",
            requiresPermission = listOf(Manifest.permission.CAMERA)),
        QuickActionDef("uvc_camera", "UVC camera"),
        QuickActionDef("voice_note", "Voice note",
            requiresPermission = listOf(Manifest.permission.RECORD_AUDIO)),
        QuickActionDef("voice_memo_start", "Start voice memo",
            requiresPermission = listOf(Manifest.permission.RECORD_AUDIO)),

        // Device
        QuickActionDef("toggle_torch", "Toggle flashlight",
            requiresPermission = listOf(Manifest.permission.CAMERA)),
        QuickActionDef("keep_screen_on_toggle", "Toggle keep screen on"),
        QuickActionDef("device_sleep", "Device sleep"),

        // Location
        QuickActionDef("save_location", "Save location",
            requiresPermission = listOf(Manifest.permission.ACCESS_FINE_LOCATION),
            hasSettings = true, settingsHint = "Default category for saved locations"),

        // Timers
        QuickActionDef("site_timer_toggle", "Site timer start/stop"),
        QuickActionDef("site_timer_add_event", "Add timer event"),
        QuickActionDef("timer_save_note", "Save timer as note"),

        // Network
        QuickActionDef("wifi_scan", "Scan WiFi networks",
            requiresPermission = listOf(Manifest.permission.ACCESS_FINE_LOCATION)),
        QuickActionDef("copy_local_ip", "Copy local IP",
            requiresPermission = listOf(Manifest.permission.ACCESS_WIFI_STATE),
            hasSettings = true, settingsHint = "IP type to copy: LAN address or gateway"),
        QuickActionDef("copy_gateway_ip", "Copy gateway IP",
            requiresPermission = listOf(Manifest.permission.ACCESS_WIFI_STATE)),
        QuickActionDef("refresh_network_info", "Refresh network info"),

        // Tools navigation
        QuickActionDef("open_probe", "Network probe"),
        QuickActionDef("open_dns", "DNS explorer"),
        QuickActionDef("open_visit_checklist", "Open visit checklist"),
        QuickActionDef("open_usb_devices", "Scan USB devices"),
        QuickActionDef("open_notes", "Open notes"),
        QuickActionDef("open_location", "Location tab"),
        QuickActionDef("open_ssh", "SSH terminal"),
        QuickActionDef("open_ftp", "FTP client"),
        QuickActionDef("open_vault", "Field vault"),
        QuickActionDef("open_qr", "QR generator"),
        QuickActionDef("open_webserver", "Open webserver"),
        QuickActionDef("run_speedtest", "Run speed test"),
        QuickActionDef("open_dashboard", "Open dashboard"),
        QuickActionDef("open_report", "Create report"),

        // Integrations
        QuickActionDef("open_webhook", "Webhooks"),
        QuickActionDef("open_syslog", "Syslog")
    )

    /**
     * Searches a freshly built list one entry at a time and compares ids exactly, so case matters.
     * For example, "quick_note" returns the Quick note entry, while "Quick_Note" or any unknown id
     * returns null.
     */
    fun findById(id: String): QuickActionDef? = all().find { it.id == id }
}
