/*
 * Lets the user file a new orchestrator request for a project. onCreate builds an API client from
 * the saved base URL and token and joins it with the local database in a repository. It then fills
 * the type and priority pickers and loads the project list once in a coroutine. submit() checks
 * the form and maps the chosen project picker position back to an entry in the shared projects
 * list. It sends the request off the main thread and closes the screen with RESULT_OK when the
 * request succeeds. Until the project load finishes, projects is empty, so any earlier submit is
 * turned away with a sync hint.
 */
package com.fendalin.captureapp.ui.orchestrator

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ArrayAdapter
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import com.fendalin.captureapp.R
import com.fendalin.captureapp.console.AppLogger
import com.fendalin.captureapp.data.local.AppDatabase
import com.fendalin.captureapp.data.local.ProjectEntity
import com.fendalin.captureapp.data.remote.OrchestratorApiClient
import com.fendalin.captureapp.data.remote.OrchestratorResult
import com.fendalin.captureapp.data.repository.OrchestratorRepository
import com.fendalin.captureapp.databinding.ActivityCreateRequestBinding
import com.fendalin.captureapp.logging.ActivityLogger
import com.fendalin.captureapp.notes.NotesPreferences
import com.fendalin.captureapp.theme.FttThemedAppCompatActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.first

/**
 * Create Request screen: project picker, title, description, type, priority.
 */
