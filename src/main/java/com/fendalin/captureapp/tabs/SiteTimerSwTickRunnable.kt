/*
 * Repeating stopwatch tick for a timer page. While the page state is running, it reports the
 * elapsed time to the controller's milestone check and fires its own interval toast using
 * milestone fields held on the controller. It then updates the display and reposts a tick one
 * second later. When the state is stopped or null, the tick ends without reposting.
 */
package com.fendalin.captureapp.tabs

import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.fendalin.captureapp.console.AppLogger

class SiteTimerSwTickRunnable(
    private val page: SiteTimerTabController.TimerPageData,
    private val controller: SiteTimerTabController,
    private val activity: AppCompatActivity,
    private val swDisplay: TextView
) : Runnable {
    override fun run() {
        try {
            if (page.swState?.isRunning == true) {
                val elapsedForAlarm = page.swState?.elapsedMs() ?: 0L
                controller.checkMilestones(elapsedForAlarm)
                if (controller.milestoneIntervalSec > 0L) {
                    val elapsedSec = elapsedForAlarm / 1000
                    val next = if (controller.lastMilestoneFiredSec == 0L)
                        controller.milestoneIntervalSec
                    else
                        controller.lastMilestoneFiredSec + controller.milestoneIntervalSec
                    // Milliseconds are floored to seconds and the toast shows whole minutes, so
                    // 125999 ms gives 125 s and 2 minutes.
                    if (elapsedSec >= next) {
                        controller.lastMilestoneFiredSec = elapsedSec
                        activity.runOnUiThread {
                            Toast.makeText(activity, "\u23f1 Milestone: ${elapsedSec / 60} minutes elapsed", Toast.LENGTH_SHORT).show()
                        }
                    }
                }
                SiteTimerTabController.updateDisplay(page, swDisplay)
                // Prefer the page's registered runnable so cancellation via removeCallbacks keeps working
                page.swHandler.postDelayed(page.swRunnable ?: this, 1000L)
            }
        } catch (e: Exception) {
            // Any exception skips the repost, so the stopwatch stops ticking once the crash screen
            // is requested.
            AppLogger.error("SiteTimerTabController", "Page ${page.id} sw tick: ${e.message}")
            controller.host.showCrashScreen(e, "Site Timer Tick")
        }
    }
}
