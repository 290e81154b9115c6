/*
 * Keeps one SiteTimerState as a JSON object in a single file in the app's private files directory.
 * load rebuilds the state and its laps key by key, using a default for each missing key. save
 * writes the same keys, or removes the file when given null. Both methods catch any exception, log
 * it to Logcat and AppLogger, and return null or false instead of throwing.
 */
package com.fendalin.captureapp.timer

import android.content.Context
import android.util.Log
import com.fendalin.captureapp.console.AppLogger
import java.io.File
import org.json.JSONArray
import org.json.JSONObject

private const val FILE_NAME = "site_timer_state.json"

private const val TAG = "SiteTimerRepo"

class SiteTimerRepository(private val context: Context) {

    /**
     * A new File is built on each access, always resolved against filesDir with the fixed name.
     */
    private val file: File
        get() = File(context.filesDir, FILE_NAME)

    /** Load saved timer state, or null if none exists. */
    fun load(): SiteTimerState? {
        return try {
            if (!file.exists()) return null
            val json = JSONObject(file.readText())
            val lapsArr = json.optJSONArray("laps") ?: JSONArray()
            // A missing "laps" key gives an empty list, and an entry that is not a JSON object is
            // skipped rather than failing the load.
            val laps = (0 until lapsArr.length()).mapNotNull { i ->
                val o = lapsArr.optJSONObject(i) ?: return@mapNotNull null
                TimerLap(
                    elapsedMs = o.optLong("elapsedMs", 0L),
                    description = o.optString("description", ""),
                    isEdited = o.optBoolean("isEdited", false)
                )
            }
            SiteTimerState(
                startTimeMs = json.optLong("startTimeMs", 0L),
                isRunning = json.optBoolean("isRunning", false),
                label = json.optString("label", "Site"),
                stoppedElapsedMs = if (json.has("stoppedElapsedMs")) json.optLong("stoppedElapsedMs") else null,
                isPaused = json.optBoolean("isPaused", false),
                pausedElapsedMs = json.optLong("pausedElapsedMs", 0L),
                isEdited = json.optBoolean("isEdited", false),
                laps = laps
            )
        } catch (e: Exception) {
            Log.e(TAG, "load failed", e)
            AppLogger.error("SiteTimer", "Repository load failed: ${e.message}")
            // A corrupt or unreadable file returns null, the same result as having no saved state.
            null
        }
    }

    /** Save timer state. Pass null to clear. */
    fun save(state: SiteTimerState?): Boolean {
        return try {
            if (state == null) {
                // Clearing when no file exists still counts as success.
                if (file.exists()) file.delete()
                return true
            }
            val lapsArr = JSONArray()
            state.laps.forEach { lap ->
                lapsArr.put(JSONObject().apply {
                    put("elapsedMs", lap.elapsedMs)
                    put("description", lap.description)
                    put("isEdited", lap.isEdited)
                })
            }
            val json = JSONObject().apply {
                put("startTimeMs", state.startTimeMs)
                put("isRunning", state.isRunning)
                put("label", state.label)
                state.stoppedElapsedMs?.let { put("stoppedElapsedMs", it) }
                put("isPaused", state.isPaused)
                put("pausedElapsedMs", state.pausedElapsedMs)
                put("laps", lapsArr)
                put("isEdited", state.isEdited)
            }
            // writeText replaces the whole file with the new JSON.
            file.writeText(json.toString())
            true
        } catch (e: Exception) {
            Log.e(TAG, "save failed", e)
            AppLogger.error("SiteTimer", "Repository save failed: ${e.message}")
            false
        }
    }
}
