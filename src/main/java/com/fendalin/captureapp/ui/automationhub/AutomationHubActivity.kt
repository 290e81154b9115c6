/*
 * Connects to an automation server through AutomationApiClient and drives it: it lists workers and
 * workflows, runs and stops workflows on the selected worker, and sends test actions read from a
 * fetched manifest. Connect builds a new client from the URL, key and mode fields, saves them to
 * AutomationPreferences and checks health before calling refreshAll. Later actions get the client
 * through requireClient, and worker actions also need the worker last tapped. Server calls run on
 * Dispatchers.IO inside lifecycleScope. Results reach the views on the main thread, either by
 * returning from withContext into a main-thread coroutine or through the helper classes, which are
 * given this activity and its internal members.
 */
package com.fendalin.captureapp.ui.automationhub

import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager

import com.fendalin.captureapp.R
import com.fendalin.captureapp.console.AppLogger
import com.fendalin.captureapp.databinding.ActivityAutomationHubBinding
import com.fendalin.captureapp.logging.ActivityLogger
import com.fendalin.captureapp.notes.setupQuickAddFab
import com.fendalin.captureapp.theme.FttThemedAppCompatActivity
import com.fendalin.captureapp.theme.FttToolbarHelper

import com.google.android.material.tabs.TabLayout

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
/**
 * Automation Hub - workers and workflows of an automation server ([AutomationApiClient], PHP
 * queue or local tray mode): run and stop workflows, follow a worker's commands, and run test
 * actions from the server's manifest (Test & Debug tab).
 *
 * The background work lives in the helper classes beside this file (RefreshAllCoroutine,
 * PollTestResultCoroutine, stopCurrentWorkflow, the *Update classes); they read the members
 * below.
 */
class AutomationHubActivity : FttThemedAppCompatActivity() {

    private lateinit var binding: ActivityAutomationHubBinding
    /**
     * Internal members are shared with the helper classes that fill the lists and status text.
     */
    internal lateinit var prefs: AutomationPreferences
    internal lateinit var statusText: TextView
    internal lateinit var commandsText: TextView
    /** Null until the Test & Debug panel is bound. */
    internal var tdResultText: TextView? = null
    /**
     * Tapping a worker row selects that worker and loads its commands.
     */
    internal lateinit var workerAdapter: WorkerAdapter
    /**
     * Tapping a workflow row opens the run confirmation.
     */
    internal lateinit var workflowAdapter: WorkflowAdapter
    /**
     * Holds only the worker tapped since onCreate; nothing in this class restores it, so after the
     * activity is recreated a worker must be tapped again.
     */
    internal var selectedWorker: WorkerStatusItem? = null

