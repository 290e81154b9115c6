/*
 * Robolectric tests that drive the Visit checklist tab the way a user would, through MainActivity
 * and the TabDialogSupport helpers, and then read back row views, toasts and saved notes. Each
 * action is followed by idle(), so queued main-thread work finishes before the assertions run. The
 * first test covers the free checklist: adding, checking, presets, and saving as a note. The
 * second calls the three checklist repositories directly against truncated files. The third picks
 * sites and checks that each site has its own checklist and task list, and that the note includes
 * them.
 */
package com.fendalin.captureapp.jobs

import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.fendalin.captureapp.MainActivity
import com.fendalin.captureapp.R
import com.fendalin.captureapp.jobs.TabDialogSupport.all
import com.fendalin.captureapp.jobs.TabDialogSupport.dialog
import com.fendalin.captureapp.jobs.TabDialogSupport.edits
import com.fendalin.captureapp.jobs.TabDialogSupport.idle
import com.fendalin.captureapp.jobs.TabDialogSupport.item
import com.fendalin.captureapp.jobs.TabDialogSupport.latestDialog
import com.fendalin.captureapp.jobs.TabDialogSupport.open
import com.fendalin.captureapp.jobs.TabDialogSupport.positive
import com.fendalin.captureapp.jobs.TabDialogSupport.rows
import com.fendalin.captureapp.jobs.TabDialogSupport.start
import com.fendalin.captureapp.checklist.SiteChecklistRepository
import com.fendalin.captureapp.checklist.VisitChecklistRepository
import com.fendalin.captureapp.checklist.VisitTaskRepository
import com.fendalin.captureapp.location.SavedSitesRepository
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast
import androidx.appcompat.app.AlertDialog

/** The Visit tab as a user runs it from the grid: the checklist, presets, save as note, the site picker, the site's checklist and tasks. */
@RunWith(RobolectricTestRunner::class)
class VisitChecklistTabTest {

    /**
     * Hands the RecyclerView found by id to rows; the result is indexed and mapped as a list of
     * row views, and every helper calls this again instead of keeping an earlier list.
     */
    private fun rv(ma: MainActivity, id: Int) = rows(ma, ma.findViewById<RecyclerView>(id))
    /**
     * Label text of every checklist row in display order; the assertions expect the order in which
     * items were added.
     */
    private fun labels(ma: MainActivity) = rv(ma, R.id.visitChecklistRecyclerView).map { it.findViewById<TextView>(R.id.itemVisitChecklistLabel).text.toString() }
    /**
     * Checked state of each row in display order, e.g. [true, false] after ticking only the first
     * of two items.
     */
    private fun checks(ma: MainActivity) = rv(ma, R.id.visitChecklistRecyclerView).map { it.findViewById<CheckBox>(R.id.itemVisitChecklistCheckbox).isChecked }
    /**
     * Types into the input field and taps Add; idle() lets the list update or the refusal toast
     * land before the caller asserts.
     */
    private fun add(ma: MainActivity, text: String) {
        ma.findViewById<EditText>(R.id.visitChecklistItemInput).setText(text)
        ma.findViewById<View>(R.id.visitChecklistAddBtn).performClick(); idle()
    }
    /**
     * Clicks a tab-level button by id and idles so any dialog or list change it causes is ready
     * for the next step.
     */
    private fun tap(ma: MainActivity, id: Int) { ma.findViewById<View>(id).performClick(); idle() }

