package com.fendalin.captureapp.location

/**
 * File-private log tag; not visible outside this file.
 */
private const val TAG = "LocationHelper"
