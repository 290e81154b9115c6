/*
 * Runs a repeating task on the main thread every 30 seconds for as long as the component is
 * initialized. initialize() starts the chain. Each run calls pollAdminConfig() and then posts
 * itself again, and cleanup() ends the chain. The isPollRunning flag is the state they share: it
 * blocks a second start and decides whether a run reposts. forcePoll() runs the same poll step at
 * once and leaves the timer untouched.
 */
package com.fendalin.captureapp.main

import android.os.Handler
import android.os.Looper
import com.fendalin.captureapp.architecture.ComponentManager
import com.fendalin.captureapp.host.AppHost

class MainActivityConfigPolling(
    val host: AppHost
) : ComponentManager {

    private val TAG = "ConfigPolling"

    /**
     * The handler is bound to the main looper, so pollRunnable always runs on the UI thread,
     * whichever thread started the polling.
     */
    private val pollHandler = Handler(Looper.getMainLooper())
    private var isPollRunning = false
    private val POLL_INTERVAL_MS = 30000L // 30 seconds

    override fun initialize() {
        try {
            startPolling()
            host.sendLog("✅ ConfigPolling initialized", "debug")
        } catch (e: Exception) {
            host.sendLog("❌ ConfigPolling init error: ${e.message}", "error")
            throw e
        }
    }

    override fun cleanup() {
        stopPolling()
        host.sendLog("✅ ConfigPolling cleaned up", "debug")
    }

    private fun startPolling() {
        // A second start would post the same Runnable again and leave two timers running, so
        // repeat calls return here.
        if (isPollRunning) return
        isPollRunning = true
        scheduleNextPoll()
        host.sendLog("Config polling started (interval: ${POLL_INTERVAL_MS}ms)", "debug")
    }

    private fun stopPolling() {
        isPollRunning = false
        // Clearing the flag stops a run that is in progress from reposting, and removeCallbacks
        // drops the post already queued, so the chain needs both to end.
        pollHandler.removeCallbacks(pollRunnable)
        host.sendLog("Config polling stopped", "debug")
    }

    private fun scheduleNextPoll() {
        // After stopPolling() has cleared the flag this returns without posting, which ends the
        // chain.
        if (!isPollRunning) return

        pollHandler.postDelayed(pollRunnable, POLL_INTERVAL_MS)
    }

    private val pollRunnable = Runnable {
        try {
            pollAdminConfig()
            scheduleNextPoll()
        } catch (e: Exception) {
            host.sendLog("Error during config polling: ${e.message}", "error")
            // Both branches reschedule, so one failed run never stops the 30-second cycle; only a
            // cleared flag does.
            scheduleNextPoll() // Reschedule even if error
        }
    }

    private fun pollAdminConfig() {
        try {
            host.sendLog("Admin config polled", "debug")
        } catch (e: Exception) {
            host.sendLog("Error polling admin config: ${e.message}", "error")
        }
    }

    /**
     * Force an immediate poll
     */
    fun forcePoll() {
        try {
            pollAdminConfig()
            host.sendLog("Forced config poll executed", "info")
        } catch (e: Exception) {
            host.sendLog("Error during forced poll: ${e.message}", "error")
        }
    }
}
