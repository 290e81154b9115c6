/*
 * Runs one stopwatch tick for a timer page while its state is running. It passes the elapsed time
 * to the controller's milestone check and runs its own interval check against milestone fields
 * kept on the controller, not the page. It then refreshes the display and posts the next tick.
 * Once the state stops or is null, nothing is posted and ticking ends.
 */
package com.fendalin.captureapp.tabs

import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.fendalin.captureapp.console.AppLogger

class SiteTimerResumeTickRunnable(
    private val page: SiteTimerTabController.TimerPageData,
    private val controller: SiteTimerTabController,
    private val activity: AppCompatActivity,
    private val swDisplay: TextView
) : Runnable {
    override fun run() {
        try {
            if (page.swState?.isRunning == true) {
                // Falls back to 0 if the state turns null between the running check and this read.
                val elapsedForAlarm = page.swState?.elapsedMs() ?: 0L
                controller.checkMilestones(elapsedForAlarm)
                if (controller.milestoneIntervalSec > 0L) {
                    val elapsedSec = elapsedForAlarm / 1000
                    val next = if (controller.lastMilestoneFiredSec == 0L)
                        controller.milestoneIntervalSec
                    else
                        controller.lastMilestoneFiredSec + controller.milestoneIntervalSec
                    if (elapsedSec >= next) {
                        controller.lastMilestoneFiredSec = elapsedSec
                        activity.runOnUiThread {
                            Toast.makeText(activity, "\u23f1 Milestone: ${elapsedSec / 60} minutes elapsed", Toast.LENGTH_SHORT).show()
                        }
                    }
                }
                SiteTimerTabController.updateDisplay(page, swDisplay)
                // When the page has a registered runnable, that one takes over from the next tick
                // onward, so this runnable runs only until its first repost.
                page.swHandler.postDelayed(page.swRunnable ?: this, 1000L)
            }
        } catch (e: Exception) {
            AppLogger.error("SiteTimerTabController", "Page ${page.id} sw tick: ${e.message}")
            controller.host.showCrashScreen(e, "Site Timer Tick")
        }
    }
}
