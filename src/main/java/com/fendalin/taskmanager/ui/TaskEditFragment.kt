/*
 * Shows a form that creates a new task or edits the task whose id arrives in the fragment
 * arguments, saving through a database-backed TaskRepository. Build the fragment with newInstance
 * so that onCreate can read the id; a null id means create mode. The view fills the fields from
 * the stored task and keeps the chosen due date in a local variable that the picker and save
 * listeners share. After a save or a delete it pops the back stack.
 */
package com.fendalin.taskmanager.ui

import android.app.DatePickerDialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.Spinner
import androidx.fragment.app.Fragment
import com.fendalin.taskmanager.R
import com.fendalin.taskmanager.data.AppDatabase
import com.fendalin.taskmanager.data.Task
import com.fendalin.taskmanager.data.TaskRepository
import java.util.Calendar
import java.util.Date
import java.util.UUID

class TaskEditFragment : Fragment() {
    private var taskId: String? = null
    /**
     * This is lazy so that requireContext is only called once the fragment is attached.
     */
    private val repo by lazy { TaskRepository(AppDatabase.getInstance(requireContext()).taskDao()) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        taskId = arguments?.getString(ARG_TASK_ID)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val v = inflater.inflate(R.layout.fragment_task_edit, container, false)
        val title = v.findViewById<EditText>(R.id.edit_title)
        val desc = v.findViewById<EditText>(R.id.edit_description)
        val statusSpinner = v.findViewById<Spinner>(R.id.spinner_status)
        val dueBtn = v.findViewById<Button>(R.id.btn_due_date)
        val saveBtn = v.findViewById<Button>(R.id.btn_save)
        val deleteBtn = v.findViewById<Button>(R.id.btn_delete)

        // Spinner positions match the Status ordinals, so setSelection can take an ordinal and the
        // save listener can index values() by position.
        statusSpinner.adapter = ArrayAdapter(requireContext(), android.R.layout.simple_spinner_dropdown_item, Task.Status.values())

        // Both click listeners capture this; it stays null unless the stored task has a due date
        // or the user picks one.
        var selectedDue: Long? = null
        taskId?.let { id ->
            repo.get(id)?.let { t -> title.setText(t.title); desc.setText(t.description); statusSpinner.setSelection(t.status.ordinal); selectedDue = t.dueDate; dueBtn.text = selectedDue?.let { Date(it).toString() } ?: "Set due date" }
        }
        dueBtn.setOnClickListener {
            val c = Calendar.getInstance()
            // The due date is stored in milliseconds as local midnight of the picked day, and the
            // month is zero-based as Calendar expects.
            DatePickerDialog(requireContext(), { _, y, m, d -> val cal = Calendar.getInstance(); cal.set(y, m, d, 0,0,0); cal.set(Calendar.MILLISECOND, 0); selectedDue = cal.timeInMillis; dueBtn.text = Date(selectedDue!!).toString() }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show()
        }
        saveBtn.setOnClickListener {
            // A fresh UUID only matters in create mode, and an edited task keeps taskId.
            val id = taskId ?: UUID.randomUUID().toString()
            val status = Task.Status.values()[statusSpinner.selectedItemPosition]
            // An edited task is copied from the stored one so its other fields, such as its creation time, are kept.
            val t = taskId?.let { repo.get(it) }?.copy(title = title.text.toString(), description = desc.text.toString(), status = status, dueDate = selectedDue)
                ?: Task(id, title.text.toString(), desc.text.toString(), status, selectedDue)
            if (taskId == null) repo.create(t) else repo.update(t)
            parentFragmentManager.popBackStack()
        }
        // With no id, this only closes the form.
        deleteBtn.setOnClickListener { taskId?.let { repo.delete(it) }; parentFragmentManager.popBackStack() }
        return v
    }

    companion object {
        private const val ARG_TASK_ID = "task_id"
        fun newInstance(taskId: String?) = TaskEditFragment().apply { arguments = Bundle().apply { putString(ARG_TASK_ID, taskId) } }
    }
}
