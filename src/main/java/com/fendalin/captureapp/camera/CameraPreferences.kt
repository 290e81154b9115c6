/*
 * Exposes camera settings kept in a private SharedPreferences file as typed properties, each with
 * a built-in default used when nothing is stored. Every write goes through apply(), so the change
 * is visible to later reads at once and is saved to disk in the background. Captured paths are
 * kept as one JSON-array string, capped at MAX_PERSISTED_PATHS entries.
 */
package com.fendalin.captureapp.camera

import android.content.Context
import android.content.SharedPreferences
import org.json.JSONArray

private const val PREFS_NAME = "camera_prefs"
private const val KEY_CAMERA_SOURCE = "camera_source"
private const val KEY_PHONE_USE_BACK = "phone_use_back_camera"
private const val KEY_CAMERA_OVERLAY_MODE = "camera_overlay_mode"
private const val KEY_UVC_FULL_SCREEN = "uvc_full_screen"
private const val KEY_CAMERA_TORCH = "camera_torch_on"
private const val KEY_PHONE_ORIENTATION = "phone_orientation"
private const val KEY_PHONE_PREVIEW_SIZE = "phone_preview_size" // e.g., "1920x1080"
private const val KEY_PHONE_CAPTURE_SIZE = "phone_capture_size"  // e.g., "3840x2160"
private const val KEY_SAVE_MEDIA_TO_PHONE = "save_media_to_phone"

private const val KEY_CAPTURED_PATHS = "camera_captured_paths"
private const val MAX_PERSISTED_PATHS = 200
private const val DEFAULT_SOURCE = "usb"
private const val SOURCE_PHONE = "phone"
private const val SOURCE_USB = "usb"

class CameraPreferences(context: Context) {

    private val prefs: SharedPreferences =
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    /**
     * Both directions normalize the value to "usb" or "phone". The getter turns any other stored
     * string into "usb". The setter stores "phone" only for the exact string "phone", so setting
     * "PHONE" or "front" stores "usb".
     */
    var cameraSource: String
        get() {
            val raw = prefs.getString(KEY_CAMERA_SOURCE, DEFAULT_SOURCE)
            return when (raw) {
                SOURCE_USB, SOURCE_PHONE -> raw
                else -> DEFAULT_SOURCE
            }
        }
        set(source) {
            val value = if (source == SOURCE_PHONE) SOURCE_PHONE else SOURCE_USB
            prefs.edit().putString(KEY_CAMERA_SOURCE, value).apply()
        }

    /**
     * Because cameraSource is always normalized, exactly one of isPhoneCamera and isUsbCamera is
     * true.
     */
    val isPhoneCamera: Boolean
        get() = cameraSource == SOURCE_PHONE

    val isUsbCamera: Boolean
        get() = cameraSource == SOURCE_USB

    var phoneUseBackCamera: Boolean
        get() = prefs.getBoolean(KEY_PHONE_USE_BACK, true)
        set(useBack) {
            prefs.edit().putBoolean(KEY_PHONE_USE_BACK, useBack).apply()
        }

    var cameraOverlayMode: Boolean
        get() = prefs.getBoolean(KEY_CAMERA_OVERLAY_MODE, false)
        set(enabled) {
            prefs.edit().putBoolean(KEY_CAMERA_OVERLAY_MODE, enabled).apply()
        }

    var uvcFullScreen: Boolean
        get() = prefs.getBoolean(KEY_UVC_FULL_SCREEN, false)
        set(enabled) {
            prefs.edit().putBoolean(KEY_UVC_FULL_SCREEN, enabled).apply()
        }

    var cameraTorch: Boolean
        get() = prefs.getBoolean(KEY_CAMERA_TORCH, false)
        set(on) {
            prefs.edit().putBoolean(KEY_CAMERA_TORCH, on).apply()
        }

    /**
     * The elvis fallback covers a stored null, which getString would otherwise return in place of
     * the default.
     */
    var phoneOrientation: String
        get() = prefs.getString(KEY_PHONE_ORIENTATION, "auto") ?: "auto"
        set(value) {
            prefs.edit().putString(KEY_PHONE_ORIENTATION, value).apply()
        }

    /**
     * Null means no size has been chosen. Assigning null makes putString remove the key, so the
     * getter returns null again.
     */
    var phonePreviewSize: String?
        get() = prefs.getString(KEY_PHONE_PREVIEW_SIZE, null)
        set(value) {
            prefs.edit().putString(KEY_PHONE_PREVIEW_SIZE, value).apply()
        }

    var phoneCaptureSize: String?
        get() = prefs.getString(KEY_PHONE_CAPTURE_SIZE, null)
        set(value) {
            prefs.edit().putString(KEY_PHONE_CAPTURE_SIZE, value).apply()
        }

    /**
     * Defaults to true when the key was never written. It is changed only through
     * setSaveMediaToPhone.
     */
    val isSaveMediaToPhoneEnabled: Boolean
        get() = prefs.getBoolean(KEY_SAVE_MEDIA_TO_PHONE, true)

    fun setSaveMediaToPhone(enabled: Boolean) {
        prefs.edit().putBoolean(KEY_SAVE_MEDIA_TO_PHONE, enabled).apply()
    }

    /**
     * Paths (file:// or content://) of captures taken via this app, persisted as a JSON array.
     */
    var capturedPaths: List<String>
        get() {
            // A missing key or unparsable JSON yields an empty list instead of throwing. Each
            // entry is trimmed, and blank entries are dropped.
            val raw = prefs.getString(KEY_CAPTURED_PATHS, null) ?: return emptyList()
            return try {
                val arr = JSONArray(raw)
                (0 until arr.length()).mapNotNull { i -> arr.optString(i, "").trim().ifEmpty { null } }
            } catch (e: Exception) {
                emptyList()
            }
        }
        set(paths) {
            // Keeps the first MAX_PERSISTED_PATHS entries of the given list, whereas
            // addCapturedPath keeps the last ones.
            val trimmed = paths.take(MAX_PERSISTED_PATHS)
            val arr = JSONArray(trimmed)
            prefs.edit().putString(KEY_CAPTURED_PATHS, arr.toString()).apply()
        }

    /** Add a captured file path (e.g. file path or content URI). Dedupes. */
    fun addCapturedPath(path: String) {
        // The duplicate check compares the untrimmed path against the trimmed stored entries. Once
        // the list exceeds the cap, the oldest entry goes: 200 stored paths plus a new one saves
        // entries 2 through 201.
        if (path.isBlank()) return
        val current = capturedPaths.toMutableList()
        if (path in current) return
        current.add(path)
        val toSave = if (current.size > MAX_PERSISTED_PATHS) current.takeLast(MAX_PERSISTED_PATHS) else current
        val arr = JSONArray(toSave)
        prefs.edit().putString(KEY_CAPTURED_PATHS, arr.toString()).apply()
    }

    /** Remove a path from the persisted list. */
    fun removeCapturedPath(path: String) {
        if (path.isBlank()) return
        // Removes every exact match and rewrites the list through the capturedPaths setter.
        capturedPaths = capturedPaths.filter { it != path }
    }
}