    @Test
    fun checklistItemsChecksPresetsAndSaveAsNote() {
        val ma = start()
        open(ma, "visitChecklistTab")
        // This is the state before any site is chosen, and the last test expects to return to it
        // after picking "No site".
        assertEquals("No site selected", ma.findViewById<TextView>(R.id.visitChecklistCurrentSiteLabel).text.toString())
        assertEquals(View.GONE, ma.findViewById<View>(R.id.visitTaskSection).visibility)
        // An empty item is refused.
        add(ma, "  ")
        // Whitespace-only input is rejected with a toast and adds no row; the later labels check
        // lists just the two real items.
        assertEquals("Enter an item", ShadowToast.getTextOfLatestToast())
        add(ma, "Check power")
        add(ma, "Photos")
        assertEquals(listOf("Check power", "Photos"), labels(ma))
        // A successful add clears the input, ready for the next item.
        assertEquals("", ma.findViewById<EditText>(R.id.visitChecklistItemInput).text.toString())

        // Ticking row 0 marks only that row and shows its "Done at …" line; only the prefix is
        // checked, since the rest is a time.
        rv(ma, R.id.visitChecklistRecyclerView)[0].findViewById<CheckBox>(R.id.itemVisitChecklistCheckbox).performClick(); idle()
        assertEquals(listOf(true, false), checks(ma))
        val doneAt = rv(ma, R.id.visitChecklistRecyclerView)[0].findViewById<TextView>(R.id.itemVisitChecklistDoneAt)
        assertEquals(View.VISIBLE, doneAt.visibility)
        assertTrue(doneAt.text.startsWith("Done at "))
        // Check all and Uncheck all each set every row at once, whatever the individual states
        // were before.
        tap(ma, R.id.visitChecklistCheckAllBtn)
        assertEquals(listOf(true, true), checks(ma))
        tap(ma, R.id.visitChecklistUncheckAllBtn)
        assertEquals(listOf(false, false), checks(ma))

        // Save as a preset, clear, load it back.
        tap(ma, R.id.visitChecklistSavePresetBtn)
        // The preset-name dialog must hold exactly one EditText, otherwise single() throws; the
        // name is echoed back in quotes in the toast.
        edits(dialog()).single().setText("Install")
        positive(dialog())
        assertEquals("Preset \"Install\" saved", ShadowToast.getTextOfLatestToast())
        // Clear all asks for confirmation first; confirming empties the list, so the preset load
        // below has to restore both items.
        tap(ma, R.id.visitChecklistClearAllBtn)
        positive(dialog())
        assertEquals(emptyList<String>(), labels(ma))
        tap(ma, R.id.visitChecklistLoadPresetBtn)
        // Picks the first preset in the list and then confirms a second dialog whose positive
        // button replaces the current items; both labels come back in their saved order.
        item(dialog(), 0)
        positive(dialog()) // Replace
        assertEquals(listOf("Check power", "Photos"), labels(ma))

        // Ticking the second row gives 1 of 2 done; the note body lists every item in order, "[ ]"
        // for open and "[x]" for done, then " — " and text that is not asserted.
        rv(ma, R.id.visitChecklistRecyclerView)[1].findViewById<CheckBox>(R.id.itemVisitChecklistCheckbox).performClick(); idle()
        tap(ma, R.id.visitChecklistSaveAsNoteBtn)
        assertEquals("Saved as note", ShadowToast.getTextOfLatestToast())
        // Exactly one note must carry the "Visit checklist – " title prefix; with no site chosen,
        // nothing more is asserted about the title.
        val note = ma.localNotesRepository.getAllNotes().single { it.title.startsWith("Visit checklist – ") }
        assertTrue(note.body, note.body.startsWith("Checklist (1/2):\n[ ] Check power\n[x] Photos — "))
    }

    @Test
    fun addingToACutOffChecklistOrTaskFileLeavesTheFile() {
        // No activity here: the repositories are built on the application context and read and
        // write its filesDir.
        val ctx = RuntimeEnvironment.getApplication()
        // Interrupted writes left each file cut off.
        val cut = """[{"id":"a1","checked":true},{"id":"b2","ch"""
        // The two site files carry "s1" in their names, matching the site id passed to the site
        // checklist and task repositories below.
        val files = listOf("visit_checklist.json", "site_checklist_s1.json", "visit_tasks_s1.json")
            .map { java.io.File(ctx.filesDir, it).apply { writeText(cut) } }
        VisitChecklistRepository(ctx).addItem("Photos")
        SiteChecklistRepository(ctx).addItem("s1", "Label rack")
        VisitTaskRepository(ctx).add("s1", "Replace switch", "High", "")
        // Every file must still hold the exact truncated text after an add, so a repository that
        // cannot read its file leaves it untouched; the file name is used as the failure message.
        files.forEach { assertEquals(it.name, cut, it.readText()) }
    }

