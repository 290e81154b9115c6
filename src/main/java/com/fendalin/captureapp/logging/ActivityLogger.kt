package com.fendalin.captureapp.logging

import android.content.Context
import android.util.Log
import com.fendalin.captureapp.analytics.AnalyticsEventSender
import com.fendalin.captureapp.console.AppLogger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

object ActivityLogger {

    private const val TAG = "ActivityLogger"
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    // ── Generic logger ────────────────────────────────────────────────────────

    /**
     * Send a log entry to both the console (AppLogger) and LogBatchSender.
     *
     * @param context     Android context, passed on to LogBatchSender.
     * @param message     Log message for the console and LogBatchSender.
     * @param type        Log level, e.g. "info" or "error"; upper-cased for the console.
     * @param tabId       Optional tab / screen name.
     * @param tag         Source tag shown in the in-app console (e.g. "FTT").
     */
    fun send(
        context: Context,
        message: String,
        type: String = "info",
        tabId: String? = null,
        tag: String = "FTT"
    ) {
        // Failures only reach Logcat, so logging never throws into the caller.
        try {
            // ── Console log ──────────────────────────────────
            AppLogger.log(type.uppercase(), tag, message, null)

            // ── Server log ───────────────────────────────────
            LogBatchSender.enqueue(
                context   = context,
                message   = message,
                type      = type,
                tag       = tag,
                tabId     = tabId
            )
        } catch (e: Exception) {
            Log.e(TAG, "ActivityLogger.send: ${e.message}", e)
        }
    }

    // ── Convenience methods ───────────────────────────────────────────────────

    /**
     * Track a page / view visit.
     */
    fun trackView(context: Context, tabId: String, durationSeconds: Int? = null) {
        try {
            AnalyticsEventSender.send(
                context   = context,
                eventType = "page_view",
                tabId     = tabId,
                durationSeconds = durationSeconds
            )
        } catch (e: Exception) {
            Log.e(TAG, "trackView: ${e.message}", e)
        }
    }

    /**
     * Track an error event.
     */
    fun trackError(context: Context, tabId: String, message: String, throwable: Throwable? = null) {
        try {
            // If the throwable has no message, the template inserts the text "null", e.g. "Save
            // failed: null".
            val fullMsg = if (throwable != null) "$message: ${throwable.message}" else message

            // Log to console & server as error
            AppLogger.error(TAG, fullMsg)
            // send() also writes to the console, as ERROR under the "FTT" tag, so this message
            // appears there twice.
            send(context, fullMsg, type = "error", tabId = tabId)

            // Also push an analytics error event
            AnalyticsEventSender.send(
                context   = context,
                eventType = "error",
                tabId     = tabId,
                extra     = mapOf(
                    "error_message" to message,
                    "exception"     to (throwable?.javaClass?.simpleName ?: "")
                )
            )
        } catch (e: Exception) {
            Log.e(TAG, "trackError: ${e.message}", e)
        }
    }

    /**
     * Track a tab or screen open event.
     */
    fun trackOpen(context: Context, tabId: String) {
        try {
            send(context, "$tabId opened", type = "info", tabId = tabId)
            // Open records a page_view with no duration; trackClose records the second one with
            // the duration.
            trackView(context, tabId)
        } catch (e: Exception) {
            Log.e(TAG, "trackOpen: ${e.message}", e)
        }
    }

    /**
     * Track a tab or screen close event, with optional duration in ms.
     */
    fun trackClose(context: Context, tabId: String, durationMs: Long = 0L) {
        try {
            // Integer division truncates toward zero, so 2500 ms gives 2 s and anything under 1000
            // ms gives 0 s.
            val durationSec = (durationMs / 1000).toInt()
            send(context, "$tabId closed (${durationSec}s)", type = "info", tabId = tabId)
            trackView(context, tabId, durationSeconds = durationSec)
        } catch (e: Exception) {
            Log.e(TAG, "trackClose: ${e.message}", e)
        }
    }
}
