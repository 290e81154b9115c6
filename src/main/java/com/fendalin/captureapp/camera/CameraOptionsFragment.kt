package com.fendalin.captureapp.camera

/**
 * File-private, so other files in this package can declare their own TAG.
 */
private const val TAG = "CameraOptionsFragment"
