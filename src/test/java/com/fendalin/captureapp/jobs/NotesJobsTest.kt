/*
 * Drives the Notes tab of MainActivity under Robolectric against a local FttApiStub server, and in
 * two tests also an AgentComsStub or an HTTPS webhook receiver. Before each test the stub is
 * launched and its base URL is written to settings_prefs, so every notes request the app makes
 * lands on it; after each test it is stopped. Taps are made with performClick and then the main
 * looper is idled so posted work runs. Results from background HTTP calls are awaited with
 * waitFor. Server effects are read from the stub's NOTES store through remoteNotes, and screen
 * effects by collecting text from view trees.
 */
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
import com.fendalin.captureapp.notes.LocalNotesRepository
import com.fendalin.captureapp.offline.PendingSyncRepository
import com.fendalin.stubs.fttapi.FttApiStore
import com.fendalin.stubs.fttapi.FttApiStub
import com.fendalin.stubs.agentcoms.AgentComsStub
import android.app.Dialog
import android.content.DialogInterface
import android.widget.Spinner
import androidx.appcompat.app.AlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The Notes tab as a user runs it: opened from the grid, a note typed and saved, the
 * notes API token set and tested against the notes API stand-in (stubs/ftt-api, notes/api.php on
 * the FTT API base the app reads from settings_prefs apk_base_url).
 */
@RunWith(RobolectricTestRunner::class)
class NotesJobsTest {

    /**
     * The offline test reassigns this when it relaunches the server, so stopApi always stops the
     * current instance.
     */
    private lateinit var api: FttApiStub
    /**
     * Looked up on each access, giving the application Robolectric set up for the running test.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun startApi() {
        FileProviderRoots.reset()
        // The admin token given here is the token the tests later type into the token field; the
        // stub refuses any other token with a 401 (see NotesRulesTest).
        api = FttApiStub.launch(adminToken = "notes-secret")
        // commit writes synchronously, so the URL is stored before MainActivity starts and reads
        // it.
        app.getSharedPreferences("settings_prefs", Context.MODE_PRIVATE).edit().putString("apk_base_url", api.baseUrl).commit()
    }

    @After
    fun stopApi() = api.stop()

    /**
     * Runs every task queued on the paused main looper; work that a click posts does not reach the
     * views until this is called.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun layout(ma: MainActivity) = ShellSupport.layout(ma)

    /** The app started and the Notes tab opened by tapping its grid button. */
    private fun openNotes(): MainActivity = ShellSupport.start().also { ShellSupport.tapTab(it, "notesTab") }

    /** Idles the main looper until [done] holds (background HTTP calls post back to it). */
    private fun waitFor(ma: MainActivity, what: String, done: () -> Boolean) {
        // After 15 seconds the assert fails with the given description. Each round sleeps 20 ms so
        // the HTTP thread can progress, then idles so its posted result is delivered.
        val deadline = System.currentTimeMillis() + 15_000
        while (!done()) {
            assertTrue("timed out waiting for $what", System.currentTimeMillis() < deadline)
            Thread.sleep(20)
            idle()
        }
        // Lays the activity out once more after the condition holds, so views changed by the last
        // result are measured before the caller inspects them.
        layout(ma)
    }

