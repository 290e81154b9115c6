/*
 * Tests the quick-note sheet at two levels: the pure helpers that build a note, choose its
 * destination and pull an ID out of a reply, and the real dialog driven through Robolectric. The
 * dialog tests build a FragmentActivity, show the sheet with a LocalNotesRepository and
 * NotesPreferences, then idle the main looper before reading fields or clicking. The save mode
 * decides the outcome. Local-only stores the note, calls back once, clears the draft and closes
 * the sheet. Remote-only without a token stores nothing and leaves the sheet open.
 */
package com.fendalin.captureapp.notes

import android.os.Looper
import android.widget.Button
import android.widget.EditText
import androidx.fragment.app.FragmentActivity
import org.robolectric.RuntimeEnvironment
import com.fendalin.captureapp.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class QuickNoteBottomSheetTest {

    @Test
    fun buildNoteAppliesIssueAndTitleRules() {
        // For an issue, a blank title and the category both become Issue. Tags are trimmed, and
        // blank and repeated ones are dropped before issue is appended, so "a, b,,a" yields a, b,
        // issue. The body is trimmed.
        val issue = QuickNoteBottomSheet.buildNote("id1", "  ", " body ", "a, b,,a", true, "now")
        assertEquals("Issue", issue.title)
        assertEquals("Issue", issue.category)
        assertEquals(listOf("a", "b", "issue"), issue.tags)
        assertEquals("body", issue.body)
        // Without the issue flag, an empty title falls back to Quick Note and an empty tag string
        // gives no tags.
        val plain = QuickNoteBottomSheet.buildNote("id2", "", "x", "", false, "now")
        assertEquals("Quick Note", plain.title)
        assertEquals("Quick Note", plain.category)
        assertTrue(plain.tags.isEmpty())
    }

    @Test
    fun quickNoteDestinationFallsBackToGeneralSettings() {
        val p = NotesPreferences(RuntimeEnvironment.getApplication())
        // With no quick-note project set, the general project is used. Its parent task is included
        // only while the general subtask flag is on.
        p.agentComsProjectId = "general"
        p.agentComsParentTaskId = "gtask"
        p.agentComsCreateAsSubtask = false
        assertEquals("general" to null, QuickNoteBottomSheet.quickNoteDestination(p))
        p.agentComsCreateAsSubtask = true
        assertEquals("general" to "gtask", QuickNoteBottomSheet.quickNoteDestination(p))
        // An own quick-note target switches to the quick-note subtask flag (off here).
        p.agentComsQuickNoteProjectId = "qn"
        assertEquals("qn" to null, QuickNoteBottomSheet.quickNoteDestination(p))
        // The ID is read from the ID= marker up to the next space. A reply without the marker
        // gives null.
        assertEquals("42", QuickNoteBottomSheet.extractAgentComsId("Note sent. ID=42 ok"))
        assertNull(QuickNoteBottomSheet.extractAgentComsId("Note sent."))
    }

    @Test
    fun saveStoresLocallyCallsBackAndClearsDraft() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val repo = LocalNotesRepository(activity)
        // Local-only mode keeps the save on the device, and the stored draft is expected to
        // prefill the body field.
        val prefs = NotesPreferences(activity).apply { saveMode = SAVE_MODE_LOCAL_ONLY; quickNoteDraftBody = "draft text" }
        var saved = 0
        // The tab title is passed in and shows up as the prefilled note title.
        QuickNoteBottomSheet.show(activity, repo, { saved++ }, tabTitle = "SSH", notesPreferences = prefs)
        // Idling runs the main-looper work queued by show, so the dialog and its fields are in
        // place before getLatestDialog reads them.
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = ShadowDialog.getLatestDialog()
        val title = dialog.findViewById<EditText>(R.id.quickAddNoteTitle)
        assertEquals("SSH", title.text.toString())
        assertEquals("draft text", dialog.findViewById<EditText>(R.id.quickAddNoteBody).text.toString())

        // The click queues work on the main looper too, so the looper is idled again before the
        // repository and prefs are checked.
        dialog.findViewById<Button>(R.id.quickAddNoteSaveBtn).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        val notes = repo.getAllNotes()
        assertEquals(1, notes.size)
        assertEquals("SSH", notes[0].title)
        assertEquals("draft text", notes[0].body)
        assertEquals(1, saved)
        // A completed save resets the stored draft to the empty string.
        assertEquals("", prefs.quickNoteDraftBody)
        assertTrue(!dialog.isShowing)
    }

    @Test
    fun remoteOnlyWithoutTokenSavesNothingAndKeepsSheet() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val repo = LocalNotesRepository(activity)
        // Remote-only mode with a null token leaves the save no destination to use.
        val prefs = NotesPreferences(activity).apply { saveMode = SAVE_MODE_REMOTE_ONLY; apiToken = null }
        QuickNoteBottomSheet.show(activity, repo, {}, notesPreferences = prefs)
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(R.id.quickAddNoteBody).setText("hello")
        dialog.findViewById<Button>(R.id.quickAddNoteSaveBtn).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(repo.getAllNotes().isEmpty())
        // The refused save shows as the sheet still being open with nothing stored.
        assertTrue(dialog.isShowing)
    }
}
