/*
 * Counts install attempts and checks resume failures in DebugResumeStateStore, and sets the
 * store's blocked flag with a reason when either passes its limit.
 */
package com.fendalin.captureapp.debug.update

/**
 * Loop prevention and watchdog.
 */
class DebugLoopWatchdog(private val store: DebugResumeStateStore) {

    fun recordInstallAttempt(maxPerVersion: Int): Boolean {
        val n = store.installAttemptsForVersion + 1
        store.installAttemptsForVersion = n
        // With maxPerVersion 3, the fourth call stores 4 and blocks; the raised count is saved
        // either way.
        if (n > maxPerVersion) {
            store.setWatchdogBlocked(true, "max_install_attempts")
            DebugTelemetry.logEvent("debug_update_loop_blocked_by_watchdog", mapOf("reason" to "install"))
            return false
        }
        return true
    }

    fun resetInstallAttempts() {
        store.installAttemptsForVersion = 0
    }

    fun shouldBlockFurtherAttempts(maxResumeFailures: Int): Boolean {
        // Once the flag is set, this returns true without looking at the counts.
        if (store.isWatchdogBlocked) return true
        if (store.resumeFailureCount >= maxResumeFailures) {
            store.setWatchdogBlocked(true, "max_resume_failures")
            DebugTelemetry.logEvent("debug_update_loop_blocked_by_watchdog", mapOf("reason" to "resume"))
            return true
        }
        return false
    }
}
