/*
 * Checks ScheduledAlarm's next trigger time and repeat text against a fixed UTC clock, then
 * follows a one-shot alarm through the receiver. All times are built in a UTC Calendar, so the
 * results do not depend on the machine's zone. Scheduling must register an AlarmManager alarm.
 * Firing the receiver with the alarm id must then disable the one-shot alarm and post one
 * notification, and scheduling the disabled alarm afterwards leaves no alarm pending.
 */
package com.fendalin.captureapp.timer

import android.app.AlarmManager
import android.content.Context
import android.content.Intent
import java.util.Calendar
import java.util.TimeZone
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ScheduledAlarmTest {
    private val ctx: Context = RuntimeEnvironment.getApplication()
    private val utc: Calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"))

    /** Wednesday 2024-05-01 10:00 UTC. */
    private fun wed10(): Long = (utc.clone() as Calendar).apply { clear(); set(2024, Calendar.MAY, 1, 10, 0, 0) }.timeInMillis

    /**
     * Builds a time in the same month as wed10; clear() runs first so that no seconds or
     * milliseconds carry over from the clone.
     */
    private fun at(day: Int, h: Int, m: Int): Long =
        (utc.clone() as Calendar).apply { clear(); set(2024, Calendar.MAY, day, h, m, 0) }.timeInMillis

    @Test
    fun nextTriggerPicksTodayTomorrowOrNextRepeatDay() {
        val now = wed10()
        // 11:00 is still ahead of 10:00 on the same day, so the alarm fires today; 9:00 has
        // passed, so it moves to the next day.
        assertEquals(at(1, 11, 0), ScheduledAlarm("a", 11, 0).nextTriggerAt(now, utc))
        assertEquals(at(2, 9, 0), ScheduledAlarm("a", 9, 0).nextTriggerAt(now, utc))
        // Exactly now is not "after now": the alarm goes to the next day.
        assertEquals(at(2, 10, 0), ScheduledAlarm("a", 10, 0).nextTriggerAt(now, utc))
        // With Friday as the only repeat day, the alarm skips Thursday and fires two days after
        // the Wednesday base, at 8:00.
        assertEquals(at(3, 8, 0), ScheduledAlarm("a", 8, 0, repeatDays = setOf(Calendar.FRIDAY)).nextTriggerAt(now, utc))
        // Only Wednesday and already past today: a week later.
        assertEquals(at(8, 9, 0), ScheduledAlarm("a", 9, 0, repeatDays = setOf(Calendar.WEDNESDAY)).nextTriggerAt(now, utc))
        // Days print in week order rather than the order they were given, and all seven days print
        // as Every day.
        assertEquals("Mon, Fri", ScheduledAlarm("a", 0, 0, repeatDays = setOf(Calendar.FRIDAY, Calendar.MONDAY)).repeatText())
        assertEquals("Every day", ScheduledAlarm("a", 0, 0, repeatDays = (1..7).toSet()).repeatText())
    }

    @Test
    fun scheduleSetsAlarmAndFiringSwitchesOffOneShot() {
        val repo = ScheduledAlarmRepository(ctx)
        val alarm = repo.add(6, 30, "Wake", emptySet())
        val am = ctx.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        assertNotNull(ScheduledAlarmReceiver.schedule(ctx, alarm))
        assertNotNull(shadowOf(am).nextScheduledAlarm)

        // The receiver is called directly with the fire action and the alarm id as an extra.
        ScheduledAlarmReceiver().onReceive(ctx, Intent(ScheduledAlarmReceiver.ACTION_FIRE)
            .putExtra(ScheduledAlarmReceiver.EXTRA_ALARM_ID, alarm.id))
        assertFalse(repo.get(alarm.id)!!.enabled)
        val nm = ctx.getSystemService(Context.NOTIFICATION_SERVICE) as android.app.NotificationManager
        assertEquals(1, shadowOf(nm).allNotifications.size)

        ScheduledAlarmReceiver.schedule(ctx, repo.get(alarm.id)!!)
        assertNull(shadowOf(am).nextScheduledAlarm)
    }
}
