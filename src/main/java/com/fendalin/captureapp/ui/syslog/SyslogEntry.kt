package com.fendalin.captureapp.ui.syslog

/**
 * One displayed log line. Source defaults to logcat.
 */
data class SyslogEntry(
    val timestamp: String,   // time string
    val priority: String,    // E/W/I/D/V/syslog priority
    val tag: String,         // process name or senderIP
    val message: String,
    val source: String = "logcat"  // "logcat" or "syslog"
)
