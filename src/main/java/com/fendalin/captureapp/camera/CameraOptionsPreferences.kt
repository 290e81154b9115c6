/*
 * Stores the camera screen's user options in a private SharedPreferences file and exposes each one
 * as a typed Kotlin property. Every getter reads the file on each access and supplies its own
 * default when the key is absent, so nothing is cached in this class. Every setter opens its own
 * edit and ends with apply(), which updates memory at once and writes to disk in the background.
 * Some numeric setters clamp before storing. getAllOptions and logCurrentState snapshot the values
 * for debugging, and resetToDefaults empties the file so the getter defaults return.
 */
package com.fendalin.captureapp.camera

import android.content.Context
import android.content.SharedPreferences
import android.util.Log

/**
 * Name of the backing preferences file; changing it leaves values already saved under the old name
 * unread.
 */
private const val PREFS_NAME = "camera_options"

/**
 * Log tag shared by the reset and debug log calls.
 */
private const val TAG = "CameraOptionsPrefs"

/**
 * Camera options preferences backed by SharedPreferences
 */
class CameraOptionsPreferences(context: Context) {

    /**
     * Opened once per instance in private mode, and every property goes through it. The key string
     * in each getter must match the one in its setter, or a write lands under a key the getter
     * never reads.
     */
    private val prefs: SharedPreferences =
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    // Label Generation Options
    var isLabelsEnabled: Boolean
        get() = prefs.getBoolean("labels_enabled", false)
        set(value) = prefs.edit().putBoolean("labels_enabled", value).apply()

    var isAutoIncrementEnabled: Boolean
        get() = prefs.getBoolean("auto_increment_enabled", false)
        set(value) = prefs.edit().putBoolean("auto_increment_enabled", value).apply()

    /**
     * The elvis fallback is there because getString is typed as nullable in Kotlin; the same
     * pattern recurs for every string option below.
     */
    var defaultLabel: String
        get() = prefs.getString("default_label", "") ?: ""
        set(value) = prefs.edit().putString("default_label", value).apply()

    var labelPrefix: String
        get() = prefs.getString("label_prefix", "") ?: ""
        set(value) = prefs.edit().putString("label_prefix", value).apply()

    /**
     * Reads 1 when never written. Nothing here increments or bounds it, so callers own the
     * counting.
     */
    var labelCounter: Int
        get() = prefs.getInt("label_counter", 1)
        set(value) = prefs.edit().putInt("label_counter", value).apply()

    // Overlay Options
    var isOverlayEnabled: Boolean
        get() = prefs.getBoolean("overlay_enabled", false)
        set(value) = prefs.edit().putBoolean("overlay_enabled", value).apply()

    /**
     * Clamped only on write: setting 150 stores 100 and -5 stores 0. The getter returns whatever
     * is stored, or 100 if unset.
     */
    var overlayOpacity: Int
        get() = prefs.getInt("overlay_opacity", 100)
        set(value) = prefs.edit().putInt("overlay_opacity", value.coerceIn(0, 100)).apply()

    var overlayPosition: String
        get() = prefs.getString("overlay_position", "top_left") ?: "top_left"
        set(value) = prefs.edit().putString("overlay_position", value).apply()

    var isOverlayTimestampEnabled: Boolean
        get() = prefs.getBoolean("overlay_include_timestamp", false)
        set(value) = prefs.edit().putBoolean("overlay_include_timestamp", value).apply()

    var isOverlayDeviceNameEnabled: Boolean
        get() = prefs.getBoolean("overlay_include_device_name", false)
        set(value) = prefs.edit().putBoolean("overlay_include_device_name", value).apply()

    // Location Features
    var isLocationLabelEnabled: Boolean
        get() = prefs.getBoolean("location_label_enabled", false)
        set(value) = prefs.edit().putBoolean("location_label_enabled", value).apply()

