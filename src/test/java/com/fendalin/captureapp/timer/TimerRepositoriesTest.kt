/*
 * Checks the milestone, alarm preset and scheduled alarm repositories against the application
 * context. Each test reads through a new repository instance to show the data was persisted and
 * not just held, and checks the results of update, enable and remove.
 */
package com.fendalin.captureapp.timer

import android.content.Context
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class TimerRepositoriesTest {
    private val ctx: Context = RuntimeEnvironment.getApplication()

    @Test
    fun milestonesAreStoredSortedUpdatedAndRemoved() {
        val repo = MilestoneRepository(ctx)
        val late = repo.add("Late", 600_000L)
        // A blank name is stored as the default Milestone; the list is sorted by offset, so this
        // one comes before Late.
        val early = repo.add("  ", 60_000L)
        assertEquals(listOf("Milestone", "Late"), MilestoneRepository(ctx).getAll().map { it.name })
        // The update gives Late a smaller offset than the default milestone, so the order flips,
        // and the fired flag is not stored.
        assertTrue(repo.update(late.copy(name = "Later", offsetMs = 1_000L, fired = true)))
        val all = repo.getAll()
        assertEquals(listOf("Later", "Milestone"), all.map { it.name })
        assertFalse("fired is runtime state", all.first().fired)
        assertTrue(repo.remove(early.id))
        // Removing an id that is already gone returns false.
        assertFalse(repo.remove(early.id))
        assertEquals(listOf(late.id), repo.getAll().map { it.id })
    }

    @Test
    fun alarmPresetsKeepOrderAndRejectEmptyTime() {
        val repo = AlarmRepository(ctx)
        val five = repo.add("5 min", 300)!!
        repo.add("Tea", 180)
        // A zero-second preset is refused with null, and stored presets keep insertion order
        // rather than sorting by time.
        assertNull(repo.add("Zero", 0))
        assertEquals(listOf("5 min" to 300, "Tea" to 180), AlarmRepository(ctx).getAll().map { it.label to it.seconds })
        assertTrue(repo.remove(five.id))
        assertEquals(listOf("Tea"), repo.getAll().map { it.label })
    }

    @Test
    fun scheduledAlarmsStoreDaysAndEnabledFlag() {
        val repo = ScheduledAlarmRepository(ctx)
        // Day 9 falls outside the seven weekdays and is dropped, and the label is trimmed; alarms
        // list earliest time first, so 6:05 comes before 7:30.
        val b = repo.add(7, 30, " Wake ", setOf(2, 4, 9))
        val a = repo.add(6, 5, "", emptySet())
        val stored = ScheduledAlarmRepository(ctx).getAll()
        assertEquals(listOf(a.id, b.id), stored.map { it.id })
        assertEquals(setOf(2, 4), stored[1].repeatDays)
        assertEquals("Wake", stored[1].label)
        assertTrue(repo.setEnabled(a.id, false))
        assertFalse(repo.get(a.id)!!.enabled)
        repo.setAllEnabled(true)
        assertTrue(repo.getAll().all { it.enabled })
        assertTrue(repo.remove(b.id))
        assertEquals(listOf(a.id), repo.getAll().map { it.id })
    }
}
