/*
 * Wraps another runnable and checks milestones after running it. The check reads and updates
 * milestone fields kept on the controller, and it toasts and logs the elapsed whole minutes once
 * the next interval is reached. Milestones are checked only while the controller's timer state is
 * running and an interval above zero is set.
 */
package com.fendalin.captureapp.tabs

import android.app.Activity
import android.widget.Toast

import com.fendalin.captureapp.console.AppLogger
import com.fendalin.captureapp.debug.DevDebugManager

class SiteTimerMilestoneRunnable(
    private val existingRunnable: Runnable,
    private val controller: SiteTimerTabController,
    private val activity: Activity
) : Runnable {
    override fun run() {
        try {
            // The wrapped tick runs first, and if it throws, the milestone check is skipped for
            // this run.
            existingRunnable.run()
            val state = controller.siteTimerState
            if (state != null && state.isRunning && controller.milestoneIntervalSec > 0L) {
                val elapsedSec = state.elapsedMs() / 1000
                // First milestone fires at one interval, later ones one interval after the last fired
                val nextMilestone = if (controller.lastMilestoneFiredSec == 0L)
                    controller.milestoneIntervalSec
                else
                    controller.lastMilestoneFiredSec + controller.milestoneIntervalSec
                if (elapsedSec >= nextMilestone) {
                    // Storing the actual elapsed time carries lateness forward: with a 300 s
                    // interval, a fire at 302 makes the next one due at 602.
                    controller.lastMilestoneFiredSec = elapsedSec
                    val mins = elapsedSec / 60
                    Toast.makeText(activity, "\u23f1 Milestone: $mins minutes elapsed", Toast.LENGTH_SHORT).show()
                    DevDebugManager.logAction("SITE_TIMER_MILESTONE", "Milestone at ${mins}m")
                }
            }
        } catch (e: Exception) {
            AppLogger.error("SiteTimerTabController", "Milestone check tick: ${e.message}")
        }
    }
}
