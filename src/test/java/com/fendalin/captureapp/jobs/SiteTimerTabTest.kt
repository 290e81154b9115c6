/*
 * Drives the Site Timer tab of MainActivity from its grid cell under Robolectric, letting the main
 * looper's clock run so that the stopwatch, countdown, quick presets, milestones and scheduled
 * alarms act as they would on a device. The tests click views, then read results back from view
 * text, toasts, notifications, AlarmManager, stored preferences and the notes repository. Helpers
 * find the single visible timer page and idle the looper after each tap. Every expected display
 * value follows from the seconds given to pass and passMs, plus the frame time that each redraw
 * uses.
 */
package com.fendalin.captureapp.jobs

import android.app.Activity
import android.app.AlarmManager
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.media.RingtoneManager
import android.net.Uri
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.NumberPicker
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.fendalin.captureapp.MainActivity
import com.fendalin.captureapp.R
import com.fendalin.captureapp.jobs.TabDialogSupport.dialog
import com.fendalin.captureapp.jobs.TabDialogSupport.edits
import com.fendalin.captureapp.jobs.TabDialogSupport.gridButton
import com.fendalin.captureapp.jobs.TabDialogSupport.idle
import com.fendalin.captureapp.jobs.TabDialogSupport.item
import com.fendalin.captureapp.jobs.TabDialogSupport.latestDialog
import com.fendalin.captureapp.jobs.TabDialogSupport.open
import com.fendalin.captureapp.jobs.TabDialogSupport.pass
import com.fendalin.captureapp.jobs.TabDialogSupport.passMs
import com.fendalin.captureapp.jobs.TabDialogSupport.positive
import com.fendalin.captureapp.jobs.TabDialogSupport.rows
import com.fendalin.captureapp.jobs.TabDialogSupport.start
import com.fendalin.captureapp.jobs.TabDialogSupport.texts
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The Site Timer tab as a user runs it from the grid: pages, stopwatch, countdown and its alarm, presets, milestones, alarm clock. */
/* The timers read System.currentTimeMillis(); instrumenting their packages gives them the device clock the looper advances. */
@Config(instrumentedPackages = ["com.fendalin.captureapp.timer", "com.fendalin.captureapp.tabs"])
@RunWith(RobolectricTestRunner::class)
class SiteTimerTabTest {

    /**
     * The container holds one child per timer page; single throws unless exactly one child is
     * VISIBLE, so each call also checks that the other pages are hidden.
     */
    private fun page(ma: MainActivity): View {
        val container = ma.findViewById<android.view.ViewGroup>(R.id.siteTimerPageContainer)
        return (0 until container.childCount).map { container.getChildAt(it) }.single { it.visibility == View.VISIBLE }
    }

    /**
     * Each tap idles the main looper, so posted UI updates are finished before the next read.
     */
    private fun View.tap(id: Int) { findViewById<View>(id).performClick(); idle() }
    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()
    /**
     * Shadow of the activity's NotificationManager, used to read posted notifications by id or all
     * at once.
     */
    private fun nm(ma: MainActivity) = shadowOf(ma.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)

    @Test
    fun stopwatchRunsLapsSavesAsNoteAndShowsTheGridBadge() {
        val ma = start()
        open(ma, "siteTimerTab")
        var p = page(ma)
        assertEquals("00:00:00", p.text(R.id.timerPageSwDisplay))
        p.findViewById<EditText>(R.id.timerPageLabelInput).setText("Gate A")
        p.tap(R.id.timerPageStartBtn)
        // Each redraw takes a frame (15 ms) of the looper's clock, so each tick lands a little after its second.
        passMs(3500)
        // After 3.5 s the display shows whole seconds, 00:00:03, and Start stays disabled while
        // the stopwatch runs.
        assertEquals("00:00:03", p.text(R.id.timerPageSwDisplay))
        assertFalse(p.findViewById<Button>(R.id.timerPageStartBtn).isEnabled)
        // The running timer shows on its grid cell.
        val cell = gridButton(ma, "siteTimerTab").text.toString()
        // The cell label gains a count of running timers, 1 here.
        assertTrue(cell, cell.endsWith("Site Timer [⏱ 1]"))
        // gridButton went back to the menu, so the tab is opened again before the page is used.
        open(ma, "siteTimerTab")
        p = page(ma)
        p.findViewById<EditText>(R.id.timerPageLapDescInput).setText("Arrive")
        p.tap(R.id.timerPageLapBtn)
        val laps = rows(ma, p.findViewById(R.id.timerPageLapsRv))
        assertEquals(1, laps.size)
        // One lap row, whose text holds the description followed by '@'.
        assertTrue(texts(laps[0]).any { it.contains("Arrive @") })
        p.tap(R.id.timerPageStopBtn)
        pass(2)
        // Two more seconds after Stop leave 00:00:03, so Stop freezes the elapsed time, and Start
        // now reads Resume.
        assertEquals("00:00:03", p.text(R.id.timerPageSwDisplay))
        assertEquals("Resume", p.text(R.id.timerPageStartBtn))
        p.tap(R.id.timerPageSaveAsNoteBtn)
        assertEquals("Saved as note", ShadowToast.getTextOfLatestToast())
        val note = ma.localNotesRepository.getAllNotes().single { it.title == "Site timer – Gate A" }
        // The title uses the label typed before starting. The body starts with the duration and
        // then lists each lap as elapsed time, description and '@'.
        assertTrue(note.body, note.body.startsWith("Duration: 00:00:03\n\nTime Events:\n00:00:03 Arrive @"))
        p.tap(R.id.timerPageClearBtn)
        assertEquals("00:00:00", p.text(R.id.timerPageSwDisplay))
        // After Clear, Save as note is disabled and the grid cell loses its running-timer mark.
        assertFalse(p.findViewById<Button>(R.id.timerPageSaveAsNoteBtn).isEnabled)
        assertFalse(gridButton(ma, "siteTimerTab").text.contains("⏱"))
    }

