/*
 * Shows the orchestrator screen, which lists projects and requests from the local database through
 * OrchestratorRepository, filters requests by project and syncs with the remote API. onCreate
 * builds the repository from a saved token and base URL, wires both lists and the buttons, then
 * starts two collectors. The first refreshes the project list and the filter spinner. The second
 * follows selectedProjectIdFlow to switch the request query. The spinner listener writes the
 * chosen project id into that flow, while runSync and a unique periodic WorkManager job pull fresh
 * data into the database that both collectors read.
 */
package com.fendalin.captureapp.ui.orchestrator

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.NetworkType
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import com.google.android.material.color.MaterialColors
import com.fendalin.captureapp.R
import com.fendalin.captureapp.console.AppLogger
import com.fendalin.captureapp.data.local.AppDatabase
import com.fendalin.captureapp.data.local.ProjectEntity
import com.fendalin.captureapp.data.remote.OrchestratorApiClient
import com.fendalin.captureapp.data.repository.OrchestratorRepository
import com.fendalin.captureapp.databinding.ActivityOrchestratorBinding
import com.fendalin.captureapp.logging.ActivityLogger
import com.fendalin.captureapp.notes.NotesPreferences
import com.fendalin.captureapp.sync.OrchestratorSyncWorker
import com.fendalin.captureapp.theme.FttThemedAppCompatActivity
import com.fendalin.captureapp.theme.FttToolbarHelper
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flatMapLatest

class OrchestratorActivity : FttThemedAppCompatActivity() {
  private lateinit var binding: ActivityOrchestratorBinding
  private lateinit var repo: OrchestratorRepository
  private lateinit var projectsAdapter: SimpleProjectAdapter
  private lateinit var requestsAdapter: SimpleRequestAdapter
  /**
   * A null value means all projects. Each new value makes the requests collector restart its
   * query.
   */
  private val selectedProjectIdFlow = MutableStateFlow<String?>(null)
  /**
   * Holds the project list last emitted by the database. Spinner position minus one indexes into
   * it, so it must come from the same list the spinner labels were built from.
   */
  private var currentProjects: List<ProjectEntity> = emptyList()