    var isLocationMetadataEnabled: Boolean
        get() = prefs.getBoolean("location_metadata_enabled", false)
        set(value) = prefs.edit().putBoolean("location_metadata_enabled", value).apply()

    // Label Placement Options
    var labelPlacement: String
        get() = prefs.getString("label_placement", "bottom_left") ?: "bottom_left"
        set(value) = prefs.edit().putString("label_placement", value).apply()

    var locationPlacement: String
        get() = prefs.getString("location_placement", "bottom_right") ?: "bottom_right"
        set(value) = prefs.edit().putString("location_placement", value).apply()

    /**
     * Unlike most flags here, this one defaults to true, so it stays on until it is turned off.
     */
    var isDrawLabelsOnPhotos: Boolean
        get() = prefs.getBoolean("draw_labels_on_photos", true)
        set(value) = prefs.edit().putBoolean("draw_labels_on_photos", value).apply()

    // Hyphenated view of labelPlacement
    var labelPosition: String
        get() = labelPlacement.replace("_", "-")
        set(value) {
            // Shares the label_placement key with labelPlacement. Reading gives "bottom-left" for
            // the stored "bottom_left", and setting "top-right" stores "top_right"; every
            // separator is swapped, not only the first.
            labelPlacement = value.replace("-", "_")
        }

    // Visit Item Integration Options
    var isVisitItemIntegrationEnabled: Boolean
        get() = prefs.getBoolean("visit_items_enabled", false)
        set(value) = prefs.edit().putBoolean("visit_items_enabled", value).apply()

    var isAutoMarkCompleteEnabled: Boolean
        get() = prefs.getBoolean("auto_mark_complete_enabled", false)
        set(value) = prefs.edit().putBoolean("auto_mark_complete_enabled", value).apply()

    var selectedVisitItemLabel: String
        get() = prefs.getString("selected_visit_item", "") ?: ""
        set(value) = prefs.edit().putString("selected_visit_item", value).apply()

    // Camera orientation option (defaults to Portrait)
    var cameraOrientation: String
        get() = prefs.getString("camera_orientation", "Portrait") ?: "Portrait"
        set(value) = prefs.edit().putString("camera_orientation", value).apply()

    // Label text properties
    var labelTextSize: Int
        get() = prefs.getInt("label_text_size", 16) // default 16
        set(value) = prefs.edit().putInt("label_text_size", value.coerceIn(8, 48)).apply()

    /**
     * The default offsets, 10 for X and 30 for Y, are stored unclamped, so any Int, negative
     * included, is kept as given.
     */
    var labelTextPlacementX: Int
        get() = prefs.getInt("label_text_placement_x", 10)
        set(value) = prefs.edit().putInt("label_text_placement_x", value).apply()

    var labelTextPlacementY: Int
        get() = prefs.getInt("label_text_placement_y", 30)
        set(value) = prefs.edit().putInt("label_text_placement_y", value).apply()

    var isLabelBorderEnabled: Boolean
        get() = prefs.getBoolean("label_border_enabled", false)
        set(value) = prefs.edit().putBoolean("label_border_enabled", value).apply()

    /**
     * Kept within 1..8 even when a caller passes 0 or 20, so this setter never stores a zero
     * width; the unset default is 2.
     */
    var labelBorderWidth: Int
        get() = prefs.getInt("label_border_width", 2)
        set(value) = prefs.edit().putInt("label_border_width", value.coerceIn(1, 8)).apply()

    // Label styling properties
    var labelBackgroundColor: Int
        get() = prefs.getInt("label_bg_color", 0xCC000000.toInt()) // Semi-transparent black
        set(value) = prefs.edit().putInt("label_bg_color", value).apply()

    var labelTextColor: Int
        get() = prefs.getInt("label_text_color", 0xFFFFFFFF.toInt()) // White
        set(value) = prefs.edit().putInt("label_text_color", value).apply()