    /** Null until Connect; rebuilt on every Connect from the fields. */
    private var client: AutomationApiClient? = null
    /**
     * The spinner adapter is built from this list in the same order, so spinner positions index
     * straight into it.
     */
    private var testActions: List<TestAction> = emptyList()
    /**
     * Maps parameter names to their input fields; buildParamInputs rebuilds it for each selected
     * action and runTestAction reads the current text from it.
     */
    private val paramInputs = mutableMapOf<String, EditText>()
    private var openedAtMs: Long = 0L

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        try {
            binding = ActivityAutomationHubBinding.inflate(layoutInflater)
            setContentView(binding.root)
            openedAtMs = System.currentTimeMillis()
            ActivityLogger.trackOpen(this, "automationHubTab")
            FttToolbarHelper.setup(this, binding.automationToolbar, "Automation Hub")
            setupQuickAddFab("Automation Hub")

            prefs = AutomationPreferences(this)
            statusText = binding.automationStatus
            commandsText = binding.automationCommandsText
            tdResultText = binding.tdResultText

            workerAdapter = WorkerAdapter { worker -> onWorkerSelected(worker) }
            binding.automationWorkersRecycler.layoutManager = LinearLayoutManager(this)
            binding.automationWorkersRecycler.adapter = workerAdapter
            workflowAdapter = WorkflowAdapter { wf -> confirmRunWorkflow(wf) }
            binding.automationWorkflowsRecycler.layoutManager = LinearLayoutManager(this)
            binding.automationWorkflowsRecycler.adapter = workflowAdapter

            // These run before the saved-server check below, so the fields and mode spinner
            // already hold the stored values when connect reads them.
            setupConnectionSection()
            setupTabs()
            setupTestDebug()

            binding.automationRefreshBtn.setOnClickListener { refreshAll() }
            binding.automationStopBtn.setOnClickListener { confirmStop() }

            // Set first; connect replaces it with "Connecting…" when a server is saved.
            statusText.text = "Not connected"
            // A saved server is reconnected at once, so the lists show without a tap.
            if (prefs.serverUrl.isNotBlank()) connect()
        } catch (e: Exception) {
            Log.e(TAG, "onCreate: ${e.message}", e)
            AppLogger.error(TAG, "onCreate: ${e.message}")
            ActivityLogger.trackError(this, "automationHubTab", "AutomationHubActivity onCreate failed", e)
            Toast.makeText(this, "Automation Hub error: ${e.message}", Toast.LENGTH_LONG).show()
        }
    }

    // ---------------------------------------------------------------------------
    // Connection
    // ---------------------------------------------------------------------------

    private fun setupConnectionSection() {
        binding.automationServerUrl.setText(prefs.serverUrl)
        binding.automationControlKey.setText(prefs.controlKey)
        // The spinner items are the MODES strings, so a spinner position is also an index into
        // MODES.
        binding.automationMode.adapter = ArrayAdapter(this, android.R.layout.simple_spinner_item, MODES).apply {
            setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        }
        // indexOf gives -1 for an unknown or empty saved mode, and maxOf turns that into 0, which
        // selects "php".
        binding.automationMode.setSelection(maxOf(0, MODES.indexOf(prefs.connectionMode)))
        binding.automationConnectBtn.setOnClickListener { connect() }
        binding.automationConnectionHeader.setOnClickListener {
            // The collapsed state is stored, so the section keeps it when the screen is opened
            // again.
            prefs.connectionSectionCollapsed = !prefs.connectionSectionCollapsed
            applyConnectionCollapsed()
        }
        applyConnectionCollapsed()
    }

    private fun applyConnectionCollapsed() {
        val collapsed = prefs.connectionSectionCollapsed
        binding.automationConnectionBody.visibility = if (collapsed) View.GONE else View.VISIBLE
        binding.automationConnectionChevron.setImageResource(if (collapsed) R.drawable.ic_expand_more else R.drawable.ic_expand_less)
    }

    private fun connect() {
        val url = binding.automationServerUrl.text?.toString()?.trim().orEmpty()
        val key = binding.automationControlKey.text?.toString()?.trim().orEmpty()
        // A position of -1 or one outside MODES falls back to "php".
        val mode = MODES.getOrElse(binding.automationMode.selectedItemPosition) { "php" }
        if (url.isEmpty()) {
            Toast.makeText(this, "Enter the server URL", Toast.LENGTH_SHORT).show()
            return
        }
        // Saved before the health check, so even a server that fails is remembered and reconnected
        // on the next open.
        prefs.serverUrl = url
        prefs.controlKey = key
        prefs.connectionMode = mode
        // Each Connect replaces the client; coroutines already running keep the client they
        // captured.
        val c = AutomationApiClient(url, key, mode)
        client = c
        statusText.text = "Connecting…"
        // Disabled while the health check runs so repeated taps do not start parallel connects; it
        // is enabled again whatever the result.
        binding.automationConnectBtn.isEnabled = false
        lifecycleScope.launch {
            // Only health() runs on IO; lifecycleScope.launch starts on the main thread, so the
            // view updates after it are safe.
            val health = withContext(Dispatchers.IO) { c.health() }
            binding.automationConnectBtn.isEnabled = true
            if (health.ok) {
                statusText.text = "Connected ($mode)"
                AppLogger.info(TAG, "Automation hub connected: $url ($mode)")
                refreshAll()
            } else {
                statusText.text = "Health check failed: ${health.error.ifEmpty { "server said not ok" }}"
                AppLogger.warn(TAG, "Automation hub health failed: ${health.error}")
            }
        }
    }

    /**
     * Shows a toast and returns null when Connect has not succeeded yet; callers stop at that
     * null.
     */
    private fun requireClient(): AutomationApiClient? {
        val c = client
        if (c == null) Toast.makeText(this, "Connect first", Toast.LENGTH_SHORT).show()
        return c
    }

    private fun refreshAll() {
        val c = requireClient() ?: return
        // The helper replaces this text when the refresh finishes.
        statusText.text = "Refreshing…"
        // The helper calls the server directly, so it is started on IO; it posts to Main itself.
        lifecycleScope.launch(Dispatchers.IO) { RefreshAllCoroutine(c, this@AutomationHubActivity).run() }
    }

    // ---------------------------------------------------------------------------
    // Workers, workflows, commands
    // ---------------------------------------------------------------------------

    private fun onWorkerSelected(worker: WorkerStatusItem) {
        selectedWorker = worker
        // Only the id is stored in prefs; this class does not read lastWorkerId back.
        prefs.lastWorkerId = worker.id
        binding.tdWorkerLabel.text = "Worker: ${worker.name.ifEmpty { worker.id }}"
        refreshCommands(worker)
    }

    private fun refreshCommands(worker: WorkerStatusItem) {
        // Unlike requireClient, this returns quietly with no toast when there is no client.
        val c = client ?: return
        commandsText.text = "Loading commands…"
        lifecycleScope.launch(Dispatchers.IO) {
            try {
                val cmds = c.listCommands(worker.id)
                // The result is applied through the helper classes on the main thread, because the
                // fetch ran on IO.
                withContext(Dispatchers.Main) { RefreshCommandsUpdate(this@AutomationHubActivity, cmds).run() }
            } catch (e: Exception) {
                withContext(Dispatchers.Main) { RefreshCommandsErrorUpdate(this@AutomationHubActivity, e).run() }
            }
        }
    }

    /** The worker tapped in the list during this visit; run, stop and test actions need one. */
    private fun currentWorker(): WorkerStatusItem? = selectedWorker

    private fun confirmRunWorkflow(wf: WorkflowItem) {
        val c = requireClient() ?: return
        // The worker is captured now, so the run goes to this worker even if another is tapped
        // while the dialog is open.
        val worker = currentWorker()
        if (worker == null) {
            Toast.makeText(this, "Select a worker first", Toast.LENGTH_SHORT).show()
            return
        }
        AlertDialog.Builder(this)
            .setTitle("Run workflow")
            .setMessage("Run ${wf.name.ifEmpty { wf.filename }} on ${worker.name}?")
            .setPositiveButton("Run") { _, _ ->
                lifecycleScope.launch {
                    // The filename and scope of the tapped workflow go to the server together with
                    // the captured worker's id.
                    val result = withContext(Dispatchers.IO) { c.runWorkflow(worker.id, wf.filename, wf.scope) }
                    if (result.ok) {
                        statusText.text = "Started ${wf.name.ifEmpty { wf.filename }} on ${worker.name}"
                        AppLogger.info(TAG, "Workflow ${wf.filename} queued for worker ${worker.id}")
                        // Reloads that worker's commands so the new run appears in the list.
                        refreshCommands(worker)
                    } else {
                        statusText.text = "Run failed: ${result.error.ifEmpty { "server refused" }}"
                    }
                }
            }
            .setNegativeButton("Cancel", null)
            .show()
    }

    private fun confirmStop() {
        val c = requireClient() ?: return
        val worker = currentWorker()
        if (worker == null) {
            Toast.makeText(this, "Select a worker first", Toast.LENGTH_SHORT).show()
            return
        }
        AlertDialog.Builder(this)
            .setTitle("Stop workflow")
            .setMessage("Stop the running workflow on ${worker.name}?")
            .setPositiveButton("Stop") { _, _ ->
                lifecycleScope.launch(Dispatchers.IO) { stopCurrentWorkflow(c, worker, this@AutomationHubActivity) }
            }
            .setNegativeButton("Cancel", null)
            .show()
    }

    /**
     * Not called inside this class; it changes views and starts a coroutine, so callers must be on
     * the main thread.
     */
    internal fun showWorkflowStopResult(result: AutomationApiClient.ApiResult, worker: WorkerStatusItem) {
        if (result.ok) {
            statusText.text = "Stop sent to ${worker.name}"
            AppLogger.info(TAG, "Stop workflow sent to worker ${worker.id}")
            // After a stop is accepted, the commands list is reloaded so it shows the stop.
            refreshCommands(worker)
        } else {
            statusText.text = "Stop failed: ${result.error.ifEmpty { "server refused" }}"
        }
    }

    /**
     * Also not called inside this class; it writes to a view, so it must run on the main thread.
     */
    internal fun showWorkflowStopError(e: Exception) {
        statusText.text = "Stop error: ${e.message}"
        AppLogger.error(TAG, "Stop workflow: ${e.message}")
    }

    // ---------------------------------------------------------------------------
    // Tabs and Test & Debug
    // ---------------------------------------------------------------------------

    private fun setupTabs() {
        val tabs = binding.automationTabLayout
        tabs.addTab(tabs.newTab().setText("Workers"))
        tabs.addTab(tabs.newTab().setText("Test & Debug"))
        tabs.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            // Positions follow the order the tabs are added: 0 is Workers and 1 is Test & Debug.
            override fun onTabSelected(tab: TabLayout.Tab) = showTab(tab.position)
            override fun onTabUnselected(tab: TabLayout.Tab) {}
            override fun onTabReselected(tab: TabLayout.Tab) {}
        })
        // TabLayout selects the first tab when it is added, before this listener exists, so the
        // first view is applied by hand.
        showTab(0)
    }

    /**
     * Any position other than 0 or 1 hides both panels.
     */
    private fun showTab(position: Int) {
        val workers = if (position == 0) View.VISIBLE else View.GONE
        binding.automationWorkersRecycler.visibility = workers
        binding.automationWorkflowsRecycler.visibility = workers
        binding.automationCommandsText.visibility = workers
        binding.automationStopBtn.visibility = workers
        binding.automationTestDebugPanel.visibility = if (position == 1) View.VISIBLE else View.GONE
    }

    private fun setupTestDebug() {
        binding.tdWorkerLabel.text = "Worker: none selected"
        binding.tdLoadActionsBtn.setOnClickListener { loadTestActions() }
        binding.tdRunBtn.setOnClickListener { runTestAction() }
        binding.tdActionSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // Each time a different action is picked, its parameter fields are rebuilt.
                testActions.getOrNull(position)?.let { buildParamInputs(it) }
            }
            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }
    }

    private fun loadTestActions() {
        val c = requireClient() ?: return
        tdResultText?.text = "Loading manifest…"
        lifecycleScope.launch {
            // The manifest URL is derived from the client, so it follows the connected server and
            // mode.
            val result = withContext(Dispatchers.IO) { c.fetchManifest(c.manifestUrl()) }
            val data = result.data
            // An ok result with no data is still treated as a failure.
            if (!result.ok || data == null) {
                tdResultText?.text = "Manifest error: ${result.error}"
                return@launch
            }
            // The spinner is rebuilt right after from these labels in the same order, so positions
            // stay aligned with testActions.
            testActions = TestActionManifest.parse(data)
            binding.tdActionSpinner.adapter = ArrayAdapter(
                this@AutomationHubActivity,
                android.R.layout.simple_spinner_item,
                testActions.map { it.label },
            ).apply { setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item) }
            // The first action's fields are built at once instead of waiting for the spinner
            // callback.
            testActions.firstOrNull()?.let { buildParamInputs(it) }
            tdResultText?.text = "${testActions.size} test action(s) loaded"
        }
    }

    private fun buildParamInputs(action: TestAction) {
        // Old fields and entries are cleared so parameters of the previous action are not sent.
        binding.tdParamContainer.removeAllViews()
        paramInputs.clear()
        // Each parameter's default value prefills its field and the name becomes the hint.
        action.params.forEach { (name, default) ->
            val input = EditText(this).apply {
                hint = name
                setText(default)
            }
            binding.tdParamContainer.addView(input)
            paramInputs[name] = input
        }
    }

    private fun runTestAction() {
        val c = requireClient() ?: return
        val worker = currentWorker()
        if (worker == null) {
            Toast.makeText(this, "Select a worker first", Toast.LENGTH_SHORT).show()
            return
        }
        // With no adapter set, selectedItemPosition is -1 and getOrNull returns null, which gives
        // the "load first" toast.
        val action = testActions.getOrNull(binding.tdActionSpinner.selectedItemPosition)
        if (action == null) {
            Toast.makeText(this, "Load the test actions first", Toast.LENGTH_SHORT).show()
            return
        }
        // Every value is sent as a string, and an empty field sends "".
        val params = paramInputs.mapValues { (_, input) -> input.text?.toString().orEmpty() }
        tdResultText?.text = "Sending ${action.name}…"
        lifecycleScope.launch {
            val result = withContext(Dispatchers.IO) { c.executeTestAction(worker.id, action.name, params) }
            // Success needs both an ok result and a command id that TestActionManifest can read
            // from the data.
            val commandId = result.data?.let { TestActionManifest.commandIdOf(it) }
            if (!result.ok || commandId == null) {
                // Shows the server error, or else the raw response, or else "no command id".
                tdResultText?.text = "Failed: ${result.error.ifEmpty { result.data?.toString() ?: "no command id" }}"
                return@launch
            }
            tdResultText?.text = "Queued command #$commandId, waiting for the result…"
            AppLogger.info(TAG, "Test action ${action.name} queued as #$commandId")
            // A child coroutine of this lifecycleScope job, started on IO, so polling stops when
            // the activity's lifecycle scope is cancelled.
            launch(Dispatchers.IO) { PollTestResultCoroutine(c, commandId, this@AutomationHubActivity).run() }
        }
    }

    // ---------------------------------------------------------------------------
    // Lifecycle
    // ---------------------------------------------------------------------------

    override fun onSupportNavigateUp(): Boolean {
        onBackPressedDispatcher.onBackPressed()
        return true
    }

    /**
     * trackClose runs before super.onDestroy, and its exception is caught so logging cannot skip
     * super.
     */
    override fun onDestroy() {
        try {
            ActivityLogger.trackClose(this, "automationHubTab", System.currentTimeMillis() - openedAtMs)
        } catch (e: Exception) {
            Log.e(TAG, "onDestroy: ${e.message}", e)
        }
        super.onDestroy()
    }

    companion object {
        private const val TAG = "AutomationHubActivity"
        /**
         * Both the mode spinner's items and the values stored as connectionMode.
         */
        val MODES = listOf("php", "tray")
    }
}
