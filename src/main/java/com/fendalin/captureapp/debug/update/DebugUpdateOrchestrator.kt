/*
 * Runs a debug-only self-update loop on WorkManager. startLoopIfEligible checks the persisted loop
 * and watchdog flags and schedules one unique delayed poll, and pollSync performs a single
 * iteration. Each iteration fetches a manifest, saves its caps, and then either stops the loop,
 * reschedules itself, or downloads, verifies and starts installing a newer APK.
 * DebugResumeStateStore holds the shared state: the flags that gate every run, the correlation id,
 * the download path and the pending target and resume action.
 */
package com.fendalin.captureapp.debug.update

import android.content.Context
import androidx.work.Data
import androidx.work.ExistingWorkPolicy
import androidx.work.ListenableWorker
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import com.fendalin.captureapp.BuildConfig
import java.io.File
import java.util.UUID
import java.util.concurrent.TimeUnit

/** Schedules debug update polls and runs one poll iteration. */
object DebugUpdateOrchestrator {

    fun startLoopIfEligible(context: Context) {
        if (!BuildConfig.DEBUG) return
        val store = DebugResumeStateStore(context)
        if (!store.isLoopEnabled) return
        if (store.isWatchdogBlocked) {
            DebugTelemetry.logEvent("debug_update_loop_blocked_by_watchdog", emptyMap())
            return
        }
        val app = context.applicationContext
        // The 5-second delay is raised to 15 by the floor in enqueuePoll.
        enqueuePoll(app, delaySec = 5, trigger = "eligible")
    }

    fun enqueuePoll(ctx: Context, delaySec: Long, trigger: String) {
        val data = Data.Builder().putString("trigger", trigger).build()
        // The initial delay is never under 15 seconds: 5 becomes 15, and 60 stays 60.
        val req = OneTimeWorkRequest.Builder(DebugPollWorker::class.java)
            .setInitialDelay(delaySec.coerceAtLeast(15L), TimeUnit.SECONDS)
            .setInputData(data)
            .build()
        // A fixed unique name with REPLACE cancels any pending poll, so at most one poll waits in
        // the queue at a time.
        WorkManager.getInstance(ctx).enqueueUniqueWork(
            "ftt_debug_poll",
            ExistingWorkPolicy.REPLACE,
            req,
        )
    }

    /**
     * Returns failure for non-debug builds and hard stops, and retry when the manifest fetch gives
     * null or the install does not start. Every reschedule and every clean stop returns success.
     */
    fun pollSync(app: Context, trigger: String): ListenableWorker.Result {
        if (!BuildConfig.DEBUG) return ListenableWorker.Result.failure()
        val store = DebugResumeStateStore(app)
        val wd = DebugLoopWatchdog(store)
        if (store.isWatchdogBlocked) {
            DebugTelemetry.logEvent("debug_update_loop_stopped", mapOf("reason" to "watchdog"))
            return ListenableWorker.Result.success()
        }
        val corr = UUID.randomUUID().toString()
        store.lastCorrelationId = corr
        val m = DebugUpdateManifestClient.fetchManifest(app, corr) ?: return ListenableWorker.Result.retry()
        // The caps are stored before the kill-switch check, so they persist even when this
        // iteration stops the loop.
        store.setLastNextPollSeconds(m.nextPollSeconds)
        store.setMaxInstallAttemptsCap(m.maxInstallAttempts)
        store.setMaxResumeFailuresCap(m.maxResumeFailures)
        DebugRegistrationSender.report(app, "manifest_ok", mapOf("correlation_id" to corr, "trigger" to trigger))

        // The kill switch clears the loop flag and sets the watchdog block, so later calls to
        // startLoopIfEligible return early.
        if (m.killSwitch) {
            store.isLoopEnabled = false
            store.setWatchdogBlocked(true, "kill_switch")
            DebugTelemetry.logEvent("debug_update_loop_stopped", mapOf("reason" to "kill_switch"))
            return ListenableWorker.Result.success()
        }
        if (!m.enabled) {
            // A disabled manifest keeps polling at the server's interval without blocking
            // anything.
            enqueuePoll(app, m.nextPollSeconds.toLong(), "disabled_wait")
            return ListenableWorker.Result.success()
        }
        if (m.expectedPackageName != app.packageName) {
            store.setWatchdogBlocked(true, "package_mismatch")
            return ListenableWorker.Result.failure()
        }
        // Only a target above the installed version code proceeds; an equal target counts as no new version.
        val current = app.packageManager.getPackageInfo(app.packageName, 0).longVersionCode
        if (m.targetVersionCode <= current) {
            enqueuePoll(app, m.nextPollSeconds.toLong(), "no_new_version")
            return ListenableWorker.Result.success()
        }
        // A hex SHA-256 digest is exactly 64 characters, so any other length counts as a missing
        // artifact.
        if (m.apkUrl.isBlank() || m.apkSha256.length != 64) {
            store.setWatchdogBlocked(true, "missing_artifact")
            return ListenableWorker.Result.failure()
        }
        val dir = File(app.cacheDir, "debug_updates")
        dir.mkdirs()
        DebugApkDownloadManager.cleanupOldDownloads(dir, null)
        // The name is keyed by version, so target 42 downloads to target_42.apk.
        val out = File(dir, "target_${m.targetVersionCode}.apk")
        if (!DebugApkDownloadManager.downloadApk(m.apkUrl, out, corr)) {
            // A failed download does not set the block, and the next poll tries again.
            enqueuePoll(app, m.nextPollSeconds.toLong(), "download_retry")
            return ListenableWorker.Result.success()
        }
        store.lastDownloadPath = out.absolutePath
        if (!DebugApkIntegrityVerifier.verify(out, m.apkSha256, m.apkSizeBytes, m.expectedPackageName, app)) {
            store.setWatchdogBlocked(true, "integrity")
            return ListenableWorker.Result.failure()
        }
        // The watchdog decides whether another install attempt is allowed under the manifest's
        // cap.
        if (!wd.recordInstallAttempt(m.maxInstallAttempts)) {
            return ListenableWorker.Result.failure()
        }
        // The pending target and resume action are saved before the install starts.
        store.pendingTargetVersion = m.targetVersionCode
        store.pendingResumeAction = m.resumeAction
        DebugRegistrationSender.report(app, "install_started", mapOf("correlation_id" to corr))
        val started = DebugInstallCoordinator.installApk(app, out, corr)
        if (!started) return ListenableWorker.Result.retry()
        // A follow-up poll is still queued after the install starts.
        enqueuePoll(app, m.nextPollSeconds.toLong(), "post_install_wait")
        return ListenableWorker.Result.success()
    }
}