    /**
     * Kept separately from the alpha byte inside labelBackgroundColor. The setter clamps it to
     * 0..100 as with overlayOpacity, and nothing in this class combines the two.
     */
    var labelBackgroundOpacity: Int
        get() = prefs.getInt("label_bg_opacity", 80)
        set(value) = prefs.edit().putInt("label_bg_opacity", value.coerceIn(0, 100)).apply()

    var postCapturePreviewEnabled: Boolean
        get() = prefs.getBoolean("post_capture_preview_enabled", false)
        set(value) = prefs.edit().putBoolean("post_capture_preview_enabled", value).apply()

    // Webhook options
    var isWebhookEnabled: Boolean
        get() = prefs.getBoolean("webhook_enabled", false)
        set(value) = prefs.edit().putBoolean("webhook_enabled", value).apply()

    /**
     * Stored as given with no format check; an unset value reads as an empty string.
     */
    var webhookUrl: String
        get() = prefs.getString("webhook_url", "") ?: ""
        set(value) = prefs.edit().putString("webhook_url", value).apply()

    var webhookSendMode: String // defaults to "manual"
        get() = prefs.getString("webhook_send_mode", "manual") ?: "manual"
        set(value) = prefs.edit().putString("webhook_send_mode", value).apply()

    // Webhook type selection
    var webhookType: String // defaults to "discord"
        get() = prefs.getString("webhook_type", "discord") ?: "discord"
        set(value) = prefs.edit().putString("webhook_type", value).apply()

    /**
     * Get all current options as a map (for debugging)
     */
    fun getAllOptions(): Map<String, Any> = mapOf(
        "labels_enabled" to isLabelsEnabled,
        "auto_increment_enabled" to isAutoIncrementEnabled,
        "default_label" to defaultLabel,
        "label_prefix" to labelPrefix,
        "label_counter" to labelCounter,
        "overlay_enabled" to isOverlayEnabled,
        "overlay_opacity" to overlayOpacity,
        "overlay_position" to overlayPosition,
        "overlay_include_timestamp" to isOverlayTimestampEnabled,
        "overlay_include_device_name" to isOverlayDeviceNameEnabled,
        "location_label_enabled" to isLocationLabelEnabled,
        "location_metadata_enabled" to isLocationMetadataEnabled,
        "label_placement" to labelPlacement,
        "location_placement" to locationPlacement,
        "draw_labels_on_photos" to isDrawLabelsOnPhotos,
        "visit_items_enabled" to isVisitItemIntegrationEnabled,
        "auto_mark_complete_enabled" to isAutoMarkCompleteEnabled,
        "selected_visit_item" to selectedVisitItemLabel,
        "camera_orientation" to cameraOrientation,
        "label_text_size" to labelTextSize,
        "label_text_placement_x" to labelTextPlacementX,
        "label_text_placement_y" to labelTextPlacementY,
        "label_border_enabled" to isLabelBorderEnabled,
        "label_border_width" to labelBorderWidth,
        "label_bg_color" to labelBackgroundColor,
        "label_text_color" to labelTextColor,
        "label_bg_opacity" to labelBackgroundOpacity,
        "post_capture_preview_enabled" to postCapturePreviewEnabled,
        "webhook_enabled" to isWebhookEnabled,
        "webhook_url" to webhookUrl,
        "webhook_send_mode" to webhookSendMode,
        "webhook_type" to webhookType
    )

    /**
     * Reset all options to defaults
     */
    fun resetToDefaults() {
        // clear removes every key in this file, including the key shared by labelPlacement and
        // labelPosition, so each getter falls back to its default. Because of apply, the disk
        // write may still be pending when this returns.
        prefs.edit().clear().apply()
        Log.i(TAG, "Camera options reset to defaults")
    }

    /**
     * Log current options for debugging
     */
    fun logCurrentState() {
        // getAllOptions builds its map anew on each call, reading every key at that moment.
        // labelPosition is left out because it only reshapes label_placement.
        Log.d(TAG, "Current options: ${getAllOptions()}")
    }
}
