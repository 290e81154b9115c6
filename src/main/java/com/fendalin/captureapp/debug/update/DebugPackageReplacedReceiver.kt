package com.fendalin.captureapp.debug.update

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/**
 * After the package is replaced, ensures resume work runs.
 */
class DebugPackageReplacedReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent?) {
        DebugTelemetry.logEvent("debug_update_package_replaced_received", emptyMap())
        // Enqueued on every broadcast; a successful install also enqueues through
        // DebugInstallResultReceiver.
        DebugResumeWorker.enqueue(context.applicationContext)
    }
}
