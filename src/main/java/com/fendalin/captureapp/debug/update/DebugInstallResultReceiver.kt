package com.fendalin.captureapp.debug.update

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInstaller

/**
 * Receives PackageInstaller status after commit.
 */
class DebugInstallResultReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        // -999 stands for a missing status, which never equals STATUS_SUCCESS. Only success
        // enqueues resume work; every other status is just logged.
        val status = intent.getIntExtra(PackageInstaller.EXTRA_STATUS, -999)
        val msg = intent.getStringExtra(PackageInstaller.EXTRA_STATUS_MESSAGE) ?: ""
        DebugTelemetry.logEvent("debug_update_install_result", mapOf("status" to status, "message" to msg))
        if (status == PackageInstaller.STATUS_SUCCESS) {
            DebugResumeWorker.enqueue(context.applicationContext)
        }
    }
}
