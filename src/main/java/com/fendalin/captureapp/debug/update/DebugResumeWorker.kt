/*
 * Runs as a WorkManager Worker to finish a debug update. It checks the installed version against
 * the pending target and consults DebugLoopWatchdog, then sends a registration and a resume_ok
 * report. Success clears the pending state and, when the loop is enabled, queues the next poll.
 * Failures are counted in DebugResumeStateStore.
 */
package com.fendalin.captureapp.debug.update

import android.content.Context
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters
import java.util.UUID
import java.util.concurrent.TimeUnit
import kotlin.ranges.coerceAtLeast

/** Resumes debug registration and schedules the next poll. */
class DebugResumeWorker(context: Context, params: WorkerParameters) : Worker(context, params) {

    override fun doWork(): Result {
        val app = applicationContext
        DebugResumeStateStore.assertDebug()
        DebugTelemetry.logEvent("debug_update_resume_started", emptyMap())

        val store = DebugResumeStateStore(app)
        val watchdog = DebugLoopWatchdog(store)

        val target = store.pendingTargetVersion
        // A target of 0 means no target is pending. Otherwise an installed versionCode below the
        // target, such as 20 against 21, counts as a failure and ends the work without a retry.
        if (target > 0 && app.packageManager.getPackageInfo(app.packageName, 0).longVersionCode < target) {
            store.incrementResumeFailures()
            DebugTelemetry.logEvent("debug_update_resume_failed", mapOf("reason" to "version_not_reached"))
            return Result.failure()
        }

        // When this returns true for the resume-failure cap, the work stops before anything is
        // sent.
        if (watchdog.shouldBlockFurtherAttempts(store.getMaxResumeFailuresCap())) {
            return Result.failure()
        }

        val corr = store.lastCorrelationId.ifBlank { UUID.randomUUID().toString() }
        try {
            DebugRegistrationSender.sendRegistrationAndSnapshot(app, corr, "debug_resume_worker")
            DebugRegistrationSender.report(app, "resume_ok", mapOf("correlation_id" to corr, "version_code" to 21))
            store.resetResumeFailures()
            store.pendingTargetVersion = 0
            store.pendingResumeAction = "IDLE"
            DebugLoopWatchdog(store).resetInstallAttempts()
            DebugTelemetry.logEvent("debug_update_resume_succeeded", mapOf("correlation_id" to corr))

            val next = store.getLastNextPollSeconds()
            if (store.isLoopEnabled) {
                DebugUpdateOrchestrator.enqueuePoll(app, next.coerceAtLeast(15L), "post_resume")
            }
            return Result.success()
        } catch (e: Exception) {
            // The sender logs HTTP errors itself, so only exceptions that escape it reach here.
            // Each one adds a failure and asks WorkManager to retry.
            store.incrementResumeFailures()
            DebugTelemetry.logError("debug_update_resume_failed", e, mapOf("correlation_id" to corr))
            return Result.retry()
        }
    }

    companion object {
        fun enqueue(context: Context) {
            val req = OneTimeWorkRequest.Builder(DebugResumeWorker::class.java)
                .setInitialDelay(3, TimeUnit.SECONDS)
                .build()
            // KEEP drops this request while work named ftt_debug_resume is still pending or
            // running.
            WorkManager.getInstance(context).enqueueUniqueWork(
                "ftt_debug_resume",
                ExistingWorkPolicy.KEEP,
                req,
            )
        }
    }
}
