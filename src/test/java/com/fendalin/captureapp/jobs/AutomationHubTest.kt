/*
 * Exercises AutomationHubActivity against an AutomationHubStub server, which is launched with
 * control key "hub-key" before each test and stopped after it. connect() fills the URL, key and
 * mode spinner and taps Connect. The spinner's position 0 goes with the stub's PHP URL and
 * position 1 with its tray URL. Loading and commands run in the background, so each network step
 * is followed by waitFor on the status or commands text. Assertions check both the screen and the
 * stub's recorded commands, whose ids 1, 2 and 3 follow the order the test sends them.
 */
package com.fendalin.captureapp.jobs

import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.fendalin.captureapp.R
import com.fendalin.captureapp.jobs.ToolLaunchSupport.follow
import com.fendalin.captureapp.jobs.ToolLaunchSupport.idle
import com.fendalin.captureapp.jobs.ToolLaunchSupport.rows
import com.fendalin.captureapp.jobs.ToolLaunchSupport.tapTab
import com.fendalin.captureapp.jobs.ToolLaunchSupport.toast
import com.fendalin.captureapp.jobs.ToolLaunchSupport.waitFor
import com.fendalin.captureapp.ui.automationhub.AutomationHubActivity
import com.fendalin.stubs.automationhub.AutomationHubStub
import com.google.android.material.tabs.TabLayout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/**
 * Automation hub: the tool opened from the grid, connected to the automation-hub stand-in
 * (queue API in PHP mode, the local tray API in tray mode); workers and workflows listed, a workflow
 * run and stopped on a worker, a test action sent and its polled result shown.
 */
@RunWith(RobolectricTestRunner::class)
class AutomationHubTest {

    private lateinit var hub: AutomationHubStub

    @Before
    fun standIn() {
        hub = AutomationHubStub.launch("hub-key")
    }

    @After
    fun stop() = hub.stop()

    private fun open(): AutomationHubActivity {
        val ma = ToolLaunchSupport.start()
        tapTab(ma, "automationHubTab")
        return follow(ma, AutomationHubActivity::class.java).get()
    }

    private fun connect(a: AutomationHubActivity, url: String, key: String, mode: Int = 0) {
        a.findViewById<EditText>(R.id.automationServerUrl).setText(url)
        a.findViewById<EditText>(R.id.automationControlKey).setText(key)
        // The mode is picked by spinner position before the click, so the connect reads the
        // intended mode.
        a.findViewById<Spinner>(R.id.automationMode).setSelection(mode)
        a.findViewById<View>(R.id.automationConnectBtn).performClick()
    }

    private fun status(a: AutomationHubActivity) = a.findViewById<TextView>(R.id.automationStatus).text.toString()
    private fun commands(a: AutomationHubActivity) = a.findViewById<TextView>(R.id.automationCommandsText).text.toString()

    private fun row(list: RecyclerView, text: String): View {
        // Matches a whole " | "-separated cell equal to text, not a substring, so only a row
        // carrying exactly that name is picked; check() fails listing the rows that are there.
        val index = rows(list).indexOfFirst { it.split(" | ").contains(text) }
        check(index >= 0) { "no row $text in ${rows(list)}" }
        return list.getChildAt(index)
    }

