package com.fendalin.captureapp.jobs

import android.content.Context
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.fendalin.captureapp.MainActivity
import com.fendalin.captureapp.R
import com.fendalin.captureapp.config.TabConfigAdapter
import com.fendalin.stubs.fttapi.FttApiStore
import com.fendalin.stubs.fttapi.FttApiStub
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Issue 7, the Notes tab as a user runs it: opened from the grid, a note typed and saved, the
 * notes API token set and tested against the notes API stand-in (stubs/ftt-api, notes/api.php on
 * the FTT API base the app reads from settings_prefs apk_base_url).
 */
@RunWith(RobolectricTestRunner::class)
class Issue7NotesTest {

    private lateinit var api: FttApiStub
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun startApi() {
        api = FttApiStub.launch(adminToken = "notes-secret")
        app.getSharedPreferences("settings_prefs", Context.MODE_PRIVATE).edit().putString("apk_base_url", api.baseUrl).commit()
    }

    @After
    fun stopApi() = api.stop()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun layout(ma: MainActivity) {
        val root = ma.window.decorView
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1440, View.MeasureSpec.EXACTLY))
        root.layout(0, 0, 720, 1440)
    }

    /** The app started and the Notes tab opened by tapping its grid button. */
    private fun openNotes(): MainActivity {
        val ma = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
        layout(ma)
        if (ma.tabManager.isAnyTabVisible()) ma.findViewById<View>(R.id.headerNavButton).performClick()
        idle()
        layout(ma)
        val grid = ma.findViewById<RecyclerView>(R.id.tabGridRecyclerView)
        val index = ma.displayTabList.indexOfFirst { it.id == "notesTab" }
        assertTrue("notesTab in the grid", index >= 0)
        grid.scrollToPosition(index)
        layout(ma)
        (grid.findViewHolderForAdapterPosition(index) as TabConfigAdapter.ViewHolder).button.performClick()
        idle()
        layout(ma)
        return ma
    }

    /** Idles the main looper until [done] holds (background HTTP calls post back to it). */
    private fun waitFor(ma: MainActivity, what: String, done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 15_000
        while (!done()) {
            assertTrue("timed out waiting for $what", System.currentTimeMillis() < deadline)
            Thread.sleep(20)
            idle()
        }
        layout(ma)
    }

    private fun texts(v: View): List<String> = when {
        v is TextView -> listOf(v.text.toString())
        v is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    private fun remoteNotes(): JSONObject =
        (api.store.read(FttApiStore.NOTES) as JSONObject).optJSONObject("admin")?.optJSONObject("notes") ?: JSONObject()

    @Test
    fun tokenTestAndNoteSavedLocallyAndRemotely() {
        val ma = openNotes()
        val result = ma.findViewById<TextView>(R.id.notesTestResultText)
        // A test without a token says so, no request made.
        ma.findViewById<Button>(R.id.notesTestConnectionBtn).performClick()
        idle()
        assertEquals("Enter or save an API token first.", result.text.toString())

        ma.findViewById<EditText>(R.id.notesApiTokenInput).setText("notes-secret")
        ma.findViewById<Button>(R.id.notesSaveTokenBtn).performClick()
        ma.findViewById<Button>(R.id.notesTestConnectionBtn).performClick()
        waitFor(ma, "connection test") { result.text.startsWith("OK") }
        assertEquals("OK — connected=true, calls today=1", result.text.toString())

        // Save mode "Local and remote", then a note with title, body and category.
        ma.findViewById<android.widget.Spinner>(R.id.notesSaveModeSpinner).setSelection(2)
        idle()
        ma.findViewById<EditText>(R.id.noteTitleInput).setText("Rack B")
        ma.findViewById<EditText>(R.id.noteContentInput).setText("Patch panel 3 relabelled")
        ma.findViewById<EditText>(R.id.noteCategoryInput).setText("Site")
        ma.findViewById<Button>(R.id.saveNoteBtn).performClick()
        waitFor(ma, "remote save") { remoteNotes().length() == 1 && ma.findViewById<EditText>(R.id.noteTitleInput).text.isEmpty() }

        val stored = remoteNotes().let { it.getJSONObject(it.keys().next()) }
        assertEquals("Rack B", stored.getString("title"))
        assertEquals("Patch panel 3 relabelled", stored.getString("body"))
        val list = ma.findViewById<RecyclerView>(R.id.notesRecyclerView)
        val shown = texts(list)
        assertTrue("list shows the note: $shown", shown.contains("Rack B"))
    }
}
