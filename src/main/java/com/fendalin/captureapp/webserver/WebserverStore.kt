package com.fendalin.captureapp.webserver

/**
 * Log tag kept private to this file, separate from TAG in FttWebServer.kt.
 */
private const val STORE_TAG = "WebserverStore"
