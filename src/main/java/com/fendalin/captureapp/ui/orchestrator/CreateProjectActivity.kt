/*
 * Shows a form for creating an orchestrator project and sends the entered project id and display
 * name through an OrchestratorRepository backed by an API client. The client uses the stored API
 * token and a base address read from settings. onCreate has to finish before submit can run,
 * because submit uses the binding and repo set there, and the button listeners are attached only
 * at the end of setup. On success the screen returns RESULT_OK and closes. On failure it shows the
 * message and stays open for another try.
 */
package com.fendalin.captureapp.ui.orchestrator

import android.app.Activity
import android.os.Bundle
import android.util.Log
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import com.fendalin.captureapp.R
import com.fendalin.captureapp.console.AppLogger
import com.fendalin.captureapp.data.local.AppDatabase
import com.fendalin.captureapp.data.remote.OrchestratorApiClient
import com.fendalin.captureapp.data.remote.OrchestratorResult
import com.fendalin.captureapp.data.repository.OrchestratorRepository
import com.fendalin.captureapp.databinding.ActivityCreateProjectBinding
import com.fendalin.captureapp.logging.ActivityLogger
import com.fendalin.captureapp.notes.NotesPreferences
import com.fendalin.captureapp.theme.FttThemedAppCompatActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class CreateProjectActivity : FttThemedAppCompatActivity() {

    private lateinit var binding: ActivityCreateProjectBinding

    companion object { private const val TAG = "CreateProjectActivity" }

    /**
     * Assigned in onCreate and read by submit. Clicks can only reach submit after the listeners
     * below are attached, which happens after this is set.
     */
    lateinit var repo: OrchestratorRepository

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        try {
            binding = ActivityCreateProjectBinding.inflate(layoutInflater)
            setContentView(binding.root)
            ActivityLogger.trackOpen(this, "orchestratorTab")

        val notesPrefs = NotesPreferences(this)
        val token = notesPrefs.apiToken

        val settingsPrefs = getSharedPreferences("settings_prefs", MODE_PRIVATE)
        // A stored base that is blank or only whitespace counts as unset. For example, "  " trims
        // to "", ifEmpty turns that into null, and the built-in default address is used instead.
        val base = settingsPrefs.getString("orchestrator_api_base", null)?.trim()?.ifEmpty { null }
            ?: "https://orchestrator.example/tools/notes_orchestrator/api"

        // The token and base are read once per activity instance, so changes to settings apply
        // only the next time this screen opens.
        val api = OrchestratorApiClient(base, token)
        repo = OrchestratorRepository(AppDatabase.getInstance(this), api)

        binding.createProjectCancel.setOnClickListener { finish() }
        binding.createProjectSubmit.setOnClickListener { submit() }
        } catch (e: Exception) {
            Log.e(TAG, "onCreate: ${e.message}", e)
            com.fendalin.captureapp.console.AppLogger.error("CreateProject", "onCreate: ${e.message}")
            // Falls back to the exception's class name when its message is null, so the toast
            // never shows an empty reason.
            Toast.makeText(this, getString(R.string.error_activity_setup_failed, e.message ?: e.javaClass.simpleName), Toast.LENGTH_LONG).show()
            finish()
        }
    }

    private fun submit() {
        // Both inputs are trimmed, so " alpha " is sent as "alpha", and null text becomes "".
        val projectId = binding.createProjectId.text?.toString()?.trim().orEmpty()
        val displayName = binding.createProjectDisplayName.text?.toString()?.trim().orEmpty()

        if (projectId.isEmpty()) {
            Toast.makeText(this, "Project ID is required", Toast.LENGTH_SHORT).show()
            return
        }
        if (displayName.isEmpty()) {
            Toast.makeText(this, "Display name is required", Toast.LENGTH_SHORT).show()
            return
        }

        // Basic validation: alphanumeric + underscores/hyphens
        if (!projectId.matches(Regex("^[a-zA-Z0-9_-]+$"))) {
            // As an example, "alpha_2-b" passes the regex, while "alpha 2" fails because of the
            // space and "" is already rejected above.
            Toast.makeText(this, "Project ID must be alphanumeric with underscores or hyphens only", Toast.LENGTH_SHORT).show()
            return
        }

        // Disabling the button keeps a second tap from starting a duplicate create while one is
        // still running. The button is re-enabled after the call returns or throws.
        binding.createProjectSubmit.isEnabled = false

        lifecycleScope.launch {
            try {
                // The repository call runs on the IO dispatcher. Execution then resumes on
                // lifecycleScope's main dispatcher, so the view updates that follow run on the UI
                // thread.
                val res = withContext(Dispatchers.IO) { repo.createProject(projectId, displayName) }
                binding.createProjectSubmit.isEnabled = true

                when (res) {
                    is OrchestratorResult.Success -> {
                        AppLogger.info("Orchestrator", "Project created: $projectId")
                        Toast.makeText(this@CreateProjectActivity, "Project created", Toast.LENGTH_SHORT).show()
                        // Cancel only calls finish(), which leaves the default canceled result.
                        // This lets the caller tell a successful create apart from a cancel.
                        setResult(Activity.RESULT_OK)
                        finish()
                    }
                    is OrchestratorResult.Error -> {
                        AppLogger.error("Orchestrator", "Create project API error: ${res.message}")
                        // After an error result the activity stays open with the inputs intact, so
                        // the user can edit them and submit again.
                        Toast.makeText(this@CreateProjectActivity, "Error: ${res.message}", Toast.LENGTH_LONG).show()
                    }
                }
            } catch (e: Exception) {
                // Handles exceptions thrown out of createProject, as distinct from failures it
                // reports by returning OrchestratorResult.Error.
                Log.e(TAG, "submit: ${e.message}", e)
                AppLogger.error("Orchestrator", "Create project failed: ${e.message}")
                binding.createProjectSubmit.isEnabled = true
                Toast.makeText(this@CreateProjectActivity, "Error: ${e.message}", Toast.LENGTH_LONG).show()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the trackOpen call in onCreate, using the same tag.
        ActivityLogger.trackClose(this, "orchestratorTab")
    }
}