    /**
     * Collects text depth-first from every TextView in the subtree. Buttons and EditTexts are
     * TextViews too, so their labels and typed input are included. Any other leaf view, such as an
     * ImageView, adds an empty list.
     */
    private fun texts(v: View): List<String> = when {
        v is TextView -> listOf(v.text.toString())
        v is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * Returns the notes object under the "admin" key of the stub's NOTES store, keyed by note id.
     * If either level is missing it returns an empty object, so length() is 0 before the first
     * save.
     */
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

        // The token is saved before the test click, so the connection test below uses the stored
        // token.
        ma.findViewById<EditText>(R.id.notesApiTokenInput).setText("notes-secret")
        ma.findViewById<Button>(R.id.notesSaveTokenBtn).performClick()
        ma.findViewById<Button>(R.id.notesTestConnectionBtn).performClick()
        // The text starts with OK only after the background call returns. The exact text then also
        // checks that the stub counted this as the first call of the day.
        waitFor(ma, "connection test") { result.text.startsWith("OK") }
        assertEquals("OK — connected=true, calls today=1", result.text.toString())

        // Save mode "Local and remote", then a note with title, body and category.
        ma.findViewById<android.widget.Spinner>(R.id.notesSaveModeSpinner).setSelection(2)
        // Spinner selection callbacks are delivered through the looper, so idling puts the chosen
        // mode in effect before the save click.
        idle()
        ma.findViewById<EditText>(R.id.noteTitleInput).setText("Rack B")
        ma.findViewById<EditText>(R.id.noteContentInput).setText("Patch panel 3 relabelled")
        ma.findViewById<EditText>(R.id.noteCategoryInput).setText("Site")
        ma.findViewById<Button>(R.id.saveNoteBtn).performClick()
        // Waits for both the stub holding exactly one note and the title input being cleared,
        // which happens after the save completes.
        waitFor(ma, "remote save") { remoteNotes().length() == 1 && ma.findViewById<EditText>(R.id.noteTitleInput).text.isEmpty() }

        // The only key is the server's id for the note, so the first key reaches it.
        val stored = remoteNotes().let { it.getJSONObject(it.keys().next()) }
        assertEquals("Rack B", stored.getString("title"))
        assertEquals("Patch panel 3 relabelled", stored.getString("body"))
        // The list's diff is worked out off the main thread, so its rows come a little later.
        val list = ma.findViewById<RecyclerView>(R.id.notesRecyclerView)
        // layout runs on every poll because rows attach to the RecyclerView only during a layout
        // pass.
        waitFor(ma, "the list to show the note") { layout(ma); texts(list).contains("Rack B") }
    }

    /** Token typed and saved, save mode [mode] picked (2 "Local and remote", 1 "Remote only"): what the user does once. */
    private fun useRemote(ma: MainActivity, mode: Int = 2) {
        ma.findViewById<EditText>(R.id.notesApiTokenInput).setText("notes-secret")
        ma.findViewById<Button>(R.id.notesSaveTokenBtn).performClick()
        ma.findViewById<Spinner>(R.id.notesSaveModeSpinner).setSelection(mode)
        // Idles so the spinner's selection callback applies the mode.
        idle()
    }

    /**
     * Leaves the category input untouched and does not idle; callers wait for the save's effects
     * themselves.
     */
    private fun typeAndSave(ma: MainActivity, title: String, body: String) {
        ma.findViewById<EditText>(R.id.noteTitleInput).setText(title)
        ma.findViewById<EditText>(R.id.noteContentInput).setText(body)
        ma.findViewById<Button>(R.id.saveNoteBtn).performClick()
    }

    /**
     * Depth-first search for the first Button whose label equals text exactly. Returns null when
     * nothing matches, which callers turn into a failure with !!.
     */
    private fun buttonIn(v: View, text: String): Button? = when {
        v is Button && v.text.toString() == text -> v
        v is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { buttonIn(v.getChildAt(it), text) }
        else -> null
    }

    /** Long-presses the first note and taps [option] in its actions sheet. */
    private fun menu(ma: MainActivity, list: RecyclerView, option: String) {
        // Lays the activity out first; holder then lays out the list so that row 0 is bound.
        layout(ma)
        // The long press opens the note's action sheet as a dialog, and the option's button is
        // searched for in that dialog's decor view.
        holder(list, 0)!!.itemView.performLongClick()
        idle()
        buttonIn(latestDialog().window!!.decorView, option)!!.performClick()
        idle()
    }

    /**
     * Robolectric remembers the most recently shown dialog. Every sheet and confirmation in these
     * tests is reached this way, so it must be read right after the dialog opens.
     */
    private fun latestDialog(): Dialog = ShadowDialog.getLatestDialog()

