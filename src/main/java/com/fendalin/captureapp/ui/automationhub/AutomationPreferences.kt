/*
 * Stores automation hub settings in two private SharedPreferences files, one shared with general
 * settings and one for the hub alone. Only the server URL is written to both files; every other
 * value lives in the hub's own file. Writes use apply, so they are saved asynchronously.
 */
package com.fendalin.captureapp.ui.automationhub

import android.content.Context

class AutomationPreferences(context: Context) {

    private val global = context.getSharedPreferences("settings_prefs", Context.MODE_PRIVATE)
    private val prefs = context.getSharedPreferences("automation_hub_prefs", Context.MODE_PRIVATE)

    /**
     * Reads the shared "automation_base_url" first, falling back to the hub's own "server_url" and
     * then to "". For example, if only "server_url" holds a value, that value is returned.
     */
    var serverUrl: String
        get() = global.getString("automation_base_url", prefs.getString("server_url", "")).orEmpty()
        set(value) {
            // The setter writes both keys so that both files hold the same URL afterwards.
            prefs.edit().putString("server_url", value).apply()
            global.edit().putString("automation_base_url", value).apply()
        }

    var controlKey: String
        get() = prefs.getString("control_key", "").orEmpty()
        set(value) = prefs.edit().putString("control_key", value).apply()

    /**
     * The fallback to "php" covers an explicitly stored null as well as a missing key.
     */
    var connectionMode: String
        get() = prefs.getString("connection_mode", "php") ?: "php"
        set(value) = prefs.edit().putString("connection_mode", value).apply()

    var lastWorkerId: String
        get() = prefs.getString("last_worker_id", "").orEmpty()
        set(value) = prefs.edit().putString("last_worker_id", value).apply()

    /** Connection settings card — collapsed state */
    var connectionSectionCollapsed: Boolean
        get() = prefs.getBoolean("connection_section_collapsed", false)
        set(value) = prefs.edit().putBoolean("connection_section_collapsed", value).apply()
}
