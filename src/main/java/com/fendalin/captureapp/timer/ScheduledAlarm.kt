package com.fendalin.captureapp.timer

import java.util.Calendar
import java.util.Locale

/**
 * An alarm-clock entry of the Site Timer: a time of day, a label and the week days it repeats on
 * ([java.util.Calendar.SUNDAY]..[java.util.Calendar.SATURDAY]; empty means once).
 */
data class ScheduledAlarm(
    val id: String,
    val hour: Int,
    val minute: Int,
    val label: String = "",
    val repeatDays: Set<Int> = emptySet(),
    val enabled: Boolean = true
) {
    fun timeText(): String = String.format(Locale.US, "%02d:%02d", hour, minute)

    /** "Once", "Every day", or the days in week order, for example "Mon, Wed, Fri". */
    fun repeatText(): String = when {
        repeatDays.isEmpty() -> "Once"
        repeatDays.size == 7 -> "Every day"
        else -> WEEK_ORDER.filter { it in repeatDays }.joinToString(", ") { DAY_NAMES.getValue(it) }
    }

    /**
     * The next moment, strictly after [nowMs], at which this alarm rings: today or tomorrow for a
     * one-shot alarm, otherwise the next listed week day (up to a week ahead).
     */
    fun nextTriggerAt(nowMs: Long, calendar: Calendar = Calendar.getInstance()): Long {
        val cal = calendar.clone() as Calendar
        cal.timeInMillis = nowMs
        cal.set(Calendar.HOUR_OF_DAY, hour)
        cal.set(Calendar.MINUTE, minute)
        cal.set(Calendar.SECOND, 0)
        cal.set(Calendar.MILLISECOND, 0)
        for (day in 0..7) {
            if (day > 0) cal.add(Calendar.DAY_OF_YEAR, 1)
            if (cal.timeInMillis <= nowMs) continue
            if (repeatDays.isEmpty() || cal.get(Calendar.DAY_OF_WEEK) in repeatDays) return cal.timeInMillis
        }
        return cal.timeInMillis
    }

    companion object {
        /** Monday first, as the day picker shows them. */
        val WEEK_ORDER = listOf(
            Calendar.MONDAY, Calendar.TUESDAY, Calendar.WEDNESDAY, Calendar.THURSDAY,
            Calendar.FRIDAY, Calendar.SATURDAY, Calendar.SUNDAY
        )
        val DAY_NAMES = mapOf(
            Calendar.MONDAY to "Mon", Calendar.TUESDAY to "Tue", Calendar.WEDNESDAY to "Wed",
            Calendar.THURSDAY to "Thu", Calendar.FRIDAY to "Fri", Calendar.SATURDAY to "Sat",
            Calendar.SUNDAY to "Sun"
        )
    }
}
