/*
 * Receives intents from a shell and routes them by their action string to handlers that each read
 * one string extra and log it. shellConnected is set by initialize() and cleared by cleanup().
 * handleIntentFromShell() does not read that flag, so intents are dispatched whether or not it is
 * set. Any exception raised while handling an intent is caught and logged, never thrown to the
 * caller.
 */
package com.fendalin.captureapp.main

import android.content.Intent
import com.fendalin.captureapp.architecture.ComponentManager
import com.fendalin.captureapp.host.AppHost

class MainActivityShellIntegration(
    val host: AppHost
) : ComponentManager {

    private val TAG = "ShellIntegration"

    // Shell connection state
    private var shellConnected = false

    override fun initialize() {
        try {
            connectToShell()
            host.sendLog("✅ ShellIntegration initialized", "debug")
        } catch (e: Exception) {
            host.sendLog("❌ ShellIntegration init error: ${e.message}", "error")
            throw e
        }
    }

    override fun cleanup() {
        disconnectFromShell()
        host.sendLog("✅ ShellIntegration cleaned up", "debug")
    }

    // ============================================
    // SHELL MESSAGE HANDLING
    // ============================================

    private fun connectToShell() {
        try {
            // The flag is set before the log call, so a failure inside sendLog still leaves it
            // true.
            shellConnected = true
            host.sendLog("Shell connection established", "info")
        } catch (e: Exception) {
            host.sendLog("Error connecting to shell: ${e.message}", "error")
        }
    }

    private fun disconnectFromShell() {
        try {
            // The check makes repeat cleanup calls harmless: only the first one clears the flag
            // and logs.
            if (shellConnected) {
                shellConnected = false
                host.sendLog("Shell connection closed", "debug")
            }
        } catch (e: Exception) {
            host.sendLog("Error disconnecting from shell: ${e.message}", "error")
        }
    }

    // ============================================
    // PUBLIC API FOR SHELL COMMANDS
    // ============================================

    /**
     * Handles messages from shell
     */
    fun handleIntentFromShell(intent: Intent) {
        try {
            // An intent with no action returns here silently, without even the "received" log.
            val action = intent.action ?: return

            host.sendLog("Shell intent received: $action", "debug")

            // The match is exact and case-sensitive. Any other action string, including a
            // different letter case, only logs a warning.
            when (action) {
                "shell.device.connected" -> onDeviceConnected(intent)
                "shell.device.disconnected" -> onDeviceDisconnected(intent)
                "shell.command.execute" -> onShellCommand(intent)
                else -> host.sendLog("Unknown shell action: $action", "warn")
            }

        } catch (e: Exception) {
            host.sendLog("Error handling shell intent: ${e.message}", "error")
        }
    }

    // ============================================
    // SHELL EVENT HANDLERS
    // ============================================

    private fun onDeviceConnected(intent: Intent) {
        try {
            // Shell notifies us of device connection
            val deviceId = intent.getStringExtra("device_id")
            // getStringExtra returns null when the extra is absent, and the template then logs the
            // text "null".
            host.sendLog("Device connected: $deviceId", "info")

        } catch (e: Exception) {
            host.sendLog("Error handling device connected: ${e.message}", "error")
        }
    }

    private fun onDeviceDisconnected(intent: Intent) {
        try {
            // A missing "device_id" extra is logged as "null" here too.
            val deviceId = intent.getStringExtra("device_id")
            host.sendLog("Device disconnected: $deviceId", "info")
        } catch (e: Exception) {
            host.sendLog("Error handling device disconnected: ${e.message}", "error")
        }
    }

    private fun onShellCommand(intent: Intent) {
        try {
            // The command string is only logged; nothing in this method executes it.
            val command = intent.getStringExtra("command")
            host.sendLog("Shell command received: $command", "debug")

        } catch (e: Exception) {
            host.sendLog("Error handling shell command: ${e.message}", "error")
        }
    }

    // ============================================
    // ACCESSORS
    // ============================================

    fun isShellConnected(): Boolean = shellConnected
}
