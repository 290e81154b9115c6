package com.fendalin.captureapp.tabs

import android.view.View
import android.widget.Button
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.fendalin.captureapp.console.AppLogger

class SiteTimerCountdownStartClickListener(
    val page: SiteTimerTabController.TimerPageData,
    val cdDisplay: TextView,
    val controller: SiteTimerTabController,
    val activity: AppCompatActivity,
    val cdStartBtn: Button,
    val cdPauseBtn: Button,
    val cdResetBtn: Button
) : View.OnClickListener {

    override fun onClick(view: View) {
        // Zero or negative time left has nothing to count down, so the start is only logged and
        // nothing is posted.
        if (page.cdRemainingMs <= 0L) {
            AppLogger.error("SiteTimerTabController", "Page ${page.id} countdown start rejected")
        } else {
            // This is set before updateCdButtons, which gets the page after the change.
            page.cdRunning = true
            // These are whole seconds, truncated: 90500 ms shows as 90s.
            val sec = (page.cdRemainingMs / 1000).toInt()
            cdDisplay.text = SiteTimerTabController.formatCd(sec)
            SiteTimerTabController.updateCdButtons(page, cdStartBtn, cdPauseBtn, cdResetBtn, activity)
            controller.host.sendLog("Page ${page.id} countdown started (${sec}s)", "info")
            AppLogger.info("SiteTimerTabController", "Page ${page.id} countdown started")
            // post runs the first tick with no delay. That tick shows this same value and only
            // then subtracts a second.
            page.cdRunnable = SiteTimerCdRunnable(page, cdDisplay, controller, activity, cdStartBtn, cdPauseBtn, cdResetBtn)
            page.cdHandler.post(page.cdRunnable!!)
        }
    }
}
