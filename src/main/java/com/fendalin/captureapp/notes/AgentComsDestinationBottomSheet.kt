/*
 * Shows a bottom sheet where the user picks an agent-coms project and, optionally, one of its
 * tasks, then hands the choice to a callback. open() builds the dialog, starts the project fetch
 * and wires the project spinner so that every selected project starts a task fetch. Results arrive
 * through AgentComsNoteClient callbacks and replace the spinner adapters. Confirm stays disabled
 * until a non-empty project list has loaded, and it reads the current spinner positions rather
 * than tracking selections. Task row 0 always means no parent task, so task positions are offset
 * by one against the tasks list.
 */
package com.fendalin.captureapp.notes

import android.util.Log
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Spinner
import androidx.fragment.app.FragmentActivity
import com.fendalin.captureapp.console.AppLogger
import com.fendalin.captureapp.databinding.BottomSheetAgentComsDestinationBinding
import com.google.android.material.bottomsheet.BottomSheetDialog

/**
 * Asks where a note goes in agent-coms: a project (as a new task) or, optionally, a task of that
 * project (as a subtask). Projects and tasks are fetched live from the agent-coms URL.
 */
class AgentComsDestinationBottomSheet private constructor(
    private val activity: FragmentActivity,
    private val baseUrl: String,
    private val onDestination: (projectId: String, parentTaskId: String?) -> Unit
) {
    companion object {
        private const val TAG = "AgentComsDestSheet"
        /** First task row: no parent task, the note becomes a task of the project. */
        internal const val NO_TASK_LABEL = "(none — create as task)"

        /**
         * Shows the picker. [onDestination] gets the chosen project id and the parent task id, or
         * null when no task was chosen.
         */
        fun show(activity: FragmentActivity, baseUrl: String, onDestination: (projectId: String, parentTaskId: String?) -> Unit) {
            try {
                // Building and showing the sheet are wrapped so that an inflation or dialog
                // failure is logged instead of crashing the caller.
                AgentComsDestinationBottomSheet(activity, baseUrl, onDestination).open()
            } catch (e: Exception) {
                Log.e(TAG, "show: ${e.message}", e)
                AppLogger.error(TAG, "show: ${e.message}")
            }
        }

        /** Parent task for the chosen task row: row 0 is "no task", row i is tasks[i - 1]. */
        internal fun parentTaskFor(tasks: List<Pair<String, String>>, taskRow: Int): String? =
            if (taskRow <= 0) null else tasks.getOrNull(taskRow - 1)?.first
    }

    private lateinit var binding: BottomSheetAgentComsDestinationBinding
    /**
     * Each pair is (id, label). The spinner shows the labels, and its positions index straight
     * into this list.
     */
    private var projects: List<Pair<String, String>> = emptyList()
    /**
     * Holds only the fetched tasks. The task spinner has one more row, NO_TASK_LABEL, at the top,
     * so spinner row i is tasks[i - 1].
     */
    private var tasks: List<Pair<String, String>> = emptyList()
    /** Guards against a task list arriving for a project that is no longer selected. */
    private var taskRequestProjectId: String? = null
    /**
     * Starts expanded. The header click flips it and applyTaskSection redraws the card, label,
     * spinner and chevron together.
     */
    private var taskSectionExpanded = true

    private fun open() {
        val dialog = BottomSheetDialog(activity)
        binding = BottomSheetAgentComsDestinationBinding.inflate(activity.layoutInflater)
        dialog.setContentView(binding.root)

        // Disabled until loadProjects receives a non-empty list, so confirm cannot run before any
        // project exists.
        binding.destPickerConfirmBtn.isEnabled = false
        binding.destPickerCancelBtn.setOnClickListener { dialog.dismiss() }
        binding.destPickerConfirmBtn.setOnClickListener {
            // getOrNull covers an empty spinner, whose selected position is -1, as well as an
            // index beyond the list. Either case gives null and shows the hint instead of closing.
            val project = projects.getOrNull(binding.destPickerProjectSpinner.selectedItemPosition)
            if (project == null) {
                binding.destPickerStatus.text = "Pick a project first."
                return@setOnClickListener
            }
            val parent = parentTaskFor(tasks, binding.destPickerTaskSpinner.selectedItemPosition)
            AppLogger.info(TAG, "Destination chosen: project=${project.first} parent=${parent ?: "-"}")
            // The sheet is dismissed before the callback gets the project id and the parent, which
            // is null for row 0.
            dialog.dismiss()
            onDestination(project.first, parent)
        }
        binding.destPickerTaskHeader.setOnClickListener {
            taskSectionExpanded = !taskSectionExpanded
            applyTaskSection()
        }
        applyTaskSection()

        // Setting a new adapter makes the spinner report its first row as selected, so loading
        // projects also starts loadTasks for the first project.
        binding.destPickerProjectSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                projects.getOrNull(position)?.let { loadTasks(it.first) }
            }
            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }
        // Puts the "no task" row in the task spinner before any project is chosen, so confirming
        // early gives a null parent.
        setTasks(emptyList())
        loadProjects()
        dialog.show()
    }

    private fun applyTaskSection() {
        val v = if (taskSectionExpanded) View.VISIBLE else View.GONE
        binding.destPickerTaskCard.visibility = v
        binding.destPickerTaskLabel.visibility = v
        binding.destPickerTaskSpinner.visibility = v
        binding.destPickerTaskChevron.text = if (taskSectionExpanded) "▼" else "▶"
    }

    private fun loadProjects() {
        binding.destPickerProgress.visibility = View.VISIBLE
        binding.destPickerStatus.text = "Loading projects…"
        // The list replaces projects even when an error is reported. With an empty list Confirm
        // stays disabled, and the error text takes priority over the "no projects" message.
        AgentComsNoteClient.fetchProjects(baseUrl) { list, error ->
            binding.destPickerProgress.visibility = View.GONE
            projects = list
            setSpinner(binding.destPickerProjectSpinner, list.map { it.second })
            binding.destPickerConfirmBtn.isEnabled = list.isNotEmpty()
            binding.destPickerStatus.text = when {
                error != null -> "Could not load projects: $error"
                list.isEmpty() -> "No in-progress projects found."
                else -> "${list.size} project(s)"
            }
        }
    }

    private fun loadTasks(projectId: String) {
        // Records which project this fetch is for. A later selection overwrites it, and the
        // callback drops any reply whose project no longer matches. For example, picking A and
        // then B quickly ignores A's late answer.
        taskRequestProjectId = projectId
        // Clears the old tasks at once, so a task of the previous project cannot be confirmed as
        // parent while the new list loads.
        setTasks(emptyList())
        binding.destPickerProgress.visibility = View.VISIBLE
        AgentComsNoteClient.fetchTasks(baseUrl, projectId) { list, error ->
            if (taskRequestProjectId != projectId) return@fetchTasks
            binding.destPickerProgress.visibility = View.GONE
            setTasks(list)
            // On error, the list the client returned is still shown. Only the status line reports
            // the failure.
            if (error != null) binding.destPickerStatus.text = "Could not load tasks: $error"
        }
    }

    private fun setTasks(list: List<Pair<String, String>>) {
        tasks = list
        // Builds the labels in the same order parentTaskFor expects: row 0 is NO_TASK_LABEL and
        // row i is list[i - 1].
        setSpinner(binding.destPickerTaskSpinner, listOf(NO_TASK_LABEL) + list.map { it.second })
    }

    private fun setSpinner(spinner: Spinner, labels: List<String>) {
        // A fresh adapter is made on every call, which also resets the selection to row 0.
        val adapter = ArrayAdapter(activity, android.R.layout.simple_spinner_item, labels)
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        spinner.adapter = adapter
    }
}
