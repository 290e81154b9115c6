/*
 * Lists remote workers and sends control commands to them through WorkerControlApiClient. onCreate
 * resolves a token and a base URL and closes the screen with a toast if either is missing;
 * otherwise it builds the client, the list adapter and pull-to-refresh, then starts a first load.
 * Row actions from the adapter go to onWorkerAction. It sends "go_to_step" and "rotate_token"
 * through dialogs and passes any other action to sendCommand, which asks for confirmation only for
 * "kill". doSendCommand runs the request off the main thread and reloads the list when the request
 * succeeds.
 */
package com.fendalin.captureapp.ui.workercontrol

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager

import com.fendalin.captureapp.console.AppLogger
import com.fendalin.captureapp.data.remote.WorkerControlApiClient
import com.fendalin.captureapp.data.remote.OrchestratorResult
import com.fendalin.captureapp.data.remote.WorkerDto
import com.fendalin.captureapp.databinding.ActivityWorkerControlBinding
import com.fendalin.captureapp.logging.ActivityLogger
import com.fendalin.captureapp.notes.NotesPreferences
import com.fendalin.captureapp.settings.FeatureLockPreferences
import com.fendalin.captureapp.theme.FttThemedAppCompatActivity
import com.fendalin.captureapp.theme.FttToolbarHelper

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class WorkerControlActivity : FttThemedAppCompatActivity() {

    private lateinit var binding: ActivityWorkerControlBinding
    /**
     * Null until onCreate has both a token and a URL. loadWorkers and sendCommand return early
     * while it is null, so nothing is requested after an early finish.
     */
    private var apiClient: WorkerControlApiClient? = null
    private lateinit var adapter: WorkerControlAdapter
    /**
     * Assigned first in onCreate. onDestroy subtracts it from the current time to get how long the
     * screen was open. For example, opened at 1000 and destroyed at 61000 reports 60000 ms.
     */
    private var openedAtMs: Long = 0L

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        try {
            openedAtMs = System.currentTimeMillis()
            ActivityLogger.trackOpen(this, "workerControlTab")
            binding = ActivityWorkerControlBinding.inflate(layoutInflater)
            setContentView(binding.root)
            FttToolbarHelper.setup(this, binding.workerControlToolbar, "Worker Control")
            supportActionBar?.setDisplayShowHomeEnabled(true)

            val lockPrefs = FeatureLockPreferences(this)
            // Only a null lastValidToken falls through to the notes token. An empty string is kept
            // as the token and is then rejected by the blank check below.
            val token = lockPrefs.lastValidToken ?: NotesPreferences(this).apiToken
            val prefs = getSharedPreferences("settings_prefs", Context.MODE_PRIVATE)
            // The URL from settings wins; the intent extra is only a fallback.
            val baseUrl = prefs.getString("worker_control_api_url", null)?.trim()?.takeIf { it.isNotEmpty() }
                ?: intent.getStringExtra(EXTRA_BASE_URL)?.trim()?.takeIf { it.isNotEmpty() }

            // Both checks finish the activity before apiClient is assigned, so any callback that
            // still fires finds apiClient null and does nothing.
            if (token.isNullOrBlank()) {
                Toast.makeText(this, "No API token. Set token in Settings.", Toast.LENGTH_LONG).show()
                AppLogger.error("WorkerControlActivity", "No token for Worker Control")
                finish()
                return
            }
            if (baseUrl.isNullOrBlank()) {
                Toast.makeText(this, "Worker Control API URL not set. Set it in Settings.", Toast.LENGTH_LONG).show()
                AppLogger.error("WorkerControlActivity", "No worker_control_api_url")
                finish()
                return
            }
            apiClient = WorkerControlApiClient(baseUrl, token)

            // The adapter starts empty and reports each row action as worker, action name and
            // optional step id. onWorkerAction ignores the adapter's stepId and asks the user for
            // one itself for go_to_step.
            adapter = WorkerControlAdapter(emptyList()) { worker, action, stepId ->
                onWorkerAction(worker, action, stepId)
            }
            binding.workerControlList.layoutManager = LinearLayoutManager(this)
            binding.workerControlList.adapter = adapter
            // Pull-to-refresh re-runs the same load. The spinner it shows is turned off in the
            // finally block of loadWorkers.
            binding.workerControlSwipeRefresh.setOnRefreshListener { loadWorkers() }

            binding.workerControlToolbar.setNavigationOnClickListener {
                try {
                    finish()
                } catch (e: Exception) {
                    android.util.Log.e(
                        "WorkerControlActivity",
                        "back: ${e.message}",
                        e
                    )
                }
            }
            loadWorkers()
        } catch (e: Exception) {
            // Any exception during setup is logged and shown, and the screen closes instead of
            // staying half built.
            android.util.Log.e("WorkerControlActivity", "onCreate: ${e.message}", e)
            AppLogger.error("WorkerControlActivity", "onCreate: ${e.message}")
            Toast.makeText(this, "Error: ${e.message}", Toast.LENGTH_LONG).show()
            finish()
        }
    }

    /**
     * Returns true so the up action counts as handled, even if finish threw.
     */
    override fun onSupportNavigateUp(): Boolean {
        try {
            finish()
        } catch (e: Exception) {
            android.util.Log.e("WorkerControlActivity", "navigateUp: ${e.message}")
        }
        return true
    }

    override fun onDestroy() {
        try {
            // Runs before super.onDestroy. openedAtMs is already set even when onCreate finished
            // early, because it is the first assignment in the try block.
            ActivityLogger.trackClose(this, "workerControlTab", System.currentTimeMillis() - openedAtMs)
        } catch (e: Exception) {
            android.util.Log.e("WorkerControlActivity", "onDestroy: ${e.message}", e)
        }
        super.onDestroy()
    }

    /**
     * Shows a loading state, fetches the list on Dispatchers.IO, then on the main thread either
     * fills the adapter or clears it and shows the error. The spinner is cleared in every outcome.
     * Calls are not serialized: a refresh during a load starts a second request, and whichever
     * finishes last sets the list.
     */
    private fun loadWorkers() {
        // Returns without touching any views when setup never created a client.
        val api = apiClient ?: return
        binding.workerControlSwipeRefresh.isRefreshing = true
        binding.workerControlStatusText.text = "Loading..."
        lifecycleScope.launch {
            try {
                // Only the network call leaves the main thread. The when block that follows
                // updates views, so it stays on lifecycleScope's main dispatcher.
                val result = withContext(Dispatchers.IO) { api.getWorkers() }
                when (result) {
                    is OrchestratorResult.Success -> {
                        adapter.update(result.data)
                        binding.workerControlEmptyHint.visibility =
                            if (result.data.isEmpty()) View.VISIBLE else View.GONE
                        binding.workerControlStatusText.text = "${result.data.size} worker(s)"
                    }
                    is OrchestratorResult.Error -> {
                        // An Error result clears the old list, so workers from an earlier load are
                        // not shown as current.
                        adapter.update(emptyList())
                        binding.workerControlEmptyHint.visibility = View.VISIBLE
                        binding.workerControlStatusText.text = "Error: ${result.message}"
                        Toast.makeText(this@WorkerControlActivity, result.message, Toast.LENGTH_SHORT).show()
                        AppLogger.error("WorkerControlActivity", "getWorkers: ${result.message}")
                    }
                }
            } catch (e: Exception) {
                // A thrown exception, unlike an Error result, leaves the list and the hint as they
                // were. Only the status text and a toast change.
                android.util.Log.e(
                    "WorkerControlActivity",
                    "loadWorkers: ${e.message}",
                    e
                )
                AppLogger.error("WorkerControlActivity", "loadWorkers: ${e.message}")
                binding.workerControlStatusText.text = "Error: ${e.message}"
                Toast.makeText(this@WorkerControlActivity, e.message ?: "Failed", Toast.LENGTH_SHORT).show()
            } finally {
                binding.workerControlSwipeRefresh.isRefreshing = false
            }
        }
    }

    private fun onWorkerAction(worker: WorkerDto, action: String, stepId: String?) {
        // Actions that need input or confirmation open a dialog first. Any other action string,
        // "kill" included, goes to sendCommand with no step id.
        when (action) {
            "go_to_step" -> showGoToStepDialog(worker)
            "rotate_token" -> showRotateTokenConfirm(worker)
            else -> sendCommand(worker, action, null)
        }
    }

    private fun showGoToStepDialog(worker: WorkerDto) {
        try {
            val editText = EditText(this).apply {
                hint = "Step ID"
                setPadding(48, 32, 48, 32)
            }
            AlertDialog.Builder(this)
                .setTitle("Go to step")
                .setMessage("Worker: ${worker.workerId}")
                .setView(editText)
                .setPositiveButton(android.R.string.ok) { _, _ ->
                    val stepId = editText.text?.toString()?.trim() ?: ""
                    // An empty or whitespace-only entry gives a toast and sends no command. The
                    // dialog still closes, because the positive button dismisses it after this
                    // listener returns.
                    if (stepId.isEmpty()) {
                        Toast.makeText(this, "Enter step ID", Toast.LENGTH_SHORT).show()
                        return@setPositiveButton
                    }
                    sendCommand(worker, "go_to_step", stepId)
                }
                .setNegativeButton(android.R.string.cancel, null)
                .show()
        } catch (e: Exception) {
            android.util.Log.e(
                "WorkerControlActivity",
                "showGoToStepDialog: ${e.message}",
                e
            )
            AppLogger.error("WorkerControlActivity", "showGoToStepDialog: ${e.message}")
            Toast.makeText(this, "Error: ${e.message}", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Sends rotate_token only after the user presses OK. Cancel sends nothing.
     */
    private fun showRotateTokenConfirm(worker: WorkerDto) {
        try {
            AlertDialog.Builder(this)
                .setTitle("Rotate token")
                .setMessage("Rotate token for worker ${worker.workerId}? This will invalidate the current token for that worker.")
                .setPositiveButton(android.R.string.ok) { _, _ ->
                    sendCommand(worker, "rotate_token", null)
                }
                .setNegativeButton(android.R.string.cancel, null)
                .show()
        } catch (e: Exception) {
            android.util.Log.e(
                "WorkerControlActivity",
                "showRotateTokenConfirm: ${e.message}",
                e
            )
            AppLogger.error("WorkerControlActivity", "showRotateTokenConfirm: ${e.message}")
            Toast.makeText(this, "Error: ${e.message}", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Every command passes through here. Only "kill" gets an extra confirmation dialog; all other
     * actions go straight to doSendCommand.
     */
    private fun sendCommand(worker: WorkerDto, action: String, stepId: String?) {
        val api = apiClient ?: return
        if (action == "kill") {
            try {
                AlertDialog.Builder(this)
                    .setTitle("Kill worker")
                    .setMessage("Kill worker ${worker.workerId}?")
                    .setPositiveButton(android.R.string.ok) { _, _ ->
                        doSendCommand(api, worker, action, stepId)
                    }
                    .setNegativeButton(android.R.string.cancel, null)
                    .show()
            } catch (e: Exception) {
                android.util.Log.e(
                    "WorkerControlActivity",
                    "confirm dialog: ${e.message}",
                    e
                )
                doSendCommand(api, worker, action, stepId)
            }
            return
        }
        doSendCommand(api, worker, action, stepId)
    }

    /**
     * Logs the attempt and sends it on Dispatchers.IO. On success it logs, shows a toast and
     * reloads the list so the new worker state appears. On failure it only logs and shows a toast,
     * leaving the list as it was.
     */
    private fun doSendCommand(
        api: WorkerControlApiClient,
        worker: WorkerDto,
        action: String,
        stepId: String?
    ) {
        lifecycleScope.launch {
            try {
                // Logged before the request, so the attempt is recorded even when the call throws.
                ActivityLogger.send(
                    this@WorkerControlActivity,
                    "Worker command: $action worker=${worker.workerId} step=$stepId",
                    "info",
                    "workerControlTab"
                )
                val result = withContext(Dispatchers.IO) {
                    api.sendCommand(worker.workerId, action, stepId)
                }
                when (result) {
                    is OrchestratorResult.Success -> {
                        ActivityLogger.send(
                            this@WorkerControlActivity,
                            "Worker command success: $action worker=${worker.workerId}",
                            "info",
                            "workerControlTab"
                        )
                        Toast.makeText(this@WorkerControlActivity, "Done: $action", Toast.LENGTH_SHORT).show()
                        // Starts a separate coroutine for the reload. This one ends without
                        // waiting for it.
                        loadWorkers()
                    }
                    is OrchestratorResult.Error -> {
                        ActivityLogger.trackError(
                            this@WorkerControlActivity,
                            "workerControlTab",
                            "command $action failed: ${result.message}"
                        )
                        Toast.makeText(this@WorkerControlActivity, result.message, Toast.LENGTH_SHORT).show()
                        AppLogger.error("WorkerControlActivity", "command $action: ${result.message}")
                    }
                }
            } catch (e: Exception) {
                android.util.Log.e(
                    "WorkerControlActivity",
                    "doSendCommand: ${e.message}",
                    e
                )
                ActivityLogger.trackError(
                    this@WorkerControlActivity,
                    "workerControlTab",
                    "doSendCommand exception",
                    e
                )
                Toast.makeText(this@WorkerControlActivity, e.message ?: "Failed", Toast.LENGTH_SHORT).show()
            }
        }
    }

    companion object {
        private const val TAG = "WorkerControlActivity"
        /**
         * Same key as the settings entry read in onCreate. The intent extra is read only when that
         * setting is missing or blank.
         */
        const val EXTRA_BASE_URL = "worker_control_api_url"
    }
}
