package com.fendalin.captureapp.camera

import android.Manifest
import android.content.ContentValues
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.BitmapFactory
import android.location.Location
import android.location.LocationManager
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.util.Log
import androidx.core.content.ContextCompat
import com.fendalin.captureapp.console.AppLogger
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The steps every camera screen runs on a freshly saved JPEG, as the camera options ask: draw the
 * label and overlay lines, record the photo in the unified history, keep its path, copy it to the
 * gallery and send it to the webhook in auto mode.
 */
internal object CapturedPhotoFinisher {

    private const val TAG = "CapturedPhotoFinisher"

    /**
     * The label for the next photo, or null when labels are off or nothing would be written. With
     * auto increment the stored counter is used and then advanced (prefix "Rack-" and counter 7
     * give "Rack-7", and the counter becomes 8).
     */
    fun nextLabel(options: CameraOptionsPreferences): String? {
        if (!options.isLabelsEnabled) return null
        if (options.isAutoIncrementEnabled) {
            val counter = options.labelCounter
            options.labelCounter = counter + 1
            return "${options.labelPrefix}$counter"
        }
        return options.defaultLabel.trim().ifEmpty { null }
    }

    /**
     * The background colour with its alpha taken from the 0..100 opacity option.
     */
    fun labelBackground(options: CameraOptionsPreferences): Int {
        val alpha = (options.labelBackgroundOpacity.coerceIn(0, 100) * 255) / 100
        return (options.labelBackgroundColor and 0x00FFFFFF) or (alpha shl 24)
    }

    /**
     * Runs the steps for one photo and returns its history entry (null when it could not be
     * recorded). Blocking: call it off the main thread.
     */
    fun finish(
        context: Context,
        photo: File,
        cameraSource: String,
        isFrontFacing: Boolean,
        deviceName: String?,
        displayLabel: String?
    ): CameraPhotoHistoryEntry? {
        val options = CameraOptionsPreferences(context)
        val location = if (options.isLocationLabelEnabled || options.isLocationMetadataEnabled) lastKnownLocation(context) else null
        val label = nextLabel(options)
        try {
            if (options.isDrawLabelsOnPhotos && (label != null || options.isOverlayEnabled)) {
                val lines = mutableListOf<String>()
                if (options.isOverlayEnabled && options.isOverlayTimestampEnabled) {
                    lines.add(SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(Date()))
                }
                if (options.isOverlayEnabled && options.isOverlayDeviceNameEnabled) {
                    lines.add(DeviceNameResolver.resolve(context))
                }
                val coordinates = if (options.isLocationLabelEnabled && location != null) {
                    String.format(Locale.US, "%.6f, %.6f", location.latitude, location.longitude)
                } else null
                // The drawer needs a non-blank first line; without a label the first overlay line
                // takes its place.
                val first = label ?: lines.removeFirstOrNull()
                if (first != null) {
                    CameraLabelDrawer.drawLabelWithStyling(
                        imageFile = photo,
                        label = first,
                        coordinates = coordinates,
                        textSize = options.labelTextSize.toFloat(),
                        positionX = options.labelTextPlacementX,
                        positionY = options.labelTextPlacementY,
                        borderEnabled = options.isLabelBorderEnabled,
                        borderWidth = options.labelBorderWidth,
                        backgroundColor = labelBackground(options),
                        textColor = options.labelTextColor,
                        additionalLines = lines
                    )
                }
            }
        } catch (e: Exception) {
            Log.e(TAG, "draw labels: ${e.message}", e)
            AppLogger.error(TAG, "draw labels: ${e.message}")
        }

        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        photo.inputStream().use { BitmapFactory.decodeStream(it, null, bounds) }
        val resolution = if (bounds.outWidth > 0) "${bounds.outWidth}x${bounds.outHeight}" else null
        val base = CameraPhotoInfo.from(
            photoPath = photo.absolutePath,
            cameraSource = cameraSource,
            isFrontFacing = isFrontFacing,
            label = label ?: displayLabel,
            resolution = resolution,
            deviceName = deviceName
        )
        val info = if (options.isLocationMetadataEnabled && location != null) {
            base.copy(latitude = location.latitude, longitude = location.longitude)
        } else base
        val entry = CameraPhotoHistoryRepository.getInstance(context).add(info)

        val cameraPrefs = CameraPreferences(context)
        cameraPrefs.addCapturedPath(photo.absolutePath)
        if (cameraPrefs.isSaveMediaToPhoneEnabled) copyToGallery(context, photo)

        if (options.isWebhookEnabled && options.webhookSendMode == "auto" && options.webhookUrl.isNotBlank()) {
            CameraWebhookSender.sendAsync(context, options.webhookUrl, options.webhookType, listOf(photo),
                "FTT photo: ${label ?: photo.name}")
        }
        AppLogger.info(TAG, "Photo saved: ${photo.absolutePath} ($cameraSource)")
        return entry
    }

    /**
     * Saves a copy in the shared Pictures/FTT collection. Returns false when it could not be
     * written; the private file is kept either way.
     */
    fun copyToGallery(context: Context, photo: File): Boolean {
        return try {
            val values = ContentValues().apply {
                put(MediaStore.Images.Media.DISPLAY_NAME, photo.name)
                put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/FTT")
                }
            }
            val uri = context.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
                ?: return false
            context.contentResolver.openOutputStream(uri)?.use { out ->
                photo.inputStream().use { it.copyTo(out) }
            } ?: return false
            true
        } catch (e: Exception) {
            Log.w(TAG, "copyToGallery: ${e.message}")
            false
        }
    }

    private fun lastKnownLocation(context: Context): Location? {
        return try {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
            ) return null
            val lm = context.getSystemService(Context.LOCATION_SERVICE) as? LocationManager ?: return null
            // The freshest fix of the enabled providers.
            lm.getProviders(true).mapNotNull { lm.getLastKnownLocation(it) }.maxByOrNull { it.time }
        } catch (e: SecurityException) {
            null
        } catch (e: Exception) {
            Log.w(TAG, "lastKnownLocation: ${e.message}")
            null
        }
    }
}
