/*
 * Builds one JSON object from an event name and its fields and writes it to Logcat under a fixed
 * tag. Events go out at info level, and errors go out at error level with the throwable attached.
 * Both do nothing outside debug builds.
 */
package com.fendalin.captureapp.debug.update

import android.util.Log
import com.fendalin.captureapp.BuildConfig
import org.json.JSONObject

/**
 * Structured Logcat lines. Debug builds only.
 */
object DebugTelemetry {
    private const val TAG = "FttDebugUpdate"

    fun logEvent(eventName: String, fields: Map<String, Any?> = emptyMap()) {
        if (!BuildConfig.DEBUG) return
        val o = JSONObject()
        o.put("event_name", eventName)
        // Fields are put after event_name, so a field with that key replaces it.
        for ((k, v) in fields) {
            when (v) {
                null -> o.put(k, JSONObject.NULL)
                is Number, is Boolean -> o.put(k, v)
                else -> o.put(k, v.toString())
            }
        }
        Log.i(TAG, o.toString())
    }

    fun logError(eventName: String, t: Throwable?, fields: Map<String, Any?> = emptyMap()) {
        if (!BuildConfig.DEBUG) return
        val o = JSONObject()
        o.put("event_name", eventName)
        o.put("error", t?.message ?: "")
        // Unlike logEvent, every value becomes a string here, and null becomes an empty string
        // rather than JSON null.
        for ((k, v) in fields) {
            o.put(k, v?.toString() ?: "")
        }
        Log.e(TAG, o.toString(), t)
    }
}
