/*
 * Pins how SiteTimerState takes its elapsed time from running, paused or stopped state and never
 * goes below zero. It also pins how durations format as hh:mm:ss, with hours beyond 24 kept whole.
 */
package com.fendalin.captureapp.timer

import org.junit.Assert.assertEquals
import org.junit.Test

class SiteTimerStateTest {
    @Test
    fun elapsedFollowsRunningPausedAndStoppedState() {
        val running = SiteTimerState(startTimeMs = 1_000L, isRunning = true, label = "Site")
        assertEquals(90_000L, running.elapsedMs(91_000L))
        assertEquals("00:01:30", running.formatElapsed(91_000L))
        // 3,725,400 ms is 1 h 2 min 5.4 s; formatting drops the fraction, giving 01:02:05.
        val paused = running.copy(isRunning = false, isPaused = true, pausedElapsedMs = 3_725_400L)
        assertEquals(3_725_400L, paused.elapsedMs(999_999_999L))
        assertEquals("01:02:05", paused.formatElapsed())
        val stopped = running.copy(isRunning = false, stoppedElapsedMs = 5_000L)
        assertEquals(5_000L, stopped.elapsedMs(999_999_999L))
        assertEquals(0L, running.copy(isRunning = false).elapsedMs(5L))
        // A clock before the start never gives a negative time.
        assertEquals(0L, running.elapsedMs(0L))
    }

    @Test
    fun lapAndLongDurationsFormatWithoutWrapping() {
        assertEquals("25:00:00", TimerLap(90_000_000L, "x").formatElapsed())
        assertEquals("00:00:59", TimerLap(59_999L, "").formatElapsed())
    }
}