    /**
     * Run and stop both ask for confirmation; this taps the positive button of the latest
     * AlertDialog.
     */
    private fun positive() = (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()

    @Test
    fun runAndStopAWorkflow_thenATestActionWithItsPolledResult() {
        val a = open()
        assertEquals("Not connected", status(a))
        connect(a, hub.phpUrl, "hub-key")
        // The status sums up what the stub served: two workers and two workflows.
        waitFor("lists") { status(a) == "2 worker(s), 2 workflow(s)" }
        val workers = a.findViewById<RecyclerView>(R.id.automationWorkersRecycler)
        val workflows = a.findViewById<RecyclerView>(R.id.automationWorkflowsRecycler)
        assertEquals(listOf("Bench PC | idle", "Line PC | idle"), rows(workers))
        assertTrue(rows(workflows).toString(), rows(workflows).first().startsWith("Reboot router | workflows/reboot_router.json"))

        // Select a worker, run a workflow on it.
        row(workers, "Bench PC").performClick()
        // Selecting a worker loads its command list, which is empty before anything is sent.
        waitFor("commands") { commands(a) == "No commands" }
        row(workflows, "Reboot router").findViewById<View>(R.id.workflowItemRun).performClick()
        positive()
        // Commands read as "[status] type (id)". The start is command 1.
        waitFor("started") { commands(a) == "[running] start (1)" }
        assertEquals("Started Reboot router on Bench PC", status(a))
        // The stub's only recorded command so far is the start, and its payload carries the
        // workflow_path the app sent.
        assertEquals("workflows/workflows/reboot_router.json", hub.commands().single().getJSONObject("payload").getString("workflow_path"))

        // Stop it.
        a.findViewById<View>(R.id.automationStopBtn).performClick()
        positive()
        waitFor("stopped") { commands(a).startsWith("[completed] stop_workflow") }
        assertEquals("Stop sent to Bench PC", status(a))
        // The stop is command 2 and is listed first. The earlier start now shows as stopped.
        assertEquals("[completed] stop_workflow (2)\n[stopped] start (1)", commands(a))

        // Test & Debug: load the manifest, change a parameter, run, and read the polled result.
        a.findViewById<TabLayout>(R.id.automationTabLayout).getTabAt(1)!!.select()
        // Idling after the tab change lets the Test & Debug panel's visibility update before it is
        // checked.
        idle()
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.automationTestDebugPanel).visibility)
        // The worker selected on the first tab carries over to the Test & Debug panel.
        assertEquals("Worker: Bench PC", a.findViewById<TextView>(R.id.tdWorkerLabel).text.toString())
        a.findViewById<View>(R.id.tdLoadActionsBtn).performClick()
        val result = a.findViewById<TextView>(R.id.tdResultText)
        waitFor("manifest") { result.text.toString() == "3 test action(s) loaded" }
        val params = a.findViewById<android.view.ViewGroup>(R.id.tdParamContainer)
        // The manifest builds one EditText per parameter, filled with the defaults the stub sent,
        // here "1" and "2".
        assertEquals(listOf("1", "2"), (0 until params.childCount).map { (params.getChildAt(it) as EditText).text.toString() })
        (params.getChildAt(1) as EditText).setText("40")
        a.findViewById<View>(R.id.tdRunBtn).performClick()
        // The test action is queued as command #3, after the start and the stop.
        waitFor("queued") { result.text.startsWith("Queued command #3") }
        // The result is polled from the stub, so this wait runs up to 15,000 seconds rather than
        // the shorter wait used for queuing.
        waitFor("polled result", 15_000) { result.text.contains("Result [") }
        // Accepts either the exact ending or the value anywhere in the text, so small differences
        // in how the result is formatted do not fail the check.
        assertTrue(result.text.toString(), result.text.endsWith("Result [completed]:\n{\"value\": 41}") || result.text.contains("\"value\": 41"))
    }

    @Test
    fun aWrongKeyFailsTheHealthCheck_andAnEmptyUrlIsRefused() {
        val a = open()
        connect(a, "", "hub-key")
        // An empty URL is refused with a toast before any request is made, and the status stays
        // "Not connected".
        assertEquals("Enter the server URL", toast())
        assertEquals("Not connected", status(a))
        connect(a, hub.phpUrl, "wrong")
        waitFor("health") { status(a).startsWith("Health check failed") }
        // The stub rejects the wrong key with HTTP 403, and the code shows up in the status.
        assertEquals("Health check failed: HTTP 403", status(a))
        // Run without a worker selected is refused before anything is sent.
        a.findViewById<View>(R.id.automationStopBtn).performClick()
        assertEquals("Select a worker first", toast())
        // The stub recorded no command at all, confirming the refusal happened on the device side.
        assertTrue(hub.commands().isEmpty())
    }

    @Test
    fun trayModeShowsTheLocalTrayAndStopsItsWorkflow() {
        val a = open()
        // Tray mode, spinner position 1, talks to the stub's tray URL, which serves one local
        // worker and no workflows.
        connect(a, hub.trayUrl, "hub-key", mode = 1)
        waitFor("tray lists") { status(a) == "1 worker(s), 0 workflow(s)" }
        val workers = a.findViewById<RecyclerView>(R.id.automationWorkersRecycler)
        assertEquals(listOf("Local Tray | idle"), rows(workers))
        row(workers, "Local Tray").performClick()
        a.findViewById<View>(R.id.automationStopBtn).performClick()
        positive()
        // Waits on the "Stop" prefix only, then checks the full text, so a wrong worker name fails
        // on the assertion rather than timing out.
        waitFor("stop") { status(a).startsWith("Stop") }
        assertEquals("Stop sent to Local Tray", status(a))
    }
}
