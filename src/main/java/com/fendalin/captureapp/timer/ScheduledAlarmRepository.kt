/*
 * Keeps the Site Timer's alarm-clock entries in one JSON array file in the app's files directory;
 * getAll reads the whole file and persist rewrites it whole. Each change method is a
 * read-modify-write: it loads the list through getAll, changes it in memory, then writes the
 * complete array back. All of these methods are @Synchronized on the same instance, so two changes
 * through one repository do not interleave. Read and write failures are logged and become an empty
 * list or false instead of an exception.
 */
package com.fendalin.captureapp.timer

import android.content.Context
import android.util.Log
import com.fendalin.captureapp.console.AppLogger
import java.io.File
import java.util.UUID
import org.json.JSONArray
import org.json.JSONObject

private const val SCHEDULED_FILE = "site_timer_scheduled_alarms.json"
private const val SCHEDULED_TAG = "ScheduledAlarmRepo"

/** Alarm-clock entries of the Site Timer, stored as a JSON array in files/site_timer_scheduled_alarms.json. */
class ScheduledAlarmRepository(private val context: Context) {

    /**
     * The path is rebuilt from context.filesDir on every access; nothing is cached.
     */
    private val file: File
        get() = File(context.filesDir, SCHEDULED_FILE)

    /** Every alarm, earliest time of day first. Invalid times and entries without id are dropped. */
    @Synchronized
    fun getAll(): List<ScheduledAlarm> {
        return try {
            if (!file.exists()) return emptyList()
            // A blank file is treated as an empty array, so an empty file gives no alarms rather
            // than a parse error.
            val arr = JSONArray(file.readText(Charsets.UTF_8).ifBlank { "[]" })
            (0 until arr.length()).mapNotNull { i ->
                val o = arr.optJSONObject(i) ?: return@mapNotNull null
                val id = o.optString("id", "").trim()
                val hour = o.optInt("hour", -1)
                val minute = o.optInt("minute", -1)
                // Only the failing entry is skipped, not the whole load: hour 24, or a missing
                // minute read as -1, drops just that entry.
                if (id.isEmpty() || hour !in 0..23 || minute !in 0..59) return@mapNotNull null
                val daysArr = o.optJSONArray("repeatDays") ?: JSONArray()
                // Only days 1..7 survive and the set removes repeats, so [2, 2, 9] becomes {2}.
                val days = (0 until daysArr.length()).map { daysArr.optInt(it, 0) }.filter { it in 1..7 }.toSet()
                ScheduledAlarm(id, hour, minute, o.optString("label", ""), days, o.optBoolean("enabled", true))
            }.sortedWith(compareBy({ it.hour }, { it.minute }))
        } catch (e: Exception) {
            Log.e(SCHEDULED_TAG, "getAll failed", e)
            AppLogger.error("SiteTimer", "Scheduled alarms load failed: ${e.message}")
            emptyList()
        }
    }

    /**
     * This is not synchronized itself, but it goes through the synchronized getAll and so reads
     * the file on every call.
     */
    fun get(id: String): ScheduledAlarm? = getAll().firstOrNull { it.id == id }

    @Synchronized
    fun add(hour: Int, minute: Int, label: String, repeatDays: Set<Int>): ScheduledAlarm {
        // An out-of-range hour or minute is clamped rather than rejected, so hour 25 is stored as
        // 23; the id is a random UUID with its dashes removed.
        val alarm = ScheduledAlarm(
            id = UUID.randomUUID().toString().replace("-", ""),
            hour = hour.coerceIn(0, 23),
            minute = minute.coerceIn(0, 59),
            label = label.trim(),
            repeatDays = repeatDays.filter { it in 1..7 }.toSet()
        )
        persist(getAll() + alarm)
        return alarm
    }

    /** Replaces the stored alarm with the same id; false when there is none. */
    @Synchronized
    fun update(alarm: ScheduledAlarm): Boolean {
        val list = getAll().toMutableList()
        val idx = list.indexOfFirst { it.id == alarm.id }
        // update never adds: an unknown id returns false and writes nothing.
        if (idx < 0) return false
        list[idx] = alarm
        return persist(list)
    }

    @Synchronized
    fun setEnabled(id: String, enabled: Boolean): Boolean {
        // get and update lock this same object, and a JVM monitor is reentrant, so calling them
        // while this method holds the lock is allowed.
        val alarm = get(id) ?: return false
        return update(alarm.copy(enabled = enabled))
    }

    @Synchronized
    fun setAllEnabled(enabled: Boolean): Boolean = persist(getAll().map { it.copy(enabled = enabled) })

    @Synchronized
    fun remove(id: String): Boolean {
        val list = getAll()
        val kept = list.filter { it.id != id }
        // Equal sizes mean no alarm had that id, so nothing is written.
        if (kept.size == list.size) return false
        return persist(kept)
    }

    /**
     * Called only from the synchronized methods above, so it runs under their lock. Repeat days
     * are written sorted, which keeps the file's order stable.
     */
    private fun persist(list: List<ScheduledAlarm>): Boolean {
        return try {
            val arr = JSONArray()
            list.forEach { a ->
                arr.put(JSONObject().apply {
                    put("id", a.id)
                    put("hour", a.hour)
                    put("minute", a.minute)
                    put("label", a.label)
                    put("repeatDays", JSONArray(a.repeatDays.sorted()))
                    put("enabled", a.enabled)
                })
            }
            // writeText replaces the whole file, so the list passed in becomes the complete stored
            // set.
            file.writeText(arr.toString(), Charsets.UTF_8)
            true
        } catch (e: Exception) {
            Log.e(SCHEDULED_TAG, "persist failed", e)
            AppLogger.error("SiteTimer", "Scheduled alarms save failed: ${e.message}")
            false
        }
    }
}
