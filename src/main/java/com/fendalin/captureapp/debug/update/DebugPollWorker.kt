/*
 * Runs a WorkManager job that hands off to DebugUpdateOrchestrator.pollSync and returns its Result
 * as the worker's result.
 */
package com.fendalin.captureapp.debug.update

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters

/**
 * Runs the synchronous update poll inside a Worker.
 */
class DebugPollWorker(
    context: Context,
    params: WorkerParameters
) : Worker(context, params) {

    companion object {
        const val KEY_TRIGGER = "trigger"
    }

    override fun doWork(): Result {
        // With no trigger input, the poll is labelled "poll".
        val trigger = inputData.getString(KEY_TRIGGER) ?: "poll"
        return DebugUpdateOrchestrator.pollSync(applicationContext, trigger)
    }
}
