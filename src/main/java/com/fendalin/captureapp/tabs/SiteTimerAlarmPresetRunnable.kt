/*
 * Counts a quick-alarm preset down one second per run. Each run refreshes the status view and
 * reposts itself on the controller's handler until the controller's remaining seconds reach zero,
 * then clears the controller's countdown runnable and the status. The label is read through a
 * shared reference on every tick, so a label changed elsewhere appears on the next update.
 */
package com.fendalin.captureapp.tabs

import android.widget.TextView

import com.fendalin.captureapp.console.AppLogger
import com.fendalin.captureapp.debug.DevDebugManager
import com.fendalin.captureapp.timer.AlarmEntry

import kotlin.jvm.internal.Ref

class SiteTimerAlarmPresetRunnable(
    private val controller: SiteTimerTabController,
    private val entry: AlarmEntry,
    private val activeAlarmLabel: Ref.ObjectRef<String>,
    private val activeAlarmStatus: TextView?
) : Runnable {
    override fun run() {
        try {
            // While paused the tick stops; resuming is expected to repost it
            if (controller.siteTimerCountdownPaused) return
            // Zero is checked before decrementing, so a start of 2 shows 1, then 0, and only the
            // third run finishes.
            if (controller.siteTimerCountdownRemainingSec <= 0) {
                controller.siteTimerCountdownRunnable = null
                SiteTimerTabController.updateActiveAlarmStatus(activeAlarmStatus, null, 0)
                DevDebugManager.logAction("SITE_TIMER_QUICK_ALARM", "Preset '${entry.label}' finished")
                return
            }
            controller.siteTimerCountdownRemainingSec--
            SiteTimerTabController.updateActiveAlarmStatus(activeAlarmStatus, activeAlarmLabel.element, controller.siteTimerCountdownRemainingSec)
            controller.siteTimerHandler.postDelayed(this, 1000L)
        } catch (e: Exception) {
            // An exception skips the repost, so the countdown stops after logging.
            AppLogger.error("SiteTimerTabController", "Quick alarm tick: ${e.message}")
        }
    }
}