class CreateRequestActivity : FttThemedAppCompatActivity() {
    private lateinit var binding: ActivityCreateRequestBinding
    private lateinit var repo: OrchestratorRepository
    /**
     * Its order matches the labels in the project picker, so a picker position indexes straight
     * into it. It stays empty if loading fails or finds nothing.
     */
    private var projects: List<ProjectEntity> = emptyList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Any setup failure is logged, reported in a long toast, and the activity is closed
        // instead of being left half-built.
        try {
            binding = ActivityCreateRequestBinding.inflate(layoutInflater)
            setContentView(binding.root)
            ActivityLogger.trackOpen(this, "orchestratorTab")

        val prefs = NotesPreferences(this)
        val settingsPrefs = getSharedPreferences("settings_prefs", Context.MODE_PRIVATE)
        // The saved value is trimmed first, so a missing, empty or whitespace-only setting all
        // fall back to the built-in default base.
        val apiBase = settingsPrefs.getString("orchestrator_api_base", null)?.trim()?.takeIf { it.isNotEmpty() }
            ?: "https://api.example/tools/notes_orchestrator/api"
        val apiClient = OrchestratorApiClient(baseUrl = apiBase, token = prefs.apiToken)
        repo = OrchestratorRepository(AppDatabase.getInstance(this), apiClient)

        // The chosen string is sent unchanged as the request type, so these entries must match
        // what the server accepts.
        val types = arrayOf("note", "bugfix", "feature", "refactor", "analysis", "test", "build", "feedback")
        val priorities = arrayOf("low", "normal", "high", "urgent")
        binding.createRequestType.adapter = ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, types)
        binding.createRequestPriority.adapter = ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, priorities)

        AppLogger.info("Orchestrator", "CreateRequestActivity opened")
            lifecycleScope.launch {
                try {
                    // first() takes a single snapshot of the observed projects, so projects added
                    // while this screen is open do not appear in the picker.
                    projects = withContext(Dispatchers.IO) { repo.observeProjects().first() }
                    // With no projects, the project picker gets no adapter and the hint is shown,
                    // so submit() will reject the form.
                    if (projects.isEmpty()) {
                        binding.createRequestNoProjectsHint.visibility = View.VISIBLE
                        AppLogger.warn("Orchestrator", "Create request: no projects loaded")
                    } else {
                        // For example, a project named Docs with id 42 is labelled "Docs (42)".
                        val labels = projects.map { "${it.displayName} (${it.projectId})" }
                        binding.createRequestProject.adapter = ArrayAdapter(this@CreateRequestActivity, android.R.layout.simple_spinner_dropdown_item, labels)
                        AppLogger.info("Orchestrator", "Create request: ${projects.size} projects loaded")
                    }
                } catch (e: Exception) {
                    AppLogger.error("Orchestrator", "Load projects for create request failed: ${e.message}")
                    // projects stays empty after a failure, so submit() keeps refusing.
                    binding.createRequestNoProjectsHint.visibility = View.VISIBLE
                }
            }

            binding.createRequestCancel.setOnClickListener { finish() }
            binding.createRequestSubmit.setOnClickListener { submit() }
        } catch (e: Exception) {
            Log.e(TAG, "onCreate: ${e.message}", e)
            AppLogger.error("CreateRequest", "onCreate: ${e.message}")
            Toast.makeText(this, getString(R.string.error_activity_setup_failed, e.message ?: e.javaClass.simpleName), Toast.LENGTH_LONG).show()
            finish()
        }
    }

    private fun submit() {
        // A null text becomes "", and trimming means only visible characters are counted.
        val title = binding.createRequestTitle.text?.toString()?.trim() ?: ""
        val description = binding.createRequestDescription.text?.toString()?.trim() ?: ""
        // For example, "ab  " trims to "ab" with length 2 and is rejected.
        if (title.length < 3) {
            Toast.makeText(this, "Title must be at least 3 characters", Toast.LENGTH_SHORT).show()
            return
        }
        if (description.isBlank()) {
            Toast.makeText(this, "Description is required", Toast.LENGTH_SHORT).show()
            return
        }
        if (projects.isEmpty()) {
            Toast.makeText(this, "No projects. Sync first.", Toast.LENGTH_SHORT).show()
            return
        }
        val projectIndex = binding.createRequestProject.selectedItemPosition
        // selectedItemPosition is -1 when nothing is selected, and that value is caught here.
        if (projectIndex < 0 || projectIndex >= projects.size) {
            Toast.makeText(this, "Select a project", Toast.LENGTH_SHORT).show()
            return
        }
        val projectId = projects[projectIndex].projectId
        // These fallbacks apply only when a picker has no selected item.
        val requestType = binding.createRequestType.selectedItem?.toString() ?: "note"
        val priority = binding.createRequestPriority.selectedItem?.toString() ?: "normal"
        // Disabling the button stops repeated taps from sending duplicate requests while one is in
        // flight.
        binding.createRequestSubmit.isEnabled = false
        lifecycleScope.launch {
            try {
                val result = withContext(Dispatchers.IO) {
                    repo.createRequest(projectId, title, description, requestType, priority)
                }
                // The button is re-enabled as soon as any result arrives, before the success or
                // error branch runs.
                binding.createRequestSubmit.isEnabled = true
                when (result) {
                    is OrchestratorResult.Success -> {
                        AppLogger.info("Orchestrator", "Request created for project $projectId")
                        Toast.makeText(this@CreateRequestActivity, "Request created", Toast.LENGTH_SHORT).show()
                        // RESULT_OK tells the launching activity that a request was created, and
                        // finish() closes the form.
                        setResult(RESULT_OK)
                        finish()
                    }
                    is OrchestratorResult.Error -> {
                        AppLogger.error("Orchestrator", "Create request API error: ${result.message}")
                        Toast.makeText(this@CreateRequestActivity, "Error: ${result.message}", Toast.LENGTH_LONG).show()
                    }
                }
            } catch (e: Exception) {
                Log.e(TAG, "submit: ${e.message}", e)
                AppLogger.error("Orchestrator", "Create request failed: ${e.message}")
                binding.createRequestSubmit.isEnabled = true
                Toast.makeText(this@CreateRequestActivity, "Error: ${e.message}", Toast.LENGTH_LONG).show()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // This pairs with the trackOpen call in onCreate under the same "orchestratorTab" key.
        ActivityLogger.trackClose(this, "orchestratorTab")
    }

    companion object {
        private const val TAG = "CreateRequestActivity"
    }
}
