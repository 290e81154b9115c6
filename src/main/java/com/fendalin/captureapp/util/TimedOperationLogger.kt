package com.fendalin.captureapp.util

import android.os.SystemClock
import android.util.Log
import com.fendalin.captureapp.console.AppLogger

/**
 * Times an operation from [start] to [finish] or [fail] and logs how long it took.
 */
object TimedOperationLogger {
    class Handle(val tag: String, val label: String, val startMs: Long)

    fun start(tag: String, label: String): Handle = Handle(tag, label, SystemClock.elapsedRealtime())

    fun finish(handle: Handle, detail: String) {
        val msg = "${handle.label}: done in ${elapsed(handle)} ms ($detail)"
        Log.d(handle.tag, msg)
        AppLogger.debug(handle.tag, msg)
    }

    fun fail(handle: Handle, e: Throwable) {
        val msg = "${handle.label}: failed after ${elapsed(handle)} ms: ${e.message ?: e.javaClass.simpleName}"
        Log.e(handle.tag, msg, e)
        AppLogger.error(handle.tag, msg)
    }

    private fun elapsed(handle: Handle) = SystemClock.elapsedRealtime() - handle.startMs
}
