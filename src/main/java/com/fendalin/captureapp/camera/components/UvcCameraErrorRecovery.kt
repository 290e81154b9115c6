/*
 * Sorts camera exceptions by text in their message and keeps a counter of timeout retries.
 * handleCameraError sends a message containing "disconnected" to handleDisconnection, otherwise
 * one containing "timeout" to handleTimeout, and anything else to handleGenericError. A null
 * message falls to the generic branch. Only timeouts advance recoveryAttempts; disconnects,
 * generic errors and resetRecoveryAttempts set it back to zero. handleCameraError catches
 * everything, so callers never get an exception back from it.
 */
package com.fendalin.captureapp.camera.components

import com.fendalin.captureapp.architecture.ComponentManager
import com.fendalin.captureapp.host.AppHost

class UvcCameraErrorRecovery(val host: AppHost) : ComponentManager {
    companion object {
        private const val TAG = "UvcCameraErrorRecovery"
        private const val MAX_RECOVERY_ATTEMPTS = 3
    }

    /**
     * Counts consecutive timeouts; any other kind of error resets it.
     */
    private var recoveryAttempts = 0

    override fun initialize() {
        try {
            host.sendLog("✅ Error recovery manager initialized", "debug")
        } catch (e: Exception) {
            host.sendLog("❌ Error recovery manager init error: ${e.message}", "error")
            throw e
        }
    }

    override fun cleanup() {
        host.sendLog("✅ Error recovery manager cleaned up", "debug")
    }

    fun handleCameraError(context: String, exception: Exception) {
        try {
            host.sendLog("Camera error in $context: ${exception.message}", "error")

            when {
                // This is checked first, so a message that contains both words is handled as a
                // disconnection. The match is case-sensitive, so "Timeout" does not count as a
                // timeout.
                exception.message?.contains("disconnected") == true -> handleDisconnection()
                exception.message?.contains("timeout") == true -> handleTimeout()
                else -> handleGenericError(exception)
            }
        } catch (e: Exception) {
            host.sendLog("Error handling camera error: ${e.message}", "error")
        }
    }

    private fun handleDisconnection() {
        try {
            recoveryAttempts = 0
            host.sendLog("Camera disconnected, user should reconnect", "warn")
            // Let user manually reconnect
        } catch (e: Exception) {
            host.sendLog("Error handling disconnection: ${e.message}", "error")
        }
    }

    private fun handleTimeout() {
        try {
            // With a limit of 3, the first three timeouts log 1/3, 2/3 and 3/3 and sleep each
            // time. The fourth logs the limit and resets to zero, so a fifth starts again at 1/3.
            if (recoveryAttempts < MAX_RECOVERY_ATTEMPTS) {
                recoveryAttempts++
                host.sendLog("Timeout detected, attempting recovery ($recoveryAttempts/$MAX_RECOVERY_ATTEMPTS)", "warn")
                // Blocks the calling thread for one second before handleCameraError returns.
                Thread.sleep(1000)
            } else {
                host.sendLog("Max recovery attempts exceeded", "error")
                recoveryAttempts = 0
            }
        } catch (e: Exception) {
            host.sendLog("Error handling timeout: ${e.message}", "error")
        }
    }

    private fun handleGenericError(exception: Exception) {
        try {
            recoveryAttempts = 0
            host.sendLog("Generic camera error: ${exception.javaClass.simpleName}", "error")
        } catch (e: Exception) {
            host.sendLog("Error handling generic error: ${e.message}", "error")
        }
    }

    fun resetRecoveryAttempts() {
        recoveryAttempts = 0
        host.sendLog("Recovery attempts reset", "debug")
    }
}
