/*
 * Drives a timer page's countdown by showing the page's remaining milliseconds as whole seconds,
 * subtracting one second and reposting itself on the page's handler. When nothing remains it shows
 * zeros, clears the page's runnable, refreshes the three buttons, then plays the alarm, shows the
 * finished dialog and logs.
 */
package com.fendalin.captureapp.tabs

import android.widget.Button
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.fendalin.captureapp.console.AppLogger

class SiteTimerCdRunnable(
    private val page: SiteTimerTabController.TimerPageData,
    private val cdDisplay: TextView?,
    private val controller: SiteTimerTabController,
    private val activity: AppCompatActivity,
    private val cdStartBtn: Button,
    private val cdPauseBtn: Button,
    private val cdResetBtn: Button
) : Runnable {
    override fun run() {
        try {
            if (page.cdRemainingMs <= 0L) {
                cdDisplay?.text = "00:00:00"
                page.cdRunnable = null
                SiteTimerTabController.updateCdButtons(page, cdStartBtn, cdPauseBtn, cdResetBtn, activity)
                controller.playCountdownAlarmInternal()
                controller.showCountdownFinishedDialog(activity)
                controller.host.sendLog("Page ${page.id} countdown finished", "info")
                AppLogger.info("SiteTimerTabController", "Page ${page.id} countdown finished")
                return
            }
            // The display comes before the decrement and seconds are floored: 2500 ms shows 2,
            // then 1500 shows 1, 500 shows 0, and -500 finishes.
            cdDisplay?.text = SiteTimerTabController.formatCd((page.cdRemainingMs / 1000).toInt())
            page.cdRemainingMs -= 1000L
            page.cdHandler.postDelayed(this, 1000L)
        } catch (e: Exception) {
            AppLogger.error("SiteTimerTabController", "Page ${page.id} cd tick: ${e.message}")
            // Any exception ends the tick loop because the repost is skipped.
            controller.host.showCrashScreen(e, "Countdown Tick")
        }
    }
}
