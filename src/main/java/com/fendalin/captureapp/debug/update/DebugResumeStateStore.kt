/*
 * Keeps debug-update state in the private "debug_update_state" SharedPreferences file, one key per
 * property, so every instance reads and writes the same values. Setters use apply, which updates
 * the in-memory values at once and writes to disk in the background. Numeric settings are clamped
 * both when stored and when read.
 */
package com.fendalin.captureapp.debug.update

import android.content.Context
import android.content.SharedPreferences
import com.fendalin.captureapp.BuildConfig
import java.util.UUID
import kotlin.ranges.coerceIn

/** Persisted debug-update resume state. */
class DebugResumeStateStore(context: Context) {

    private val prefs: SharedPreferences = context.getSharedPreferences("debug_update_state", Context.MODE_PRIVATE)

    var isLoopEnabled: Boolean
        get() = prefs.getBoolean("loop_enabled", false)
        set(v) { prefs.edit().putBoolean("loop_enabled", v).apply() }

    var pendingTargetVersion: Int
        get() = prefs.getInt("pending_target_version_code", 0)
        set(v) { prefs.edit().putInt("pending_target_version_code", v).apply() }

    var pendingResumeAction: String
        get() = prefs.getString("pending_resume_action", "IDLE") ?: "IDLE"
        set(a) { prefs.edit().putString("pending_resume_action", a).apply() }

    var installAttemptsForVersion: Int
        get() = prefs.getInt("install_attempt_count_for_version", 0)
        set(n) { prefs.edit().putInt("install_attempt_count_for_version", n).apply() }

    val resumeFailureCount: Int
        get() = prefs.getInt("resume_failure_count", 0)
    fun incrementResumeFailures() = prefs.edit().putInt("resume_failure_count", resumeFailureCount + 1).apply()
    fun resetResumeFailures() = prefs.edit().putInt("resume_failure_count", 0).apply()

    val isWatchdogBlocked: Boolean
        get() = prefs.getBoolean("watchdog_blocked", false)
    fun setWatchdogBlocked(v: Boolean, reason: String) {
        // The flag and the reason are written in one edit, so stopReason holds the reason from the
        // last setWatchdogBlocked call.
        prefs.edit().putBoolean("watchdog_blocked", v).putString("stop_reason", reason).apply()
    }
    val stopReason: String
        get() = prefs.getString("stop_reason", "") ?: ""

    var lastCorrelationId: String
        get() = prefs.getString("last_correlation_id", "") ?: ""
        set(id) { prefs.edit().putString("last_correlation_id", id).apply() }

    /** Stable id for this install, created on first use. */
    val installId: String
        get() {
            var id = prefs.getString("install_id", "") ?: ""
            // A missing or blank value gets a new random UUID, which is saved and returned. Later
            // reads return the saved id.
            if (id.isBlank()) {
                id = UUID.randomUUID().toString()
                prefs.edit().putString("install_id", id).apply()
            }
            return id
        }

    var lastDownloadPath: String
        get() = prefs.getString("last_download_path", "") ?: ""
        set(p) { prefs.edit().putString("last_download_path", p).apply() }

    /**
     * Removes every key, including install_id, so the next installId read creates a new id and the
     * counters fall back to their defaults.
     */
    fun clearForDebugUi() = prefs.edit().clear().apply()

    /**
     * A stored value below 15 reads back as the default 300, so a stored 10 returns 300 rather
     * than 15.
     */
    fun getLastNextPollSeconds(): Long = prefs.getLong("last_next_poll_seconds", 300L).takeIf { it >= 15L } ?: 300L
    fun setLastNextPollSeconds(sec: Int) {
        // Clamped to 15..86400 seconds, so 5 is stored as 15 and 100000 as 86400.
        prefs.edit().putLong("last_next_poll_seconds", sec.toLong().coerceIn(15L, 86400L)).apply()
    }

    /**
     * Caps default to 2 and stay within 1..5, so setting 0 stores 1.
     */
    fun getMaxResumeFailuresCap(): Int = prefs.getInt("cap_max_resume_failures", 2).coerceIn(1, 5)
    fun setMaxResumeFailuresCap(n: Int) { prefs.edit().putInt("cap_max_resume_failures", n.coerceIn(1, 5)).apply() }
    fun getMaxInstallAttemptsCap(): Int = prefs.getInt("cap_max_install_attempts", 2).coerceIn(1, 5)
    fun setMaxInstallAttemptsCap(n: Int) { prefs.edit().putInt("cap_max_install_attempts", n.coerceIn(1, 5)).apply() }

    companion object {
        fun assertDebug() {
            // Throws IllegalStateException in non-debug builds.
            check(BuildConfig.DEBUG) { "Debug update only in DEBUG builds" }
        }
    }
}
