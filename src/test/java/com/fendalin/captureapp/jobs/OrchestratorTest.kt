/*
 * Runs the orchestrator screens under Robolectric against a local OrchestratorStub, opening them
 * from MainActivity's tab grid through ToolLaunchSupport. Setup uses reflection to reset
 * process-wide state so that each test acts like a fresh install. The AppDatabase singleton is
 * closed and cleared, and WorkManagerImpl's static instances are saved, cleared and replaced by a
 * new one, then restored after the test. The stub's URL and token go into the preferences the app
 * reads, and the active network is given Wi-Fi, internet and validated capabilities. Tests follow
 * started activities, fill in forms and wait for results on screen, in the stub or in the Room
 * database.
 */
package com.fendalin.captureapp.jobs

import android.app.Activity
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import androidx.work.WorkInfo
import androidx.work.Configuration
import androidx.work.WorkManager
import androidx.work.impl.WorkManagerImpl
import com.fendalin.captureapp.R
import com.fendalin.captureapp.data.local.AppDatabase
import com.fendalin.captureapp.jobs.ToolLaunchSupport.follow
import com.fendalin.captureapp.jobs.ToolLaunchSupport.idle
import com.fendalin.captureapp.jobs.ToolLaunchSupport.prefs
import com.fendalin.captureapp.jobs.ToolLaunchSupport.rows
import com.fendalin.captureapp.jobs.ToolLaunchSupport.tapTab
import com.fendalin.captureapp.jobs.ToolLaunchSupport.toast
import com.fendalin.captureapp.jobs.ToolLaunchSupport.waitFor
import com.fendalin.captureapp.notes.NotesPreferences
import com.fendalin.captureapp.ui.orchestrator.CreateProjectActivity
import com.fendalin.captureapp.ui.orchestrator.CreateRequestActivity
import com.fendalin.captureapp.ui.orchestrator.OrchestratorActivity
import com.fendalin.captureapp.ui.orchestrator.RequestDetailActivity
import com.fendalin.stubs.orchestrator.OrchestratorStub
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkCapabilities

/**
 * Orchestrator: the tool opened from the grid against the orchestrator stand-in (the app's
 * orchestrator_api_base setting and notes API token point at it): create a project and a request, sync,
 * filter requests by project, open a request and approve or reject it; the 15-minute sync worker.
 */
@RunWith(RobolectricTestRunner::class)
class OrchestratorTest {

    private lateinit var api: OrchestratorStub

