/*
 * Holds one captured photo's file path, camera source, labels, size and optional location, and
 * converts it to and from JSON and an Android Parcel. The JSON and Parcel paths are separate, and
 * each reads fields in the same order and under the same keys that it writes them. The `from`
 * factory builds an instance from a path, reading the size from disk at the time of the call.
 */
package com.fendalin.captureapp.camera

import android.os.Parcel
import android.os.Parcelable
import java.io.File
import org.json.JSONObject

/**
 * Minimal photo info for UVC and Phone cameras.
 */
data class CameraPhotoInfo(
    /** Absolute path to the photo file */
    val photoPath: String,
    
    /** "usb" for UVC camera, "phone" for Android camera */
    val cameraSource: String,
    
    /** Device name, e.g., "UVC Camera" or "Front Camera" */
    val deviceName: String? = null,
    
    /** True if front-facing camera (phone only) */
    val isFrontFacing: Boolean,
    
    /** Human-readable label, e.g., "USB A" or "Back" */
    val displayLabel: String?,
    
    /** Resolution string, e.g., "1920x1080" */
    val resolution: String?,
    
    /** File size in bytes */
    val fileSize: Long,
    
    /** Optional GPS latitude */
    val latitude: Double? = null,
    
    /** Optional GPS longitude */
    val longitude: Double? = null,
    
    /** Optional address of the capture location */
    val locationAddress: String? = null,
) : Parcelable {
    
    /** Check if file exists */
    fun exists(): Boolean = File(photoPath).exists()
    
    /**
     * Nullable fields passed to JSONObject.put as null remove the key instead of storing a value,
     * so absent keys are what fromJson turns back into null.
     */
    fun toJson(): JSONObject = JSONObject().apply {
        put("photoPath", photoPath)
        put("cameraSource", cameraSource)
        put("deviceName", deviceName)
        put("isFrontFacing", isFrontFacing)
        put("displayLabel", displayLabel)
        put("resolution", resolution)
        put("fileSize", fileSize)
        put("latitude", latitude)
        put("longitude", longitude)
        put("locationAddress", locationAddress)
    }
    
    override fun describeContents(): Int = 0
    
    /**
     * The field order here must match createFromParcel exactly, because a Parcel carries no field
     * names. Each nullable Double is preceded by an int flag (0 means null, 1 means a value
     * follows), because writeDouble cannot carry null.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(photoPath)
        dest.writeString(cameraSource)
        dest.writeString(deviceName)
        // The Boolean is stored as an int, 1 or 0, and read back as true for any non-zero value.
        dest.writeInt(if (isFrontFacing) 1 else 0)
        dest.writeString(displayLabel)
        dest.writeString(resolution)
        dest.writeLong(fileSize)
        if (latitude == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeDouble(latitude)
        }
        if (longitude == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeDouble(longitude)
        }
        dest.writeString(locationAddress)
    }

    /**
     * Reads fields in the write order. photoPath and cameraSource use !!, so a Parcel holding null
     * in either slot throws instead of building an instance.
     */
    class Creator : Parcelable.Creator<CameraPhotoInfo> {
        override fun createFromParcel(parcel: Parcel): CameraPhotoInfo {
            return CameraPhotoInfo(
                photoPath = parcel.readString()!!,
                cameraSource = parcel.readString()!!,
                deviceName = parcel.readString(),
                isFrontFacing = parcel.readInt() != 0,
                displayLabel = parcel.readString(),
                resolution = parcel.readString(),
                fileSize = parcel.readLong(),
                latitude = if (parcel.readInt() == 0) null else parcel.readDouble(),
                longitude = if (parcel.readInt() == 0) null else parcel.readDouble(),
                locationAddress = parcel.readString(),
            )
        }
        
        override fun newArray(size: Int): Array<CameraPhotoInfo?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CameraPhotoInfo> = Creator()
        
        /**
         * Missing keys fall back to defaults, and empty strings become null. A missing latitude or
         * longitude makes optDouble return NaN, which then maps to null. For example,
         * {"photoPath":"/a.jpg"} yields cameraSource "phone", isFrontFacing false, fileSize 0 and
         * no location.
         */
        fun fromJson(o: JSONObject): CameraPhotoInfo = CameraPhotoInfo(
            photoPath = o.optString("photoPath", ""),
            cameraSource = o.optString("cameraSource", "phone"),
            deviceName = o.optString("deviceName", "").ifEmpty { null },
            isFrontFacing = o.optBoolean("isFrontFacing", false),
            displayLabel = o.optString("displayLabel", "").ifEmpty { null },
            resolution = o.optString("resolution", "").ifEmpty { null },
            fileSize = o.optLong("fileSize", 0),
            latitude = o.optDouble("latitude", Double.NaN).takeIf { !it.isNaN() },
            longitude = o.optDouble("longitude", Double.NaN).takeIf { !it.isNaN() },
            locationAddress = o.optString("locationAddress", "").ifEmpty { null },
        )
        
        /**
         * fileSize is the file's length at call time, or 0 if the file does not exist. Latitude,
         * longitude and address are left at their null defaults.
         */
        fun from(
            photoPath: String,
            cameraSource: String,
            isFrontFacing: Boolean = false,
            label: String? = null,
            resolution: String? = null,
            deviceName: String? = null,
        ): CameraPhotoInfo {
            val file = File(photoPath)
            return CameraPhotoInfo(
                photoPath = photoPath,
                cameraSource = cameraSource,
                deviceName = deviceName,
                isFrontFacing = isFrontFacing,
                displayLabel = label,
                resolution = resolution,
                fileSize = if (file.exists()) file.length() else 0,
            )
        }
    }
}