    @Test
    fun startIsReachableInA720x1440Window() {
        val ma = start()
        open(ma, "siteTimerTab")
        val startBtn = page(ma).findViewById<Button>(R.id.timerPageStartBtn)
        startBtn.requestRectangleOnScreen(android.graphics.Rect(0, 0, startBtn.width, startBtn.height), true)
        val onScreen = android.graphics.Rect()
        assertTrue(startBtn.getGlobalVisibleRect(onScreen))
        // The button counts as reachable when, after asking for its own rectangle on screen, its
        // full height is visible.
        assertEquals(startBtn.height, onScreen.height())
    }

    @Test
    fun countdownAlarmsAndIsDismissedFromItsNotification() {
        val ma = start()
        open(ma, "siteTimerTab")
        val p = page(ma)
        // Zero time is refused.
        p.tap(R.id.timerPageCdStartBtn)
        // With every picker at zero, starting is refused with a toast.
        assertEquals("Set at least one second", ShadowToast.getTextOfLatestToast())

        // The ringtone picker's choice is kept.
        p.tap(R.id.timerPageCdAlarmSoundBtn)
        // The sound button opens the system ringtone picker for a result; the test answers with a
        // chosen URI, which must be stored as a string.
        val picker = shadowOf(ma).nextStartedActivityForResult
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.intent.action)
        val chosen = Uri.parse("content://media/internal/audio/media/7")
        shadowOf(ma).receiveResult(picker.intent, Activity.RESULT_OK, Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, chosen))
        idle()
        assertEquals(chosen.toString(), ma.settingsPreferences.getSiteTimerAlarmRingtoneUri())

        p.findViewById<NumberPicker>(R.id.timerPageCdSeconds).value = 2
        p.tap(R.id.timerPageCdStartBtn)
        assertEquals("00:00:02", p.text(R.id.timerPageCdDisplay))
        p.tap(R.id.timerPageCdPauseBtn)
        pass(5)
        // Two seconds are set; after Pause, five seconds of clock still leave 00:00:02, so a
        // paused countdown does not run.
        assertEquals("00:00:02", p.text(R.id.timerPageCdDisplay))
        assertEquals("Resume", p.text(R.id.timerPageCdStartBtn))
        p.tap(R.id.timerPageCdStartBtn)
        pass(4)
        // Four seconds after resuming cover the remaining two plus frame time. The countdown ends
        // at 00:00:00 and raises both an alarm dialog and notification 9001.
        assertEquals("00:00:00", p.text(R.id.timerPageCdDisplay))
        val alarm = latestDialog()!!
        assertTrue(alarm.isShowing)
        assertTrue(texts(alarm.window!!.decorView).contains("The countdown has finished."))
        val notification = nm(ma).getNotification(9001)
        assertNotNull(notification)
        assertEquals("Countdown finished", notification.extras.getString("android.title"))
        // The notification's Dismiss action opens MainActivity with dismiss_site_timer_alarm.
        val dismiss = shadowOf(notification.actions[0].actionIntent).savedIntent
        assertTrue(dismiss.getBooleanExtra("dismiss_site_timer_alarm", false))
        // onNewIntent is protected, so it is invoked by reflection, as the system would deliver
        // the intent to the running activity. That closes the dialog and removes notification
        // 9001.
        MainActivity::class.java.getDeclaredMethod("onNewIntent", android.content.Intent::class.java).apply { isAccessible = true }.invoke(ma, dismiss)
        idle()
        assertFalse(alarm.isShowing)
        assertNull(nm(ma).getNotification(9001))

        // Reset stops a running countdown.
        p.findViewById<NumberPicker>(R.id.timerPageCdMinutes).value = 1
        p.tap(R.id.timerPageCdStartBtn)
        // Minutes set to 1 while seconds stay at 2 gives 00:01:02. After Reset, 70 s pass with no
        // alarm, longer than the 62 s that would have ended the countdown.
        assertEquals("00:01:02", p.text(R.id.timerPageCdDisplay))
        p.tap(R.id.timerPageCdResetBtn)
        pass(70)
        assertEquals("00:00:00", p.text(R.id.timerPageCdDisplay))
        assertFalse(latestDialog()!!.isShowing)
    }

    @Test
    fun pagesAddRenameCloseAndQuickPresetsRunToTheirAlarm() {
        val ma = start()
        open(ma, "siteTimerTab")
        val strip = ma.findViewById<LinearLayout>(R.id.siteTimerTabStrip)
        val first = page(ma)
        ma.findViewById<View>(R.id.siteTimerAddTabBtn).performClick(); idle()
        assertEquals(listOf("Timer 1", "Timer 2"), (0 until strip.childCount).map { (strip.getChildAt(it) as Button).text.toString() })
        // Adding a page puts a second button on the strip and hides the first page.
        assertEquals(View.GONE, first.visibility)
        val second = strip.getChildAt(1) as Button
        second.performLongClick(); idle()
        // A long press opens an item dialog: item 0 renames the page and item 1 closes it.
        item(dialog(), 0) // Rename
        edits(dialog()).single().setText("Yard")
        positive(dialog())
        assertEquals("Yard", second.text.toString())
        // The new name shows on both the strip button and the page's label field.
        assertEquals("Yard", page(ma).findViewById<EditText>(R.id.timerPageLabelInput).text.toString())
        second.performLongClick(); idle()
        item(dialog(), 1) // Close
        assertEquals(1, strip.childCount)
        // Closing the second page leaves one button and shows the first page again.
        assertEquals(View.VISIBLE, first.visibility)

        // Quick presets: a label is required; a preset counts down to the countdown alarm.
        val status = ma.findViewById<TextView>(R.id.siteTimerActiveQuickAlarmStatus)
        ma.findViewById<EditText>(R.id.siteTimerNewPresetMinutes).setText("1")
        ma.findViewById<View>(R.id.siteTimerAddPresetBtn).performClick()
        // Minutes alone are refused while the label is empty.
        assertEquals("Enter a label for the preset", ShadowToast.getTextOfLatestToast())
        ma.findViewById<EditText>(R.id.siteTimerNewPresetLabel).setText("Tea")
        ma.findViewById<View>(R.id.siteTimerAddPresetBtn).performClick(); idle()
        val presets = ma.findViewById<android.view.ViewGroup>(R.id.siteTimerQuickAlarmPresetsContainer)
        val tea = (0 until presets.childCount).map { presets.getChildAt(it) as Button }.single { it.text == "Tea" }
        tea.performClick(); idle()
        assertEquals("Running: Tea - 01:00 remaining", status.text.toString())
        pass(1)
        // One minute shows as MM:SS, 01:00, and reads 00:59 after one second.
        assertEquals("Running: Tea - 00:59 remaining", status.text.toString())
        // 59 more ticks, then the alarm tick; each redraw takes a frame (15 ms) of the clock.
        pass(63)
        assertEquals("No quick alarms running", status.text.toString())
        // Once the time has run out, the status returns to its idle text and the alarm dialog is
        // showing.
        assertTrue(latestDialog()!!.isShowing)
    }

    @Test
    fun milestonesAreAddedEditedFiredAndDeleted() {
        val ma = start()
        open(ma, "siteTimerTab")
        // Interval alerts: minutes, then empty input disables them.
        val interval = ma.findViewById<EditText>(R.id.siteTimerMilestoneIntervalMinutes)
        interval.setText("5")
        ma.findViewById<View>(R.id.siteTimerMilestoneSetBtn).performClick()
        assertEquals("Interval alerts: every 5 min", ma.findViewById<TextView>(R.id.siteTimerMilestoneStatusText).text.toString())
        // 5 minutes are stored as 300 seconds.
        assertEquals(300L, ma.settingsPreferences.getSiteTimerMilestoneIntervalSec())
        interval.setText("")
        ma.findViewById<View>(R.id.siteTimerMilestoneSetBtn).performClick()
        // Empty input turns interval alerts off.
        assertEquals("Interval alerts: disabled", ma.findViewById<TextView>(R.id.siteTimerMilestoneStatusText).text.toString())
        interval.setText("1")
        // Set to one minute for the interval check near the end of the test.
        ma.findViewById<View>(R.id.siteTimerMilestoneSetBtn).performClick()

        ma.findViewById<View>(R.id.siteTimerAddMilestoneBtn).performClick(); idle()
        var d = dialog()
        edits(d).single().setText("Walkthrough")
        // The third NumberPicker is set to 2, and the row then reads 'at 00:00:02'.
        TabDialogSupport.all(d.window!!.decorView).filterIsInstance<NumberPicker>()[2].value = 2
        positive(d)
        val rv = ma.findViewById<RecyclerView>(R.id.siteTimerMilestoneRecyclerView)
        var row = rows(ma, rv).single()
        assertEquals(listOf("Walkthrough", "at 00:00:02"), listOf(row.findViewById<TextView>(R.id.milestoneItemName).text.toString(), row.findViewById<TextView>(R.id.milestoneItemTime).text.toString()))
        row.findViewById<View>(R.id.milestoneItemEditBtn).performClick(); idle()
        d = dialog()
        edits(d).single().setText("Survey")
        positive(d)
        row = rows(ma, rv).single()
        assertEquals("Survey", row.findViewById<TextView>(R.id.milestoneItemName).text.toString())

        // It fires once the stopwatch passes its offset.
        page(ma).findViewById<View>(R.id.timerPageStartBtn).performClick()
        // Three seconds of stopwatch pass the two-second offset, and the milestone posts a
        // notification and a toast with the same title.
        pass(3)
        val fired = nm(ma).allNotifications.map { it.extras.getString("android.title") }
        assertTrue(fired.toString(), "⏱ Milestone: Survey" in fired)
        assertEquals("⏱ Milestone: Survey", ShadowToast.getTextOfLatestToast())
        // The interval alert comes once the stopwatch passes a minute.
        pass(60)
        assertEquals("⏱ Milestone: 1 minutes elapsed", ShadowToast.getTextOfLatestToast())

        row.findViewById<View>(R.id.milestoneItemDeleteBtn).performClick(); idle()
        // Delete asks for confirmation, and the row goes only after the positive button.
        positive(dialog())
        assertEquals(0, rows(ma, rv).size)
    }

    @Test
    fun scheduledAlarmsAreSetSwitchedAndDeleted() {
        val ma = start()
        open(ma, "siteTimerTab")
        // Shadow of AlarmManager, used to count the alarms actually scheduled with the system.
        val am = shadowOf(ma.getSystemService(Context.ALARM_SERVICE) as AlarmManager)
        ma.findViewById<View>(R.id.siteTimerAddScheduledAlarmBtn).performClick(); idle()
        val d = dialog()
        val pickers = TabDialogSupport.all(d.window!!.decorView).filterIsInstance<NumberPicker>()
        // The first two pickers set hours and minutes: 6 and 30 show as 06:30.
        pickers[0].value = 6; pickers[1].value = 30
        edits(d).single().setText("Open site")
        positive(d)
        val rv = ma.findViewById<RecyclerView>(R.id.siteTimerScheduledAlarmsRecyclerView)
        val row = rows(ma, rv).single()
        assertEquals("06:30", row.findViewById<TextView>(R.id.alarmItemTime).text.toString())
        assertEquals("Open site", row.findViewById<TextView>(R.id.alarmItemLabel).text.toString())
        // One system alarm is scheduled for the enabled row.
        assertEquals(1, am.scheduledAlarms.size)
        ma.findViewById<View>(R.id.siteTimerAlarmsDisableAllBtn).performClick(); idle()
        assertEquals("All alarms disabled", ShadowToast.getTextOfLatestToast())
        assertEquals(0, am.scheduledAlarms.size)
        // Disable all cancels the system alarm and unchecks the row's switch; switching it back on
        // schedules it again.
        assertFalse(rows(ma, rv).single().findViewById<android.widget.CompoundButton>(R.id.alarmItemEnabledSwitch).isChecked)
        rows(ma, rv).single().findViewById<android.widget.CompoundButton>(R.id.alarmItemEnabledSwitch).performClick(); idle()
        assertEquals(1, am.scheduledAlarms.size)
        rows(ma, rv).single().findViewById<View>(R.id.alarmItemDeleteBtn).performClick(); idle()
        positive(dialog())
        assertEquals(0, rows(ma, rv).size)
        // Deleting, after confirmation, removes both the row and its system alarm.
        assertEquals(0, am.scheduledAlarms.size)
    }
}
