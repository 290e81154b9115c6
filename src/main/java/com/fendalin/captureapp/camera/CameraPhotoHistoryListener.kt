/*
 * Receives history changes, which the repository posts to the main looper.
 */
package com.fendalin.captureapp.camera

interface CameraPhotoHistoryListener {
    fun onPhotoAdded(entry: CameraPhotoHistoryEntry)
    fun onPhotoRemoved(id: String)
    fun onHistoryCleared()
}