    @Test
    fun sitePickerGivesEachSiteItsChecklistAndTasks() {
        val ma = start()
        // The site is saved before the tab opens so that the picker lists it.
        SavedSitesRepository(ma).add("North depot", 51.5, -0.1)
        open(ma, "visitChecklistTab")
        tap(ma, R.id.visitChecklistSitePickerBtn)
        val sheet = latestDialog()!!
        // Site buttons are found by walking the sheet's view tree; the text only has to start with
        // the site name, since more may follow it.
        val depot = all(sheet.window!!.decorView).filterIsInstance<Button>().single { it.text.startsWith("North depot") }
        depot.performClick(); idle()
        // Choosing a site closes the sheet, names the site, reveals the task section and shows "No
        // tasks" for its empty task list.
        assertFalse(sheet.isShowing)
        assertEquals("Site: North depot", ma.findViewById<TextView>(R.id.visitChecklistCurrentSiteLabel).text.toString())
        assertEquals(View.VISIBLE, ma.findViewById<View>(R.id.visitTaskSection).visibility)
        assertEquals("No tasks", ma.findViewById<TextView>(R.id.visitTaskBadge).text.toString())

        // The site's checklist.
        tap(ma, R.id.visitSiteChecklistAddItemBtn)
        var d = dialog()
        // In the add-item dialog the first EditText is the label and its single CheckBox marks the
        // item required; no category is picked, yet the row shows "Setup".
        edits(d)[0].setText("Label rack")
        all(d.window!!.decorView).filterIsInstance<CheckBox>().single().isChecked = true
        positive(d)
        var site = rv(ma, R.id.visitSiteChecklistRecyclerView).single()
        assertEquals("Label rack", site.findViewById<TextView>(R.id.siteChecklistItemLabel).text.toString())
        assertEquals("Setup", site.findViewById<TextView>(R.id.siteChecklistItemCategory).text.toString())
        assertEquals(View.VISIBLE, site.findViewById<View>(R.id.siteChecklistItemRequired).visibility)
        // Ticking the site item is checked on a freshly read row, not on the view that was
        // clicked.
        site.findViewById<CheckBox>(R.id.siteChecklistItemCheck).performClick(); idle()
        site = rv(ma, R.id.visitSiteChecklistRecyclerView).single()
        assertTrue(site.findViewById<CheckBox>(R.id.siteChecklistItemCheck).isChecked)

        // Tasks with priority and due time; done; delete.
        tap(ma, R.id.visitAddTaskBtn)
        d = dialog()
        edits(d)[0].setText("Replace switch")
        // Spinner index 2 gives priority "High" and the second EditText is the due time; the next
        // task keeps the default and shows "Medium".
        all(d.window!!.decorView).filterIsInstance<Spinner>().single().setSelection(2)
        edits(d)[1].setText("14:30")
        positive(d)
        tap(ma, R.id.visitAddTaskBtn)
        edits(dialog())[0].setText("Patch panel")
        positive(dialog())
        var tasks = rv(ma, R.id.visitTaskRecyclerView)
        assertEquals(listOf("Replace switch", "Patch panel"), tasks.map { it.findViewById<TextView>(R.id.visitTaskItemDesc).text.toString() })
        assertEquals(listOf("High", "Medium"), tasks.map { it.findViewById<TextView>(R.id.visitTaskItemPriority).text.toString() })
        assertEquals("Due: 14:30", tasks[0].findViewById<TextView>(R.id.visitTaskItemDue).text.toString())
        // The badge reads "open / total": 2 tasks give "2 open / 2", and marking the first done
        // turns it into "1 open / 2".
        assertEquals("2 open / 2", ma.findViewById<TextView>(R.id.visitTaskBadge).text.toString())
        tasks[0].findViewById<CheckBox>(R.id.visitTaskItemDone).performClick(); idle()
        assertEquals("1 open / 2", ma.findViewById<TextView>(R.id.visitTaskBadge).text.toString())
        // Deleting row 1 removes "Patch panel"; the done "Replace switch" stays.
        rv(ma, R.id.visitTaskRecyclerView)[1].findViewById<View>(R.id.visitTaskItemDeleteBtn).performClick(); idle()
        tasks = rv(ma, R.id.visitTaskRecyclerView)
        assertEquals(listOf("Replace switch"), tasks.map { it.findViewById<TextView>(R.id.visitTaskItemDesc).text.toString() })

        // Save as note carries the site's sections.
        tap(ma, R.id.visitChecklistSaveAsNoteBtn)
        // With a site chosen, the note title ends with the site name instead of the prefix alone.
        val note = ma.localNotesRepository.getAllNotes().single { it.title == "Visit checklist – North depot" }
        // The body opens with the site line and a blank line, then "Site checklist (done/total)",
        // where each item carries its [category] and "(required)" mark before " — ".
        assertTrue(note.body, note.body.startsWith("Site: North depot\n\nSite checklist (1/1):\n[x] Label rack [Setup] (required) — "))
        // Tasks come last; a done task shows "[x]" with its priority and due time in parentheses,
        // and the deleted task is gone.
        assertTrue(note.body, note.body.endsWith("Tasks:\n[x] Replace switch (High, due 14:30)"))

        // Another site, typed in by name, starts empty; picking "No site" hides the sections.
        tap(ma, R.id.visitChecklistSitePickerBtn)
        // The sheet's manual-entry button opens a dialog with one name field, for a site that is
        // not in the saved list.
        latestDialog()!!.findViewById<View>(R.id.visitSitePickerAddManualBtn).performClick(); idle()
        edits(dialog()).single().setText("Shop 4")
        positive(dialog())
        assertEquals("Site: Shop 4", ma.findViewById<TextView>(R.id.visitChecklistCurrentSiteLabel).text.toString())
        // The new site shows no rows from North depot's checklist, so each site keeps its own
        // list.
        assertEquals(0, rv(ma, R.id.visitSiteChecklistRecyclerView).size)
        tap(ma, R.id.visitChecklistSitePickerBtn)
        // "No site" puts the tab back in its opening state and hides the site checklist section.
        all(latestDialog()!!.window!!.decorView).filterIsInstance<Button>().single { it.text == "No site" }.performClick(); idle()
        assertEquals("No site selected", ma.findViewById<TextView>(R.id.visitChecklistCurrentSiteLabel).text.toString())
        assertEquals(View.GONE, ma.findViewById<View>(R.id.visitSiteChecklistSection).visibility)
    }
}
