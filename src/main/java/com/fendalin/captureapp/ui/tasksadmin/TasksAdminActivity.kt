/*
 * Shows a screen that sends fixed admin actions to the tasks admin endpoint and displays each
 * reply. onCreate picks a token, builds the API client and wires four buttons, each calling
 * runAction with an action name and no extra payload. runAction posts on the IO dispatcher inside
 * lifecycleScope. It then writes the body, indented when it parses as a JSON object, or the error
 * message into the response view, and a summary into the status line. openedAtMs is set in
 * onCreate and read in onDestroy to log how long the screen stayed open.
 */
package com.fendalin.captureapp.ui.tasksadmin

import android.os.Bundle
import android.util.Log
import android.widget.Toast
import androidx.lifecycle.lifecycleScope

import com.fendalin.captureapp.config.FttApiBase
import com.fendalin.captureapp.console.AppLogger
import com.fendalin.captureapp.data.remote.TasksAdminApiClient
import com.fendalin.captureapp.data.remote.TasksAdminResult
import com.fendalin.captureapp.databinding.ActivityTasksAdminBinding
import com.fendalin.captureapp.logging.ActivityLogger
import com.fendalin.captureapp.notes.NotesPreferences
import com.fendalin.captureapp.settings.FeatureLockPreferences
import com.fendalin.captureapp.theme.FttThemedAppCompatActivity
import com.fendalin.captureapp.theme.FttToolbarHelper

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.json.JSONObject

/**
 * Tasks admin UI backed by [TasksAdminApiClient]. Uses the feature-lock token, falling back to the
 * notes API token ([NotesPreferences.getApiToken]).
 */
class TasksAdminActivity : FttThemedAppCompatActivity() {

    private lateinit var binding: ActivityTasksAdminBinding
    /**
     * Stays null when no token is found; in that case no button listeners are set, and runAction's
     * guard reports that the client is not ready.
     */
    private var client: TasksAdminApiClient? = null
    private var openedAtMs: Long = 0L

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        openedAtMs = System.currentTimeMillis()
        // Any exception during setup is logged, shown as a toast and closes the screen, so it is
        // never left half built.
        try {
            ActivityLogger.trackOpen(this, "tasksAdmin")

            binding = ActivityTasksAdminBinding.inflate(layoutInflater)
            setContentView(binding.root)
            FttToolbarHelper.setup(this, binding.tasksAdminToolbar, "Tasks & plans (API)")
            supportActionBar?.setDisplayShowHomeEnabled(true)
            binding.tasksAdminToolbar.setNavigationOnClickListener {
                try {
                    finish()
                } catch (e: Exception) {
                    Log.e(TAG, "back: ${e.message}", e)
                }
            }

            // The fallback applies only when lastValidToken is null; a blank feature-lock token is
            // kept and then rejected by the blank check below.
            val token = FeatureLockPreferences(this).lastValidToken ?: NotesPreferences(this).apiToken
            val apiBase = FttApiBase.getApiBaseUrl(applicationContext)
            if (token.isNullOrBlank()) {
                Toast.makeText(
                    this,
                    "Set the dashboard / API token in Settings (same key as mysql_proxy).",
                    Toast.LENGTH_LONG
                ).show()
                AppLogger.error(TAG, "No token for Tasks admin")
                binding.tasksAdminStatus.text = "No API token configured."
                // Returning here leaves client null and the buttons without listeners, so the
                // screen only shows the status message.
                return
            }

            client = TasksAdminApiClient(apiBase, token)
            // Trailing slashes are trimmed so a base ending in "/" still yields a single slash
            // before tasks_admin.php.
            binding.tasksAdminStatus.text =
                "API: " + apiBase.trimEnd('/') + "/tasks_admin.php\nUsing saved dashboard token."

            binding.tasksAdminPingBtn.setOnClickListener { runAction("ping", null) }
            binding.tasksAdminListPlansBtn.setOnClickListener { runAction("list_plans", null) }
            binding.tasksAdminListProjectsBtn.setOnClickListener { runAction("list_projects", null) }
            binding.tasksAdminListTasksBtn.setOnClickListener { runAction("list_tasks", null) }
        } catch (e: Exception) {
            Log.e(TAG, "onCreate: ${e.message}", e)
            AppLogger.error(TAG, "onCreate: ${e.message}")
            Toast.makeText(this, "Error: ${e.message}", Toast.LENGTH_LONG).show()
            finish()
        }
    }

    override fun onDestroy() {
        try {
            // The logged duration is close time minus open time; for example, opening at 5000 ms
            // and closing at 65000 ms gives 60000.
            ActivityLogger.trackClose(this, "tasksAdmin", System.currentTimeMillis() - openedAtMs)
        } catch (e: Exception) {
            Log.e(TAG, "onDestroy: ${e.message}", e)
        }
        super.onDestroy()
    }

    private fun runAction(action: String, extra: JSONObject?) {
        val api = client ?: run {
            Toast.makeText(this, "API client not ready", Toast.LENGTH_SHORT).show()
            return
        }
        val out = binding.tasksAdminResponse
        val status = binding.tasksAdminStatus
        // This placeholder stays until the coroutine below replaces it with the body or the error
        // message.
        out.text = "Loading\u2026"

        // The network call runs on the IO dispatcher, and the view updates after it run back on
        // the main thread. The coroutine is cancelled if the activity is destroyed first, so no
        // update reaches a finished screen.
        lifecycleScope.launch {
            val result = withContext(Dispatchers.IO) { api.post(action, extra) }
            when (result) {
                is TasksAdminResult.Success -> {
                    out.text = prettyJsonIfPossible(result.body)
                    status.text = "Last: $action \u2014 HTTP ${result.code}"
                }
                is TasksAdminResult.Error -> {
                    out.text = result.message
                    status.text = "Last: $action \u2014 error"
                    Toast.makeText(this@TasksAdminActivity, result.message, Toast.LENGTH_LONG).show()
                }
            }
        }
    }

    private fun prettyJsonIfPossible(raw: String): String {
        return try {
            // Indents by two spaces. A body that is not a JSON object, such as an array or plain
            // text, makes the constructor throw and is returned unchanged.
            JSONObject(raw).toString(2)
        } catch (_: Exception) {
            raw
        }
    }

    companion object {
        private const val TAG = "TasksAdminActivity"
    }
}