  /**
   * Declared as a property so it is registered before the activity starts, as
   * registerForActivityResult requires. A sync runs only when the create screen returns RESULT_OK,
   * so a cancelled create makes no network call.
   */
  private val createProjectLauncher =
    registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
      if (result.resultCode == Activity.RESULT_OK) {
        runSync()
      }
    }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // If any setup step throws, the error is logged and shown in a toast and the activity
    // finishes, rather than staying open half built.
    try {
      binding = ActivityOrchestratorBinding.inflate(layoutInflater)
      setContentView(binding.root)
      ActivityLogger.trackOpen(this, "orchestratorTab")

      FttToolbarHelper.setup(this, binding.orchestratorToolbar, "Orchestrator")
      supportActionBar?.setDisplayShowHomeEnabled(true)

      val token = NotesPreferences(this).apiToken
      val settingsPrefs = getSharedPreferences("settings_prefs", MODE_PRIVATE)
      // A saved URL that is empty after trimming counts as missing, so the default is used.
      val baseUrl = (settingsPrefs.getString("orchestrator_api_base", null)?.trim()?.takeIf { it.isNotEmpty() })
        ?: "https://api.example/tools/notes_orchestrator/api"
      // The token and base URL are read once here, so a later settings change applies only when
      // the activity is created again.
      repo = OrchestratorRepository(AppDatabase.getInstance(this), OrchestratorApiClient(baseUrl, token))

      projectsAdapter = SimpleProjectAdapter(emptyList())
      // Tapping a request opens its detail screen with its id under "request_id".
      requestsAdapter = SimpleRequestAdapter(emptyList()) { request ->
        startActivity(Intent(this, RequestDetailActivity::class.java).putExtra("request_id", request.requestId))
      }
      binding.projectsList.layoutManager = LinearLayoutManager(this)
      binding.projectsList.adapter = projectsAdapter
      binding.requestsList.layoutManager = LinearLayoutManager(this)
      binding.requestsList.adapter = requestsAdapter

      binding.createRequestButton.setOnClickListener {
        startActivity(Intent(this, CreateRequestActivity::class.java))
      }
      binding.createProjectButton.setOnClickListener {
        createProjectLauncher.launch(Intent(this, CreateProjectActivity::class.java))
      }
      binding.orchestratorSwipeRefresh.setOnRefreshListener { runSync() }
      binding.syncButton.setOnClickListener { runSync() }

      setupExpandableSections()
      schedulePeriodicSync()
      AppLogger.info("Orchestrator", "Activity created; observing projects and requests")

      lifecycleScope.launch {
        repo.observeProjects().collectLatest { projects ->
          val selectedId = selectedProjectIdFlow.value
          currentProjects = projects
          projectsAdapter.update(projects)
          binding.orchestratorEmptyHint.visibility = if (projects.isEmpty()) View.VISIBLE else View.GONE
          // Index 0 is "All projects", so the project at list index i appears at spinner position
          // i + 1.
          val projectLabels = listOf("All projects") + projects.map { it.displayName }
          binding.requestsFilterProject.adapter = ArrayAdapter(
            this@OrchestratorActivity,
            android.R.layout.simple_spinner_dropdown_item,
            projectLabels
          )
          // For example, if the selected project is now third in the list, indexOfFirst gives 2
          // and the spinner moves to 3. If that project is gone, it gives -1 and the new adapter's
          // default selection stays.
          val selectedIndex = projects.indexOfFirst { it.projectId == selectedId }
          if (selectedId != null && selectedIndex >= 0) {
            binding.requestsFilterProject.setSelection(selectedIndex + 1)
          }
        }
      }

      binding.requestsFilterProject.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
        override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
          // Position 0 or an empty list maps to null, which means all requests. getOrNull turns a
          // position past the end of currentProjects into null as well.
          val filterId = if (position == 0 || currentProjects.isEmpty()) null else {
            currentProjects.getOrNull(position - 1)?.projectId
          }
          selectedProjectIdFlow.value = filterId
        }

        override fun onNothingSelected(parent: AdapterView<*>?) {
          selectedProjectIdFlow.value = null
        }
      }

      lifecycleScope.launch {
        // flatMapLatest cancels the previous request query whenever the id changes, so only rows
        // for the latest filter reach the adapter.
        selectedProjectIdFlow
          .flatMapLatest { projectId -> repo.observeRequests(projectId) }
          .collectLatest { requestsAdapter.update(it) }
      }
    } catch (e: Exception) {
      Log.e(TAG, "onCreate: ${e.message}", e)
      AppLogger.error("Orchestrator", "onCreate: ${e.message}")
      Toast.makeText(this, getString(R.string.error_activity_setup_failed, e.message ?: e.javaClass.simpleName), Toast.LENGTH_LONG).show()
      finish()
    }
  }

  override fun onCreateOptionsMenu(menu: Menu): Boolean {
    // Returning false when inflation fails leaves the screen without an options menu instead of
    // crashing.
    return try {
      menuInflater.inflate(R.menu.menu_orchestrator, menu)
      true
    } catch (e: Exception) {
      Log.e(TAG, "onCreateOptionsMenu: ${e.message}", e)
      false
    }
  }

  override fun onOptionsItemSelected(item: MenuItem): Boolean {
    return try {
      when (item.itemId) {
        android.R.id.home -> { finish(); true }
        R.id.orchestrator_menu_sync -> { runSync(); true }
        R.id.orchestrator_menu_create_request -> {
          startActivity(Intent(this, CreateRequestActivity::class.java))
          true
        }
        R.id.orchestrator_menu_create_project -> {
          createProjectLauncher.launch(Intent(this, CreateProjectActivity::class.java))
          true
        }
        else -> super.onOptionsItemSelected(item)
      }
    } catch (e: Exception) {
      Log.e(TAG, "onOptionsItemSelected: ${e.message}", e)
      super.onOptionsItemSelected(item)
    }
  }

  /**
   * Stops swipe, button, menu and project-creation triggers from starting overlapping syncs. It is
   * set and cleared only on the main thread.
   */
  private var syncInProgress = false

  private fun runSync() {
    // A trigger that arrives while a sync is running is ignored, not queued.
    if (syncInProgress) return
    syncInProgress = true
    binding.orchestratorSwipeRefresh.isRefreshing = true
    AppLogger.info("Orchestrator", "Sync started")
    lifecycleScope.launch {
      withContext(Dispatchers.Main) {
        binding.syncStatusText.text = "Syncing..."
        binding.syncStatusText.setTextColor(resolveThemeColor(R.attr.fttColorMuted))
      }
      var syncError: String? = null
      var projectCount = 0
      var requestCount = 0
      // Network and database work run on IO. Exceptions are caught here, so the status and refresh
      // reset below still runs after a failure.
      withContext(Dispatchers.IO) {
        try {
          repo.syncProjects()
          // Passing null syncs requests for every project, whatever the current spinner filter is.
          repo.syncRequests(null)
          // The counts come from the first database emission after the sync, so they count stored
          // rows. For example, 3 projects and 12 requests give "Done: 3 projects, 12 requests".
          projectCount = repo.observeProjects().first().size
          requestCount = repo.observeRequests(null).first().size
          AppLogger.info("Orchestrator", "Sync load: $projectCount projects, $requestCount requests")
        } catch (e: Exception) {
          syncError = e.message ?: "Sync failed"
          Log.e(TAG, "runSync: ${e.message}", e)
          AppLogger.error("Orchestrator", "Sync failed: $syncError")
        }
      }
      val status = syncError?.let { "Error: $it" } ?: "Done: $projectCount projects, $requestCount requests"
      withContext(Dispatchers.Main) {
        binding.syncStatusText.text = status
        binding.syncStatusText.setTextColor(
          if (syncError != null) resolveThemeColor(com.google.android.material.R.attr.colorError)
          else resolveThemeColor(R.attr.fttColorSuccess)
        )
        // Recomputed from currentProjects, which the projects collector may already have updated
        // from the synced data.
        binding.orchestratorEmptyHint.visibility = if (currentProjects.isEmpty()) View.VISIBLE else View.GONE
        binding.orchestratorSwipeRefresh.isRefreshing = false
        syncInProgress = false
        Toast.makeText(this@OrchestratorActivity, status, Toast.LENGTH_SHORT).show()
      }
    }
  }

  private fun schedulePeriodicSync() {
    // Fifteen minutes is the shortest interval WorkManager allows for periodic work. Each run
    // waits for a connected network.
    val request = PeriodicWorkRequestBuilder<OrchestratorSyncWorker>(15L, TimeUnit.MINUTES)
      .setConstraints(Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
      .build()
    // KEEP leaves an already scheduled job as it is, so reopening this screen does not restart the
    // schedule.
    WorkManager.getInstance(this)
      .enqueueUniquePeriodicWork("orchestrator_sync", ExistingPeriodicWorkPolicy.KEEP, request)
  }

  private fun setupExpandableSections() {
    bindExpandableSection(binding.projectsSectionHeader, binding.projectsSectionContent, binding.projectsSectionToggle)
    bindExpandableSection(binding.requestsSectionHeader, binding.requestsSectionContent, binding.requestsSectionToggle)
  }

  /**
   * The state is read from the content's visibility on each tap. The toggle text names the action
   * the next tap will take, so its starting text has to match the layout's starting visibility.
   */
  private fun bindExpandableSection(header: View, content: View, toggleText: TextView) {
    header.setOnClickListener {
      val expanded = content.visibility == View.VISIBLE
      content.visibility = if (expanded) View.GONE else View.VISIBLE
      toggleText.text = if (expanded) "Expand" else "Collapse"
    }
  }

  /** Resolves a theme color attribute, falling back to 0. */
  private fun resolveThemeColor(attr: Int): Int =
    MaterialColors.getColor(this, attr, 0)

  override fun onDestroy() {
    super.onDestroy()
    // Pairs with trackOpen in onCreate under the same "orchestratorTab" key.
    ActivityLogger.trackClose(this, "orchestratorTab")
  }

  companion object {
    private const val TAG = "OrchestratorActivity"
  }
}
