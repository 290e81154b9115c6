/*
 * Installs an APK file through a PackageInstaller session. It creates and opens a full-install
 * session, writes the file as one entry named base.apk, and commits with an IntentSender that
 * broadcasts the outcome to DebugInstallResultReceiver. A true return means only that the commit
 * was requested; the install result arrives later in that broadcast. Once the session is open, any
 * exception abandons it and finally closes it.
 */
package com.fendalin.captureapp.debug.update

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.IntentSender
import android.content.pm.PackageInstaller
import java.io.File

/**
 * Installs an APK using PackageInstaller.
 */
object DebugInstallCoordinator {

    const val ACTION_INSTALL_COMPLETE = "com.fendalin.captureapp.debug.update.INSTALL_COMPLETE"

    fun installApk(context: Context, apkFile: File, correlationId: String): Boolean {
        DebugTelemetry.logEvent("debug_update_install_started", mapOf("correlation_id" to correlationId))
        val installer = context.packageManager.packageInstaller
        val params = PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL)
        val sessionId = installer.createSession(params)
        val session = installer.openSession(sessionId)
        return try {
            // Offset 0 and length -1 declare an unknown size; fsync flushes the written bytes
            // before the stream closes and the session commits.
            session.openWrite("base.apk", 0, -1L).use { out ->
                apkFile.inputStream().use { it.copyTo(out) }
                session.fsync(out)
            }
            val iss = createIntentSender(context, sessionId)
            session.commit(iss)
            DebugTelemetry.logEvent(
                "debug_update_install_commit_requested",
                mapOf("session" to sessionId, "correlation_id" to correlationId)
            )
            true
        } catch (e: Exception) {
            DebugTelemetry.logError("debug_update_install_failed", e, mapOf("correlation_id" to correlationId))
            try {
                // A failing abandon is ignored so that the original error still yields false.
                session.abandon()
            } catch (_: Exception) {
            }
            false
        } finally {
            session.close()
        }
    }

    private fun createIntentSender(context: Context, sessionId: Int): IntentSender {
        val intent = Intent(context, DebugInstallResultReceiver::class.java).apply {
            action = ACTION_INSTALL_COMPLETE
        }
        // Mutable, so PackageInstaller can add its status extras to the intent.
        val flags = PendingIntent.FLAG_MUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        // The session id is the request code, so each session gets its own PendingIntent, and
        // FLAG_UPDATE_CURRENT refreshes one reused with the same id.
        val pending = PendingIntent.getBroadcast(context, sessionId, intent, flags)
        return pending.intentSender
    }
}
