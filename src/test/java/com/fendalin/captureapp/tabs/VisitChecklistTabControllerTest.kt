/*
 * Tests the visit checklist tab in two parts: buildNoteBody as a pure text builder, and the bound
 * controller's add, check-all and site-picker flows on an inflated layout. The note is built from
 * an optional site name and three lists. Sections with content are separated by blank lines, and a
 * checked item appends its completion time after a dash. The UI test adds two items, checks them
 * all and confirms the repository copy is complete. It then opens the site picker, chooses manual
 * entry, types a site name and confirms, after which the site checklist section and site label
 * appear.
 */
package com.fendalin.captureapp.tabs

import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.fendalin.captureapp.R
import com.fendalin.captureapp.checklist.ChecklistItem
import com.fendalin.captureapp.checklist.SiteChecklistItem
import com.fendalin.captureapp.checklist.VisitChecklistRepository
import com.fendalin.captureapp.checklist.VisitTaskEntry
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class VisitChecklistTabControllerTest {

    @Test
    fun noteBodyListsChecklistSiteItemsAndTasks() {
        val body = VisitChecklistTabController.buildNoteBody(
            "Depot",
            listOf(ChecklistItem("1", "Badge in", true, "2024-05-01 09:00"), ChecklistItem("2", "Photos")),
            listOf(SiteChecklistItem("s", "Rack labelled", "Setup", required = true)),
            listOf(VisitTaskEntry("t", "Replace patch cord", "High", "14:30", done = false))
        )
        // Each heading counts done over total: one of two checklist items and none of the one site
        // item. The site item shows its category in brackets and a required marker, and the task
        // shows its priority and due time.
        assertEquals(
            """
            Site: Depot
            Checklist (1/2):
            [x] Badge in — 2024-05-01 09:00
            [ ] Photos

            Site checklist (0/1):
            [ ] Rack labelled [Setup] (required)

            Tasks:
            [ ] Replace patch cord (High, due 14:30)
            """.trimIndent(),
            body
        )
        // With a null site and empty site and task lists, only the checklist section remains, with
        // no site line and no trailing blank line.
        assertEquals("Checklist (0/1):\n[ ] Photos",
            VisitChecklistTabController.buildNoteBody(null, listOf(ChecklistItem("2", "Photos")), emptyList(), emptyList()))
    }

    @Test
    fun addCheckAllAndSitePickerDriveTheSections() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val view = LayoutInflater.from(activity).inflate(R.layout.tab_visit_checklist, null)
        activity.setContentView(view)
        val host = TestHost(activity)
        val controller = VisitChecklistTabController(host.host)
        controller.bind(view)
        val idle = { shadowOf(Looper.getMainLooper()).idle() }

        // The site checklist section stays hidden until a site is chosen.
        assertEquals(View.GONE, view.findViewById<View>(R.id.visitSiteChecklistSection).visibility)
        view.findViewById<EditText>(R.id.visitChecklistItemInput).setText("Ladder")
        view.findViewById<Button>(R.id.visitChecklistAddBtn).performClick()
        view.findViewById<EditText>(R.id.visitChecklistItemInput).setText("Badge")
        view.findViewById<Button>(R.id.visitChecklistAddBtn).performClick()
        assertEquals(2, view.findViewById<RecyclerView>(R.id.visitChecklistRecyclerView).adapter!!.itemCount)
        view.findViewById<Button>(R.id.visitChecklistCheckAllBtn).performClick()
        // Check-all is persisted at once: a fresh repository read sees every item checked with a
        // completion time set.
        assertTrue(VisitChecklistRepository(activity).load().all { it.checked && it.completedAt != null })

        view.findViewById<Button>(R.id.visitChecklistSitePickerBtn).performClick()
        // Each dialog step posts work, so the looper is idled before the latest dialog is looked
        // up.
        idle()
        ShadowDialog.getLatestDialog().findViewById<Button>(R.id.visitSitePickerAddManualBtn).performClick()
        idle()
        // The manual entry step opens a second AlertDialog that holds a text field for the site
        // name.
        val ask = ShadowDialog.getLatestDialog() as AlertDialog
        findEditText(ask).setText("Depot")
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.visitSiteChecklistSection).visibility)
        assertEquals("Site: Depot", view.findViewById<TextView>(R.id.visitChecklistCurrentSiteLabel).text.toString())
    }

    /**
     * Returns the first EditText found depth-first in the dialog's view tree; the non-null
     * assertion makes a missing field fail the test.
     */
    private fun findEditText(dialog: AlertDialog): EditText {
        val root = dialog.window!!.decorView
        fun find(v: View): EditText? = when (v) {
            is EditText -> v
            is android.view.ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { find(v.getChildAt(it)) }
            else -> null
        }
        return find(root)!!
    }
}
