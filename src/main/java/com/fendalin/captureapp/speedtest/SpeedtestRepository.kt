/*
 * Keeps a rolling history of speedtest results, newest first, in a JSON file in the app's private
 * files directory. addResult reads the whole history through loadAll, puts the new result at the
 * front, keeps at most MAX_ENTRIES and rewrites the file, while getLastN reads through the same
 * loader. Failures are logged to both Logcat and AppLogger and never thrown. A read failure
 * therefore yields an empty history, and the next addResult then replaces the file with just the
 * new entry.
 */
package com.fendalin.captureapp.speedtest

import android.content.Context
import android.util.Log

import com.fendalin.captureapp.console.AppLogger

import java.io.File

import org.json.JSONArray
import org.json.JSONObject

private const val TAG = "SpeedtestRepo"

private const val FILE_NAME = "speedtest_history.json"

/**
 * With 50 entries stored, adding one makes 51 after the prepend, and the oldest is dropped.
 */
private const val MAX_ENTRIES = 50

class SpeedtestRepository(private val context: Context) {

    /**
     * Rebuilt from filesDir on each access rather than cached.
     */
    private val file: File
        get() = File(context.filesDir, FILE_NAME)

    fun addResult(result: SpeedtestResult) {
        try {
            val list = loadAll().toMutableList()
            // Inserting at index 0 keeps newest first, which getLastN relies on to return the most
            // recent results.
            list.add(0, result)
            val trimmed = list.take(MAX_ENTRIES)
            val arr = JSONArray()
            trimmed.forEach { r ->
                arr.put(
                    JSONObject().apply {
                        put("timestampMs", r.timestampMs)
                        put("networkType", r.networkType)
                        put("downloadMbps", r.downloadMbps)
                        put("uploadMbps", r.uploadMbps)
                        put("latencyMs", r.latencyMs)
                    }
                )
            }
            // The file is one object of the form {"results": [...]}, overwritten whole on each
            // call.
            file.writeText(JSONObject().put("results", arr).toString())
        } catch (e: Exception) {
            Log.e(TAG, "addResult failed", e)
            AppLogger.error("Speedtest", "Repository addResult: ${e.message}")
        }
    }

    /**
     * Returns fewer than n items when history is shorter, and an empty list for n = 0. A negative
     * n makes take throw, which is not caught here.
     */
    fun getLastN(n: Int): List<SpeedtestResult> = loadAll().take(n)

    private fun loadAll(): List<SpeedtestResult> {
        return try {
            // A missing file means no history yet, so nothing is logged.
            if (!file.exists()) return emptyList()
            val json = JSONObject(file.readText())
            // A missing "results" key gives an empty list, non-object entries are skipped, and
            // absent fields fall back to 0, 0.0 or "unknown".
            val arr = json.optJSONArray("results") ?: JSONArray()
            (0 until arr.length()).mapNotNull { i ->
                val o = arr.optJSONObject(i) ?: return@mapNotNull null
                SpeedtestResult(
                    timestampMs = o.optLong("timestampMs", 0L),
                    networkType = o.optString("networkType", "unknown"),
                    downloadMbps = o.optDouble("downloadMbps", 0.0),
                    uploadMbps = o.optDouble("uploadMbps", 0.0),
                    latencyMs = o.optLong("latencyMs", 0L)
                )
            }
        } catch (e: Exception) {
            Log.e(TAG, "loadAll failed", e)
            AppLogger.error("Speedtest", "Repository loadAll: ${e.message}")
            emptyList()
        }
    }
}
