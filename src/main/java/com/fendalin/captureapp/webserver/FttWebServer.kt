package com.fendalin.captureapp.webserver

/**
 * Log tag for this file; private, so it cannot clash with other files' tags.
 */
private const val TAG = "FttWebServer"
