/*
 * Hooks the debug update loop into startup. On application create, it queues the resume worker
 * when a target version is still pending. Both hooks then ask the orchestrator to start the loop
 * if eligible.
 */
package com.fendalin.captureapp.debug.update

import android.app.Activity
import android.content.Context
import com.fendalin.captureapp.BuildConfig

/**
 * Entry points for the isolated debug auto-update loop. **Debug builds only**.
 */
object DebugUpdateBootstrap {

    @JvmStatic
    fun onApplicationCreate(app: Context) {
        if (!BuildConfig.DEBUG) return
        // Runs the store's debug check before any state is read.
        DebugResumeStateStore.assertDebug()
        val ctx = app.applicationContext
        val store = DebugResumeStateStore(ctx)
        // A stored value of zero or below means nothing is pending, so no worker is queued.
        if (store.pendingTargetVersion > 0) {
            DebugResumeWorker.enqueue(ctx)
        }
        DebugUpdateOrchestrator.startLoopIfEligible(ctx)
    }

    @JvmStatic
    fun onMainActivityCreate(activity: Activity) {
        if (!BuildConfig.DEBUG) return
        DebugUpdateOrchestrator.startLoopIfEligible(activity.applicationContext)
    }
}
