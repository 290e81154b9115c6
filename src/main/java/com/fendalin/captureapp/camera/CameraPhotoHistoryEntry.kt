package com.fendalin.captureapp.camera

/**
 * A stored photo history entry.
 */
data class CameraPhotoHistoryEntry(
    val id: String,
    val timestampMillis: Long,
    val photo: CameraPhotoInfo
)
