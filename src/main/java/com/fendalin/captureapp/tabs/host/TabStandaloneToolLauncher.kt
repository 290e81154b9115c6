/*
 * Builds the launch intent for a tool tab that has its own activity. The tab must be in the
 * registry's standalone set and must have an activity class, otherwise the result is null. The
 * worker control tab also gets an API base extra, taken first from shared preferences, then from
 * the server-supplied value, then from the app's API base with "/api" appended. Caller extras are
 * applied last, and any error they raise is logged without dropping the intent.
 */
package com.fendalin.captureapp.tabs.host

import android.content.Context
import android.content.Intent
import android.util.Log

import com.fendalin.captureapp.config.FttApiBase
import com.fendalin.captureapp.config.FttConfigApiClient.TabConfigItem
import com.fendalin.captureapp.config.TabLaunchRegistry
import com.fendalin.captureapp.console.AppLogger

/**
 * Builds the [Intent] used to start a full tool [android.app.Activity] for a dashboard tab.
 */
object TabStandaloneToolLauncher {
    private const val TAG = "TabStandaloneLauncher"

    /** SharedPreferences file and key holding the worker control API URL. */
    private const val PREFS = "settings_prefs"
    /**
     * The same string is used both as the preference key and as the intent extra name, so the
     * launched activity reads it under the key it is stored under.
     */
    private const val KEY_WORKER_API = "worker_control_api_url"

    /**
     * Returns null when the tab is not standalone-capable, has no activity class, or intent
     * construction throws.
     */
    fun buildIntent(
        context: Context,
        item: TabConfigItem,
        workerControlApiBaseFromServer: String,
        applyExtras: ((Intent) -> Unit)? = null,
    ): Intent? {
        try {
            if (item.id !in TabLaunchRegistry.standaloneTabIds) return null
            val cls = TabLaunchRegistry.activityClassForTab(item.id) ?: return null
            val intent = Intent(context, cls)
            if (item.id == "workerControlTab") {
                intent.putExtra(KEY_WORKER_API, resolveWorkerApiBase(context, workerControlApiBaseFromServer))
            }
            // With no caller extras, the intent is returned as built. Only the worker control tab
            // carries an extra at this point.
            if (applyExtras == null) {
                return intent
            }
            // If applyExtras throws partway through, any extras it already set stay on the intent,
            // and the intent is still returned.
            try {
                applyExtras(intent)
            } catch (ex: Exception) {
                Log.e(TAG, "applyExtras: ${ex.message}", ex)
                AppLogger.error(TAG, "applyExtras: ${ex.message}")
            }
            return intent
        } catch (ex: Exception) {
            Log.e(TAG, "buildIntent: ${ex.message}", ex)
            AppLogger.error(TAG, "buildIntent: ${ex.message}")
            return null
        }
    }

    /**
     * Precedence is stored preference, then server value, then the default base. Each candidate is
     * trimmed and ignored if empty. For example, a stored "  " and a server value "  " both fall
     * through, so a base B yields "B/api".
     */
    private fun resolveWorkerApiBase(
        context: Context,
        workerControlApiBaseFromServer: String,
    ): String {
        try {
            val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            val fromPrefs = prefs.getString(KEY_WORKER_API, null)?.trim()?.takeIf { it.isNotEmpty() }
            if (fromPrefs != null) return fromPrefs
            val primary = workerControlApiBaseFromServer.trim().takeIf { it.isNotEmpty() }
            if (primary != null) return primary
            return "${FttApiBase.getApiBaseUrl(context.applicationContext)}/api"
        } catch (ex: Exception) {
            Log.e(TAG, "resolveWorkerApiBase: ${ex.message}", ex)
            return "${FttApiBase.getApiBaseUrl(context.applicationContext)}/api"
        }
    }
}
