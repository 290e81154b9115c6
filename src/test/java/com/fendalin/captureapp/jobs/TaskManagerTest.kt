/*
 * Drives the task manager module's own screens under Robolectric. The app shell opens them through
 * TaskManagerLauncher, and follow picks up the started activity. Rows are read as the list
 * adapter's item strings, and forms are filled by setting views and tapping Save. Before each test
 * the module's database singleton is closed and cleared. The first test then rebuilds the screen
 * to show that rows come back from storage; the second stores rows through the DAO before the
 * screen opens.
 */
package com.fendalin.captureapp.jobs

import android.app.DatePickerDialog
import android.content.DialogInterface
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ListView
import android.widget.Spinner
import com.fendalin.captureapp.jobs.ToolLaunchSupport.follow
import com.fendalin.captureapp.jobs.ToolLaunchSupport.idle
import com.fendalin.captureapp.ui.taskmanager.TaskManagerLauncher
import com.fendalin.taskmanager.R
import com.fendalin.taskmanager.data.AppDatabase
import com.fendalin.taskmanager.data.TaskEntity
import com.fendalin.taskmanager.ui.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import java.util.Calendar
import java.util.Date

/**
 * The task manager module: TaskManagerLauncher opens its screen from the app; the list,
 * add, edit (status, due date), delete, kept in the module's Room database across a restart.
 */
@RunWith(RobolectricTestRunner::class)
class TaskManagerTest {

    private fun rows(a: MainActivity): List<String> {
        idle()
        ToolLaunchSupport.layout(a)
        val list = a.findViewById<ListView>(R.id.task_list_view)
        return (0 until list.adapter.count).map { list.adapter.getItem(it).toString() }
    }

    /** Taps a row of the list on screen. */
    private fun open(a: MainActivity, i: Int) {
        val list = a.findViewById<ListView>(R.id.task_list_view)
        // getView builds a row view for position i to pass as the clicked view, so the list's
        // item-click listener runs as for a real tap.
        list.performItemClick(list.adapter.getView(i, null, list), i, i.toLong())
        idle()
    }

    /**
     * Only non-null arguments touch the form, so edit(a, status = 1) changes the spinner and saves
     * the rest as loaded. The month in dueYmd is a zero-based Calendar month.
     */
    private fun edit(a: MainActivity, title: String? = null, status: Int? = null, dueYmd: Triple<Int, Int, Int>? = null) {
        idle()
        title?.let { a.findViewById<EditText>(R.id.edit_title).setText(it) }
        status?.let { a.findViewById<Spinner>(R.id.spinner_status).setSelection(it) }
        dueYmd?.let { (y, m, d) ->
            a.findViewById<Button>(R.id.btn_due_date).performClick()
            // Tapping the due-date button must leave a DatePickerDialog as the latest dialog, or
            // this cast fails.
            val picker = ShadowDialog.getLatestDialog() as DatePickerDialog
            picker.updateDate(y, m, d)
            picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            idle()
        }
        a.findViewById<Button>(R.id.btn_save).performClick()
        idle()
    }

    @org.junit.Before
    fun newInstall() {
        // Reflection reaches the static INSTANCE field; closing it and setting it to null makes
        // the next getInstance call build a new database object.
        com.fendalin.taskmanager.data.AppDatabase::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }.let { f ->
            (f.get(null) as com.fendalin.taskmanager.data.AppDatabase?)?.close()
            f.set(null, null)
        }
    }

    @Test
    fun addEditDateStatusAndDeleteTasks_keptAcrossARestart() {
        val shell = ToolLaunchSupport.start()
        TaskManagerLauncher.open(shell)
        val a = follow(shell, MainActivity::class.java).get()
        // A new install shows the seeded sample task.
        assertEquals(listOf("[TODO] Sample task"), rows(a))

        // Add a task.
        a.findViewById<View>(R.id.fab_add_task).performClick()
        edit(a, title = "Label the patch panel", dueYmd = Triple(2027, Calendar.MARCH, 5))
        // Local midnight of 5 March 2027 with milliseconds zeroed, the value the row is expected
        // to show through Date.toString after "due:".
        val due = Calendar.getInstance().apply { set(2027, Calendar.MARCH, 5, 0, 0, 0); set(Calendar.MILLISECOND, 0) }.timeInMillis
        assertEquals(listOf("[TODO] Label the patch panel due:${Date(due)}", "[TODO] Sample task"), rows(a))

        // Edit it: the form shows what was stored; the status changes.
        open(a, rows(a).indexOfFirst { it.contains("Label the patch panel") })
        assertEquals("Label the patch panel", a.findViewById<EditText>(R.id.edit_title).text.toString())
        assertEquals(Date(due).toString(), a.findViewById<Button>(R.id.btn_due_date).text.toString())
        // Spinner position 1 is the status the list then shows as IN_PROGRESS.
        edit(a, status = 1)
        assertEquals(listOf("[IN_PROGRESS] Label the patch panel due:${Date(due)}", "[TODO] Sample task"), rows(a))

        // Delete the sample.
        open(a, rows(a).indexOf("[TODO] Sample task"))
        a.findViewById<Button>(R.id.btn_delete).performClick()
        idle()
        assertEquals(listOf("[IN_PROGRESS] Label the patch panel due:${Date(due)}"), rows(a))

        // The screen opened again: the tasks come from the database.
        val again = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertEquals(listOf("[IN_PROGRESS] Label the patch panel due:${Date(due)}"), rows(again))
    }

    @Test
    fun editingATaskKeepsItsPlacePriorityAndCreationTime() {
        // Stored before the screen opens: the newer task moved below the older one (order index 1), with a priority.
        val dao = AppDatabase.getInstance(RuntimeEnvironment.getApplication()).taskDao()
        // Order follows orderIndex, not creation time: "old" (index 0) lists before "moved" (index
        // 1), though "moved" was created later.
        dao.insert(TaskEntity("old", "Check UPS", null, "TODO", priority = 0, projectId = null, dueDate = null, createdAt = 1_000, updatedAt = 1_000, orderIndex = 0))
        dao.insert(TaskEntity("moved", "Label the patch panel", null, "TODO", priority = 2, projectId = null, dueDate = null, createdAt = 2_000, updatedAt = 2_000, orderIndex = 1))
        val shell = ToolLaunchSupport.start()
        TaskManagerLauncher.open(shell)
        val a = follow(shell, MainActivity::class.java).get()
        assertEquals(listOf("[TODO] Check UPS", "[TODO] Label the patch panel"), rows(a))

        open(a, 1)
        edit(a, status = 2)
        assertEquals(listOf("[TODO] Check UPS", "[DONE] Label the patch panel"), rows(a))
        val kept = dao.getById("moved")!!
        // Status position 2 shows as DONE, while priority 2, createdAt 2000 and orderIndex 1 are
        // still stored after the save.
        assertEquals(Triple(2, 2_000L, 1), Triple(kept.priority, kept.createdAt, kept.orderIndex))
    }
}
