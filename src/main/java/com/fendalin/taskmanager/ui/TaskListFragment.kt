/*
 * Shows each task as a text row with its status, its title and an optional due date. Tapping a
 * row, or the add button, opens TaskEditFragment in the container on the back stack, for that task
 * or for a new one. When the repository is empty, it first inserts a sample task so the list
 * starts with one row.
 */
package com.fendalin.taskmanager.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import androidx.fragment.app.Fragment
import com.fendalin.taskmanager.R
import com.fendalin.taskmanager.data.AppDatabase
import com.fendalin.taskmanager.data.Task
import com.fendalin.taskmanager.data.TaskRepository
import java.util.Date

class TaskListFragment : Fragment() {
    private val repo by lazy { TaskRepository(AppDatabase.getInstance(requireContext()).taskDao()) }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val v = inflater.inflate(R.layout.fragment_task_list, container, false)
        val listView = v.findViewById<ListView>(R.id.task_list_view)
        // Seed a sample task if empty (demo)
        if (repo.list().isEmpty()) {
            repo.create(Task(title = "Sample task", description = "This is a seeded task"))
        }
        listView.adapter = ArrayAdapter(requireContext(), android.R.layout.simple_list_item_1, repo.list().map { format(it) })
        listView.setOnItemClickListener { _, _, position, _ ->
            val task = repo.list()[position]
            parentFragmentManager.beginTransaction()
                .replace(R.id.container, TaskEditFragment.newInstance(task.id))
                .addToBackStack(null)
                .commit()
        }
        v.findViewById<View>(R.id.fab_add_task).setOnClickListener {
            parentFragmentManager.beginTransaction()
                .replace(R.id.container, TaskEditFragment.newInstance(null))
                .addToBackStack(null)
                .commit()
        }
        return v
    }

    /**
     * When there is no due date the suffix is left out, which leaves only the bracketed status and
     * the title.
     */
    private fun format(t: Task) = "[${t.status}] ${t.title}" + (t.dueDate?.let { " due:${Date(it)}" } ?: "")
}