    @Test
    fun editSendToAgentComsAsSubtaskAndDeleteEverywhere() {
        // Launched before try, so finally stops it even when an assert fails.
        val agent = AgentComsStub.launch()
        try {
            // addItem returns the new item's id. The task is created under the project so the
            // picker can list it as that project's task.
            val project = agent.addItem("project", "Site survey")
            val task = agent.addItem("task", "Cabling", status = "not_started", parentId = project)
            // The URL, the enabled flag and the ask-destination flag are all set before the app
            // starts, and with them the send action below opens the destination sheet.
            app.getSharedPreferences("notes_prefs", Context.MODE_PRIVATE).edit()
                .putString("agent_coms_url", agent.baseUrl).putBoolean("agent_coms_enabled", true)
                .putBoolean("agent_coms_ask_destination", true).commit()
            val ma = openNotes()
            useRemote(ma)
            typeAndSave(ma, "Rack C", "Fibre tray full")
            waitFor(ma, "remote create") { remoteNotes().length() == 1 && ma.findViewById<EditText>(R.id.noteTitleInput).text.isEmpty() }
            // Kept to check later that the edit updates this same note rather than adding another.
            val remoteId = remoteNotes().keys().next()
            val list = ma.findViewById<RecyclerView>(R.id.notesRecyclerView)

            // Edit: the note's edit action fills the inputs; saving updates the same remote note.
            menu(ma, list, "Edit")
            assertEquals("Rack C", ma.findViewById<EditText>(R.id.noteTitleInput).text.toString())
            // The tab character in the body is checked again in the Agent-Coms description below.
            typeAndSave(ma, "Rack C (east)", "Fibre tray\tfull")
            // Waits for both the server's title and the row's text, because the list updates
            // separately from the remote call.
            waitFor(ma, "remote update") {
                remoteNotes().getJSONObject(remoteId).getString("title") == "Rack C (east)" && texts(holder(list, 0)!!.itemView).contains("Rack C (east)")
            }
            // There is still one remote note, so the edit changed the existing note instead of
            // creating a second one.
            assertEquals(1, remoteNotes().length())

            // Send to Agent-Coms from the note's menu; the destination sheet lists the project and its task.
            menu(ma, list, "Send to Agent-Coms")
            val sheet = latestDialog()
            val status = sheet.findViewById<TextView>(R.id.destPickerStatus)
            // The status reads "1 project(s)" once the sheet has loaded projects from the
            // Agent-Coms stub.
            waitFor(ma, "projects") { status.text.toString() == "1 project(s)" }
            val taskSpinner = sheet.findViewById<Spinner>(R.id.destPickerTaskSpinner)
            // The count is 2 with one task added, so position 1 is taken to be that task; the
            // parent_id assertion below confirms the choice.
            waitFor(ma, "tasks") { taskSpinner.adapter?.count == 2 }
            taskSpinner.setSelection(1)
            sheet.findViewById<Button>(R.id.destPickerConfirmBtn).performClick()
            // Confirming creates an item of type subtask on the Agent-Coms stub.
            waitFor(ma, "subtask") { agent.items().any { it.optString("item_type") == "subtask" } }
            val sub = agent.items().first { it.optString("item_type") == "subtask" }
            assertEquals(task, sub.getString("parent_id"))
            assertEquals("Note: Rack C (east)", sub.getString("title"))
            // The description is also passed as the failure message, so a mismatch shows its
            // actual text.
            assertTrue(sub.getString("description"), sub.getString("description").contains("Fibre tray\tfull"))

            // Delete: confirmed in the dialog, gone from the list and from the server.
            layout(ma)
            menu(ma, list, "Delete")
            (latestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            // The server deletion is awaited first, then the adapter, whose count changes only
            // after its asynchronous diff.
            waitFor(ma, "remote delete") { remoteNotes().length() == 0 }
            waitFor(ma, "the list empties") { list.adapter!!.itemCount == 0 }
        } finally {
            agent.stop()
        }
    }

    @Test
    fun quickNoteSavedWhileServerIsDownIsQueuedThenSynced() {
        val ma = openNotes()
        // The device goes offline: the sync worker waits for the network.
        val cm = shadowOf(app.getSystemService(android.net.ConnectivityManager::class.java))
        val wifi = { state: android.net.NetworkInfo.State -> org.robolectric.shadows.ShadowNetworkInfo.newInstance(
            android.net.NetworkInfo.DetailedState.valueOf(state.name), android.net.ConnectivityManager.TYPE_WIFI, 0, true, state) }
        // Set before the save, so the work enqueued when the note is queued cannot yet meet its
        // network need.
        cm.setActiveNetworkInfo(wifi(android.net.NetworkInfo.State.DISCONNECTED))
        useRemote(ma)
        // The port is kept so the server can be relaunched at the same base URL the app has
        // stored.
        val port = api.listeningPort
        api.stop()
        // Quick-add from the FAB while the notes API is down: saved locally, queued.
        ma.findViewById<View>(R.id.notesQuickAddFab).performClick()
        idle()
        val sheet = latestDialog()
        sheet.findViewById<EditText>(R.id.quickAddNoteTitle).setText("Van stock")
        sheet.findViewById<EditText>(R.id.quickAddNoteBody).setText("2x SFP needed")
        sheet.findViewById<Button>(R.id.quickAddNoteSaveBtn).performClick()
        // A new repository on the same application reads the queue the app wrote.
        val queue = com.fendalin.captureapp.offline.PendingSyncRepository(app)
        waitFor(ma, "queued") { queue.getPendingIds().isNotEmpty() }

        // Back to the tab: the offline section lists it.
        ma.findViewById<Button>(R.id.notesRefreshBtn)?.performClick()
        val status = ma.findViewById<TextView>(R.id.notesOfflineSyncStatusText)
        val syncBtn = ma.findViewById<Button>(R.id.notesOfflineSyncBtn)
        // The offline list refreshes after a sync run; with the server still down the run fails.
        syncBtn.performClick()
        // One note is queued, none are synced and one fails, because the server is still stopped.
        waitFor(ma, "failed sync") { status.text.toString() == "Synced 0. 1 failed." }
        // The offline list shows the queued note by its title.
        assertTrue(texts(ma.findViewById(R.id.notesOfflineSyncRecyclerView)).any { it.contains("Van stock") })

        // Server back on the same address: the sync worker the queueing enqueued runs once the
        // device is online, sends it and empties the queue.
        api = FttApiStub.launch(adminToken = "notes-secret", port = port)
        val work = androidx.work.WorkManager.getInstance(app).getWorkInfosForUniqueWork("notes_sync")
        // Exactly one notes_sync work exists, and it is still ENQUEUED because the device has
        // reported no connection so far.
        assertEquals(androidx.work.WorkInfo.State.ENQUEUED, work.get().single().state)
        // Both the NetworkInfo and the active network's capabilities (INTERNET and VALIDATED) are
        // set to connected, so the worker's network constraint can be met.
        cm.setActiveNetworkInfo(wifi(android.net.NetworkInfo.State.CONNECTED))
        val network = app.getSystemService(android.net.ConnectivityManager::class.java).activeNetwork!!
        cm.setNetworkCapabilities(network, org.robolectric.shadows.ShadowNetworkCapabilities.newInstance().also {
            shadowOf(it).addCapability(android.net.NetworkCapabilities.NET_CAPABILITY_INTERNET)
            shadowOf(it).addCapability(android.net.NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        })
        // Waits on the worker, not the tab: only the enqueued sync run empties the queue here.
        waitFor(ma, "worker sync") { queue.getPendingIds().isEmpty() }
        assertEquals("Van stock", remoteNotes().let { it.getJSONObject(it.keys().next()) }.getString("title"))
        // Nothing left for the tab's own sync.
        syncBtn.performClick()
        idle()
        // With the queue empty, a manual sync reports that there is nothing to send.
        assertEquals("No pending notes.", status.text.toString())
    }

    @Test
    fun remoteOnlyQuickNoteSavedWhileServerIsDownIsKeptAndQueued() {
        val ma = openNotes()
        // Mode 1 saves to the server only, so any local copy found later comes from the failure
        // path.
        useRemote(ma, mode = 1)
        api.stop()
        ma.findViewById<View>(R.id.notesQuickAddFab).performClick()
        idle()
        val sheet = latestDialog()
        sheet.findViewById<EditText>(R.id.quickAddNoteTitle).setText("Van stock")
        sheet.findViewById<EditText>(R.id.quickAddNoteBody).setText("2x SFP needed")
        sheet.findViewById<Button>(R.id.quickAddNoteSaveBtn).performClick()
        // The wait accepts either toast prefix. orEmpty covers the time before any toast has been
        // shown.
        waitFor(ma, "the failed remote save") { ShadowToast.getTextOfLatestToast().orEmpty().let { it.startsWith("Saved locally") || it.startsWith("Remote save failed") } }

        // The note the server did not take is kept on the device and queued for the sync.
        val kept = LocalNotesRepository(app).getAllNotes()
        assertEquals(listOf("Van stock"), kept.map { it.title })
        // The pending ids match the kept notes' ids in order, so the note is queued exactly once.
        assertEquals(kept.map { it.id }, PendingSyncRepository(app).getPendingIds())
    }

    /** Row [i] of the notes list, the list laid out tall enough to hold every row (its card scrolls on a device). */
    private fun holder(list: RecyclerView, i: Int): RecyclerView.ViewHolder? {
        // Both sizes are EXACTLY, 720 by 4000 pixels, so a holder is bound for every row.
        // findViewHolderForAdapterPosition returns null for a row that is not laid out.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        list.layout(list.left, list.top, list.left + 720, list.top + 4000)
        return list.findViewHolderForAdapterPosition(i)
    }

    /**
     * Pops the next activity the app started, so each call sees a newer intent. !! fails the test
     * if nothing was started.
     */
    private fun started(ma: MainActivity): android.content.Intent = shadowOf(ma).nextStartedActivity!!

    @Test
    fun shareQrHttpClientExportAndBulkActions() {
        val ma = openNotes()
        val list = ma.findViewById<RecyclerView>(R.id.notesRecyclerView)
        // The harmless mistake: an empty note is not saved.
        typeAndSave(ma, " ", " ")
        idle()
        assertEquals(0, list.adapter!!.itemCount)
        // The URL inside the body is what the HTTP client option extracts further down.
        typeAndSave(ma, "Switch", "Status page http://10.1.2.3/status here")
        idle()
        typeAndSave(ma, "Second", "Plain text")
        idle()
        layout(ma)
        // Waited for because the list's diff completes off the main thread.
        waitFor(ma, "two notes listed") { list.adapter!!.itemCount == 2 }
        // Row order is not assumed; the row showing Switch is found among the two.
        val first = (0..1).first { texts(holder(list, it)!!.itemView).contains("Switch") }

        // Does what menu does, but for the located row instead of row 0.
        fun menuOf(option: String) {
            holder(list, first)!!.itemView.performLongClick()
            idle()
            buttonIn(latestDialog().window!!.decorView, option)!!.performClick()
            idle()
        }
        menuOf("Share")
        // Share starts a chooser, and its EXTRA_INTENT holds the send intent. Its text is the
        // title as a "# " heading line, then the body, then a trailing newline.
        val share = started(ma).getParcelableExtra<android.content.Intent>(android.content.Intent.EXTRA_INTENT)!!
        assertEquals("# Switch\nStatus page http://10.1.2.3/status here\n", share.getStringExtra(android.content.Intent.EXTRA_TEXT))
        menuOf("Send to QR")
        started(ma).let {
            assertEquals(com.fendalin.captureapp.ui.qrgen.QrGeneratorActivity::class.java.name, it.component!!.className)
            // The QR prefill is the title and body on two lines, with no heading mark and no
            // trailing newline.
            assertEquals("Switch\nStatus page http://10.1.2.3/status here", it.getStringExtra("ftt_qr_prefill_text"))
        }
        // This option's label comes from a string resource, so it is read from the app.
        menuOf(ma.getString(R.string.notes_menu_open_http_client))
        started(ma).let {
            assertEquals(com.fendalin.captureapp.ui.httpclient.HttpClientActivity::class.java.name, it.component!!.className)
            // Only the URL is passed on, taken out of the body text.
            assertEquals("http://10.1.2.3/status", it.getStringExtra("http_client_prefill_url"))
            // The started intent is given to a real HttpClientActivity to check that it shows the
            // URL in its input.
            val client = org.robolectric.Robolectric.buildActivity(com.fendalin.captureapp.ui.httpclient.HttpClientActivity::class.java, it).setup().get()
            assertEquals("http://10.1.2.3/status", client.findViewById<android.widget.EditText>(R.id.http_url_input).text.toString())
        }

        // Bulk mode: select both, export (a file shared through the FileProvider), share, delete.
        ma.findViewById<Button>(R.id.notesBulkModeBtn).performClick()
        idle()
        layout(ma)
        assertEquals("Bulk On", ma.findViewById<Button>(R.id.notesBulkModeBtn).text.toString())
        // In bulk mode a plain tap toggles the row's selection.
        holder(list, 0)!!.itemView.performClick()
        holder(list, 1)!!.itemView.performClick()
        idle()
        assertEquals("2 selected", ma.findViewById<TextView>(R.id.notesBulkCountText).text.toString())
        ma.findViewById<Button>(R.id.notesBulkShareBtn).performClick()
        val bulkShare = started(ma).getParcelableExtra<android.content.Intent>(android.content.Intent.EXTRA_INTENT)!!
        // Bulk share separates notes with a blank line, three dashes and another blank line.
        assertTrue(bulkShare.getStringExtra(android.content.Intent.EXTRA_TEXT)!!.contains("\n\n---\n\n"))
        ma.findViewById<Button>(R.id.notesBulkExportBtn).performClick()
        var exported: android.content.Intent? = null
        // The export finishes in the background; each poll pops the next started activity until
        // one appears.
        waitFor(ma, "export") { exported = shadowOf(ma).nextStartedActivity; exported != null }
        val uri = exported!!.getParcelableExtra<android.content.Intent>(android.content.Intent.EXTRA_INTENT)!!
            .getParcelableExtra<android.net.Uri>(android.content.Intent.EXTRA_STREAM)!!
        // The file is exposed under the app's FileProvider authority, and the content resolver
        // reads it back through that provider.
        assertEquals("com.fendalin.captureapp.fileprovider", uri.authority)
        val text = ma.contentResolver.openInputStream(uri)!!.use { it.readBytes().toString(Charsets.UTF_8) }
        // Each exported note begins with a "--- Note: title ---" header. The whole text is the
        // failure message.
        assertTrue(text, text.contains("--- Note: Switch ---") && text.contains("--- Note: Second ---"))
        // The export left bulk mode; select again, send both to Agent-Coms's project, delete both.
        assertEquals("Bulk Off", ma.findViewById<Button>(R.id.notesBulkModeBtn).text.toString())
        // Bulk mode is switched back on and both rows are selected again before the send.
        ma.findViewById<Button>(R.id.notesBulkModeBtn).performClick()
        idle()
        layout(ma)
        holder(list, 0)!!.itemView.performClick()
        holder(list, 1)!!.itemView.performClick()
        idle()
        val agent = AgentComsStub.launch()
        try {
            val project = agent.addItem("project", "Site survey")
            // With the project id already stored, the test goes from the button straight to the
            // result toast, with no picker step.
            app.getSharedPreferences("notes_prefs", Context.MODE_PRIVATE).edit().putString("agent_coms_url", agent.baseUrl)
                .putString("agent_coms_project_id", project).commit()
            ma.findViewById<Button>(R.id.notesBulkSendAgentComsBtn).performClick()
            waitFor(ma, "bulk send") { org.robolectric.shadows.ShadowToast.getTextOfLatestToast() == "Sent 2, failed 0" }
            // Bulk-sent titles carry the "Quick Note: " prefix, unlike the single send's "Note: ",
            // and both items are children of the project.
            assertEquals(setOf("Quick Note: Switch", "Quick Note: Second"), agent.items().filter { it.optString("parent_id") == project }
                .map { it.getString("title") }.toSet())
        } finally {
            agent.stop()
        }
        // Bulk delete asks for confirmation the same way the single delete does.
        ma.findViewById<Button>(R.id.notesBulkDeleteBtn).performClick()
        idle()
        (latestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        waitFor(ma, "the list empties") { list.adapter!!.itemCount == 0 }
    }

    @Test
    fun noteSavedWebhookReachesTheHttpsReceiver() {
        // The receiver serves HTTPS. Its client SSL context is installed below as the default
        // socket factory, so the app's HttpsURLConnection accepts its certificate.
        val hook = com.fendalin.stubs.webhook.WebhookReceiverStub.launch(app.cacheDir)
        // The default socket factory is process-wide, so the previous one is saved for finally to
        // restore.
        val before = javax.net.ssl.HttpsURLConnection.getDefaultSSLSocketFactory()
        javax.net.ssl.HttpsURLConnection.setDefaultSSLSocketFactory(hook.clientContext().socketFactory)
        try {
            app.getSharedPreferences("settings_prefs", Context.MODE_PRIVATE).edit()
                .putBoolean("app_event_webhook_enabled", true).putString("app_event_webhook_url", hook.url).commit()
            val ma = openNotes()
            typeAndSave(ma, "Door code", "4711")
            // Exactly one event arrives for the one saved note, carrying the event name and the
            // note's title.
            waitFor(ma, "webhook") { hook.received.isNotEmpty() }
            val event = JSONObject(hook.received.single())
            assertEquals("note_saved", event.getString("event"))
            assertEquals("Door code", event.getString("title"))
        } finally {
            javax.net.ssl.HttpsURLConnection.setDefaultSSLSocketFactory(before)
            hook.stop()
        }
    }
}
