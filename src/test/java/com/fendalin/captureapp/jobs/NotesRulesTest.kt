/*
 * Checks rules beneath the Notes screen: the results NotesApiClient returns from a local
 * FttApiStub, the save and speech input of QuickNoteOverlayActivity, and the refusal of
 * LocalNotesRepository to write over a damaged notes file. The API test runs the client's suspend
 * calls in runBlocking and stops the stub in finally. The overlay test registers a recognition
 * service with the shadow package manager so that the speech button starts a recognizer request.
 * The file test writes a truncated JSON array and checks that the file is left as it was.
 */
package com.fendalin.captureapp.jobs

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ServiceInfo
import android.os.Looper
import android.speech.RecognitionService
import android.speech.RecognizerIntent
import android.widget.Button
import android.widget.EditText
import com.fendalin.captureapp.R
import com.fendalin.captureapp.notes.ApiResult
import com.fendalin.captureapp.notes.LocalNotesRepository
import com.fendalin.captureapp.notes.Note
import com.fendalin.captureapp.notes.NotesApiClient
import com.fendalin.captureapp.widget.QuickNoteOverlayActivity
import com.fendalin.stubs.fttapi.FttApiStub
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File

/**
 * The rules the notes jobs rest on: the notes API client's auth and input checks against
 * the notes API stand-in, and the quick-note overlay (typed and dictated note, saved locally).
 */
@RunWith(RobolectricTestRunner::class)
class NotesRulesTest {

    private val app get() = RuntimeEnvironment.getApplication()

    @Test
    fun notesApiRefusesBadTokensAndMissingNotesAndKeepsEdits() = runBlocking {
        val api = FttApiStub.launch(adminToken = "notes-secret")
        try {
            // The client is given the full endpoint path, not the base URL.
            val url = api.baseUrl + "/notes/api.php"
            // No token: no request, reported as an auth failure; an unknown token is a 401 from the server.
            assertTrue((NotesApiClient(url, null).getStatus() as ApiResult.Error).isAuthError)
            val wrong = NotesApiClient(url, "nope").getNotesList() as ApiResult.Error
            assertEquals(401, wrong.code)
            assertTrue(wrong.isAuthError)

            val client = NotesApiClient(url, "notes-secret")
            // The client's own check: a note needs a title or a body.
            assertEquals(400, (client.createNote(" ", " ") as ApiResult.Error).code)
            // A blank title with a body is accepted, and the stored title becomes "Untitled".
            val id = (client.createNote("  ", "body only") as ApiResult.Success).data.id
            assertEquals("Untitled", (client.getNote(id) as ApiResult.Success).data!!.title)
            // Only the title is changed; the list then holds just the renamed note.
            assertTrue(client.updateNote(id, title = "Renamed") is ApiResult.Success)
            assertEquals(listOf("Renamed"), (client.getNotesList() as ApiResult.Success).data.map { it.title })
            assertTrue(client.deleteNote(id) is ApiResult.Success)
            // After the delete, the server's not-found answer reaches the caller as an Error with
            // code 404 and the server's message.
            val gone = client.getNote(id) as ApiResult.Error
            assertEquals(404, gone.code)
            assertEquals("Note not found", gone.message)
        } finally {
            api.stop()
        }
    }

    @Test
    fun overlayKeepsEmptyNotesOpenAndSavesDictatedNoteLocally() {
        // The device has a speech recognition service, as a phone with a voice app does.
        val pm = shadowOf(app.packageManager)
        // An exported service whose intent filter answers RecognitionService.SERVICE_INTERFACE
        // makes speech recognition available on the shadow device.
        val component = ComponentName("com.example.speech", "com.example.speech.Recognizer")
        pm.addOrUpdateService(ServiceInfo().apply { packageName = component.packageName; name = component.className; exported = true })
        pm.addIntentFilterForService(component, IntentFilter(RecognitionService.SERVICE_INTERFACE))

        // setup takes the overlay through create, start and resume.
        val overlay = Robolectric.buildActivity(QuickNoteOverlayActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        // Saving with nothing typed shows a toast and keeps the overlay open.
        overlay.findViewById<Button>(R.id.overlayNoteSaveBtn).performClick()
        assertEquals("Enter a note", ShadowToast.getTextOfLatestToast())
        assertFalse(overlay.isFinishing)

        overlay.findViewById<EditText>(R.id.overlayNoteTitle).setText("UPS")
        overlay.findViewById<EditText>(R.id.overlayNoteBody).setText("Check")
        overlay.findViewById<Button>(R.id.overlayNoteSpeechBtn).performClick()
        // The shadow records the recognizer request that the speech button started for a result.
        val asked = shadowOf(overlay).nextStartedActivityForResult
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, asked.intent.action)
        // The recognised phrase is appended to the body after a space: "Check" plus "battery in
        // rack two" gives the body asserted below.
        shadowOf(overlay).receiveResult(asked.intent, Activity.RESULT_OK,
            Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, arrayListOf("battery in rack two")))
        overlay.findViewById<Button>(R.id.overlayNoteSaveBtn).performClick()

        // A successful save finishes the overlay.
        assertTrue(overlay.isFinishing)
        // single() also checks that exactly one note was written.
        val saved = LocalNotesRepository(app).getAllNotesSorted().single()
        assertEquals("UPS", saved.title)
        assertEquals("Check battery in rack two", saved.body)
    }

    @Test
    fun noteAddedToACutOffNotesFileIsRefusedAndTheFileKept() {
        // A write interrupted mid-way left the notes file cut off inside its one note.
        val file = File(app.filesDir, "notes.json")
        // The file ends in the middle of a key, so it is not valid JSON.
        val cutOff = """[{"id":"n1","title":"Rack A","body":"Spare PSU on shelf 2","category":"Site","crea"""
        file.writeText(cutOff)
        // The same timestamp fills both time fields of the Note.
        val now = "2024-05-01T10:00:00"
        // addNote returns false instead of writing a new list over the unreadable file.
        assertFalse("the note is refused", LocalNotesRepository(app).addNote(Note(LocalNotesRepository.generateId(), "UPS", "Check", "", now, now)))
        // The file is left byte for byte as it was.
        assertEquals(cutOff, file.readText())
    }
}
