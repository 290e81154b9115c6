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
        // enqueues resume work; a pending user action opens the confirmation screen, and
        // every other status is just logged.
        val status = intent.getIntExtra(PackageInstaller.EXTRA_STATUS, -999)
        val msg = intent.getStringExtra(PackageInstaller.EXTRA_STATUS_MESSAGE) ?: ""
        DebugTelemetry.logEvent("debug_update_install_result", mapOf("status" to status, "message" to msg))
        if (status == PackageInstaller.STATUS_SUCCESS) {
            DebugResumeWorker.enqueue(context.applicationContext)
        } else if (status == PackageInstaller.STATUS_PENDING_USER_ACTION) {
            @Suppress("DEPRECATION")
            val confirm = intent.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)
            confirm?.let { context.startActivity(it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)) }
        }
    }
}
