package com.fendalin.captureapp.timer

import java.util.Locale

/**
 * Stopwatch of a site timer page. While running, the elapsed time is measured from [startTimeMs];
 * while paused it is frozen in [pausedElapsedMs]; a stopped timer keeps [stoppedElapsedMs].
 */
data class SiteTimerState(
    val startTimeMs: Long,
    val isRunning: Boolean,
    val label: String,
    val stoppedElapsedMs: Long? = null,
    val isPaused: Boolean = false,
    val pausedElapsedMs: Long = 0L,
    val isEdited: Boolean = false,
    val laps: List<TimerLap> = emptyList()
) {
    /** Elapsed milliseconds at [nowMs]; never negative. */
    fun elapsedMs(nowMs: Long = System.currentTimeMillis()): Long = when {
        isRunning -> nowMs - startTimeMs
        isPaused -> pausedElapsedMs
        else -> stoppedElapsedMs ?: 0L
    }.coerceAtLeast(0L)

    /** "HH:MM:SS" of [elapsedMs]; hours are not wrapped, so 25 h shows "25:00:00". */
    fun formatElapsed(nowMs: Long = System.currentTimeMillis()): String = formatHms(elapsedMs(nowMs))
}

/** One recorded event (lap) of a stopwatch: the elapsed time it was taken at and its description. */
data class TimerLap(
    val elapsedMs: Long,
    val description: String,
    val isEdited: Boolean = false
) {
    fun formatElapsed(): String = formatHms(elapsedMs)
}

/** Milliseconds as "HH:MM:SS", sub-seconds dropped. */
internal fun formatHms(ms: Long): String {
    val sec = ms.coerceAtLeast(0L) / 1000L
    return String.format(Locale.US, "%02d:%02d:%02d", sec / 3600, (sec % 3600) / 60, sec % 60)
}