    @Before
    fun pointTheAppAtTheStandIn() {
        // Each test is a new install: the process-wide database handle of an earlier test is dropped.
        AppDatabase::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }.let { f ->
            (f.get(null) as AppDatabase?)?.close()
            f.set(null, null)
        }
        api = OrchestratorStub.launch("orch-token")
        prefs("settings_prefs").edit().putString("orchestrator_api_base", api.baseUrl).commit()
        // The stub is launched with this same token, so the app's orchestrator calls are accepted.
        NotesPreferences(RuntimeEnvironment.getApplication()).apiToken = "orch-token"
        // The device is on a validated Wi-Fi network (what the sync worker's CONNECTED constraint asks for).
        val cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
        val caps = ShadowNetworkCapabilities.newInstance()
        shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        // Applied to whichever network is currently active.
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
        // WorkManager as a new process starts it (its instance outlives the previous test's app here).
        savedWorkManager = workManagerFields.map { it.get(null) }
        workManagerFields.forEach { it.set(null, null) }
        WorkManager.initialize(RuntimeEnvironment.getApplication(), Configuration.Builder().build())
    }

    /**
     * The static fields in which WorkManagerImpl keeps its instances, made accessible for reading
     * and writing.
     */
    private val workManagerFields = listOf("sDefaultInstance", "sDelegatedInstance")
        .map { WorkManagerImpl::class.java.getDeclaredField(it).apply { isAccessible = true } }
    /**
     * Filled in setup in the same order as workManagerFields, so zip pairs each field with its
     * earlier value.
     */
    private var savedWorkManager: List<Any?> = emptyList()

    @After
    fun stop() {
        api.stop()
        // This test's WorkManager stops its work and gives way to the one the other tests had.
        WorkManager.getInstance(RuntimeEnvironment.getApplication()).cancelAllWork().result.get()
        workManagerFields.zip(savedWorkManager).forEach { (f, v) -> f.set(null, v) }
    }

    private fun open(): OrchestratorActivity {
        val ma = ToolLaunchSupport.start()
        tapTab(ma, "orchestratorTab")
        // follow gives the controller of the activity MainActivity started. The latest toast is
        // the failure message, so the reason shows if the screen closed at once.
        return follow(ma, OrchestratorActivity::class.java).get().also { assertFalse(toast(), it.isFinishing) }
    }

    private fun <T : Activity> submitted(a: T): T {
        // A form signals success by finishing; the activity is returned for further checks.
        waitFor("${a.javaClass.simpleName} to finish") { a.isFinishing }
        return a
    }

    @Test
    fun createSyncFilterAndDecideRequests() {
        val orch = open()
        assertEquals(View.VISIBLE, orch.findViewById<View>(R.id.orchestrator_empty_hint).visibility)

        // Create a project: the form returns OK and the list syncs.
        orch.findViewById<Button>(R.id.create_project_button).performClick()
        // The intent is peeked, not popped, so follow can still take it and the test can hand a
        // result back for this same request.
        val projectIntent = shadowOf(orch).peekNextStartedActivityForResult().intent
        val create = follow(orch, CreateProjectActivity::class.java).get()
        create.findViewById<EditText>(R.id.create_project_id).setText("site_01")
        create.findViewById<EditText>(R.id.create_project_display_name).setText("Site One")
        create.findViewById<Button>(R.id.create_project_submit).performClick()
        submitted(create)
        assertEquals(Activity.RESULT_OK, shadowOf(create).resultCode)
        // The result is delivered to the list screen by hand; the sync that follows is what the
        // status text shows.
        shadowOf(orch).receiveResult(projectIntent, Activity.RESULT_OK, null)
        val status = orch.findViewById<TextView>(R.id.sync_status_text)
        waitFor("sync") { status.text.startsWith("Done") }
        assertEquals("Done: 1 projects, 0 requests", status.text.toString())
        // Each project row reads "display name | id".
        waitFor("project listed") { rows(orch.findViewById(R.id.projects_list)) == listOf("Site One | site_01") }

        // Create a request on it.
        orch.findViewById<Button>(R.id.create_request_button).performClick()
        val form = follow(orch, CreateRequestActivity::class.java).get()
        // The project spinner is filled in asynchronously, so its count is waited on.
        waitFor("projects in the form") { form.findViewById<Spinner>(R.id.create_request_project).adapter?.count == 1 }
        form.findViewById<EditText>(R.id.create_request_title).setText("Replace the switch")
        form.findViewById<EditText>(R.id.create_request_description).setText("Port 4 is dead")
        // Type index 1 appears later as bugfix in this request's detail.
        form.findViewById<Spinner>(R.id.create_request_type).setSelection(1)
        form.findViewById<Button>(R.id.create_request_submit).performClick()
        submitted(form)
        assertEquals("Request created", toast())

        // Another client adds a project with its own request; sync now brings both.
        api.addProject("hq", "Head office")
        api.addRequest("hq", "New printer", "Second floor")
        orch.findViewById<Button>(R.id.sync_button).performClick()
        // Two of each: the project and request made in the forms, plus those added directly to the
        // stub.
        waitFor("second sync") { status.text.toString() == "Done: 2 projects, 2 requests" }
        val requests = orch.findViewById<RecyclerView>(R.id.requests_list)
        waitFor("both requests listed") { rows(requests).size == 2 }

        // Filter by project: entry 0 is "All projects", then the projects in list order.
        val filter = orch.findViewById<Spinner>(R.id.requests_filter_project)
        // Three entries: "All projects" plus the two projects.
        assertEquals(3, filter.adapter.count)
        // Found by label rather than by a fixed position.
        val hq = (0 until filter.adapter.count).first { filter.adapter.getItem(it) == "Head office" }
        filter.setSelection(hq)
        waitFor("filtered list") { rows(requests).size == 1 }
        // A request row reads "title | status • project id".
        assertEquals("New printer | pending • hq", rows(requests).single())

        // Open it and reject with feedback.
        requests.getChildAt(0).performClick()
        val detail = follow(orch, RequestDetailActivity::class.java).get()
        val meta = detail.findViewById<TextView>(R.id.request_detail_meta)
        waitFor("detail") { meta.text.isNotEmpty() }
        assertEquals("New printer", detail.findViewById<TextView>(R.id.request_detail_title).text.toString())
        assertEquals("Second floor", detail.findViewById<TextView>(R.id.request_detail_description).text.toString())
        assertTrue(meta.text.startsWith("status: pending · type: note · priority: normal · project: hq"))
        detail.findViewById<Button>(R.id.request_detail_reject).performClick()
        // The reject dialog holds an input for feedback, which findEdit locates.
        val reject = ShadowDialog.getLatestDialog() as AlertDialog
        findEdit(reject.window!!.decorView).setText("Use the old one")
        reject.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitFor("rejected") { meta.text.startsWith("status: rejected") }
        // The hq request was the second one created, and the stub stores the typed feedback on
        // req-2.
        assertEquals("Use the old one", api.request("req-2")!!.getString("feedback"))

        // The other request: all projects again, approve it.
        filter.setSelection(0)
        waitFor("all requests") { rows(requests).size == 2 }
        // Located by title in the unfiltered list, because row order is not assumed.
        val index = rows(requests).indexOfFirst { it.startsWith("Replace the switch") }
        requests.getChildAt(index).performClick()
        val first = follow(orch, RequestDetailActivity::class.java).get()
        val firstMeta = first.findViewById<TextView>(R.id.request_detail_meta)
        waitFor("detail") { firstMeta.text.isNotEmpty() }
        assertTrue(firstMeta.text.startsWith("status: pending · type: bugfix"))
        first.findViewById<Button>(R.id.request_detail_approve).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitFor("approved") { firstMeta.text.startsWith("status: approved") }
        // The detail screen sets RESULT_OK after a decision.
        assertEquals(Activity.RESULT_OK, shadowOf(first).resultCode)

        // Deciding again is refused by the server: its message is shown.
        first.findViewById<Button>(R.id.request_detail_reject).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        val error = first.findViewById<TextView>(R.id.request_detail_error)
        waitFor("refusal") { error.visibility == View.VISIBLE }
        // The server's refusal message is shown after an "Error: " prefix.
        assertEquals("Error: Request already approved", error.text.toString())
    }

    /**
     * Depth-first; returns the first EditText. A subtree without one throws, runCatching turns
     * that into null and the search moves on; if no child yields one, firstNotNullOf throws.
     */
    private fun findEdit(v: View): EditText = when (v) {
        is EditText -> v
        is android.view.ViewGroup -> (0 until v.childCount).firstNotNullOf { runCatching { findEdit(v.getChildAt(it)) }.getOrNull() }
        else -> error("no EditText")
    }

    @Test
    fun theScheduledSyncFillsTheLocalStore_andAWrongTokenShowsTheServersRefusal() {
        // Both exist on the stub before the screen opens, so only a sync can bring them into the
        // database.
        api.addProject("p1", "Depot")
        api.addRequest("p1", "Count the cables", "All of them")
        val orch = open()
        // Opening the screen schedules the 15-minute unique work; WorkManager runs its first period.
        val wm = WorkManager.getInstance(orch)
        val db = AppDatabase.getInstance(orch)
        // Each poll reads the Room flow's first value in runBlocking. The 20-second limit allows
        // for the periodic work to run through WorkManager.
        waitFor("the scheduled sync", 20_000) { runBlocking { db.orchestratorDao().observeRequests(null).first() }.size == 1 }
        val info = wm.getWorkInfosForUniqueWork("orchestrator_sync").get().single()
        // Periodic unique work returns to ENQUEUED after each run, so this state follows the
        // finished first period.
        assertEquals(WorkInfo.State.ENQUEUED, info.state)
        assertEquals("Depot", runBlocking { db.orchestratorDao().observeProjects().first() }.single().displayName)

        // A wrong token: the sync shows the server's refusal and keeps what was stored.
        NotesPreferences(orch).apiToken = "stale"
        orch.finish()
        // The screen is closed and opened again before syncing with the changed token.
        val again = open()
        again.findViewById<Button>(R.id.sync_button).performClick()
        val status = again.findViewById<TextView>(R.id.sync_status_text)
        waitFor("refusal") { status.text.startsWith("Error") }
        // The HTTP status follows the server's message in parentheses.
        assertEquals("Error: Invalid token (401)", status.text.toString())
        // Still one project: a refused sync leaves the stored data as it was.
        assertEquals(1, runBlocking { db.orchestratorDao().observeProjects().first() }.size)
    }

    @Test
    fun createProjectChecksTheIdBeforeSending() {
        val orch = open()
        orch.findViewById<Button>(R.id.create_project_button).performClick()
        val create = follow(orch, CreateProjectActivity::class.java).get()
        val submit = create.findViewById<Button>(R.id.create_project_submit)
        submit.performClick()
        // An empty id is refused before anything is sent.
        assertEquals("Project ID is required", toast())
        create.findViewById<EditText>(R.id.create_project_id).setText("site 01")
        create.findViewById<EditText>(R.id.create_project_display_name).setText("Site")
        submit.performClick()
        // A space makes the id invalid.
        assertEquals("Project ID must be alphanumeric with underscores or hyphens only", toast())
        idle()
        // Idled first, so a finish posted by the failed submit would show here.
        assertTrue(!create.isFinishing)
        // Nothing reached the server.
        api.addProject("site-01", "Other")
        create.findViewById<EditText>(R.id.create_project_id).setText("site-01")
        submit.performClick()
        // Polls until the server's error is the latest toast.
        waitFor("server answer") { toast()!!.startsWith("Error") }
        assertEquals("Error: Project exists", toast())
    }
}
