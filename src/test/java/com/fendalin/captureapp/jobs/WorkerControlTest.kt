/*
 * Runs the worker-control screen against WorkerControlStub, a server started for each test with
 * one accepted token and two workers, press-1 and press-2. open() enables the tab through the
 * admin config, taps it and follows into WorkerControlActivity. The tests then find worker cards
 * in its RecyclerView and press their buttons. command() waits for the toast with the server's
 * answer and then for the list reload, so later card reads see the new state. api.worker reads the
 * server's own record, which confirms that refused or cancelled commands changed nothing.
 */
package com.fendalin.captureapp.jobs

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.fendalin.captureapp.MainActivity
import com.fendalin.captureapp.R
import com.fendalin.captureapp.jobs.ToolLaunchSupport.follow
import com.fendalin.captureapp.jobs.ToolLaunchSupport.idle
import com.fendalin.captureapp.jobs.ToolLaunchSupport.tapTab
import com.fendalin.captureapp.jobs.ToolLaunchSupport.toast
import com.fendalin.captureapp.jobs.ToolLaunchSupport.waitFor
import com.fendalin.captureapp.notes.NotesPreferences
import com.fendalin.captureapp.ui.workercontrol.WorkerControlActivity
import com.fendalin.stubs.workercontrol.WorkerControlStub
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/**
 * Worker control: the admin config turns the tab on with the API URL of the worker-control
 * stand-in; the user lists the workers and drives one through every command, reading its card.
 */
@RunWith(RobolectricTestRunner::class)
class WorkerControlTest {

    private lateinit var api: WorkerControlStub

    @Before
    fun standIn() {
        // The first argument is the token the server accepts; the rest are worker ids.
        api = WorkerControlStub.launch("wc-token", "press-1", "press-2")
        // The app sends this stored token, so it must match the server's. A test that stores
        // another token before open() gets the server's error instead.
        NotesPreferences(RuntimeEnvironment.getApplication()).apiToken = "wc-token"
    }

    @After
    fun stop() = api.stop()

    private fun open(apiUrl: String = api.baseUrl): WorkerControlActivity {
        val ma: MainActivity = ToolLaunchSupport.start()
        // Enabling the tab and setting its API URL go through the admin-config JSON path. idle()
        // lets the change reach the grid before the tab is tapped.
        ma.configManager.applyAdminConfigFromJson(JSONObject().put("worker_control_enabled", true).put("worker_control_api_url", apiUrl))
        idle()
        tapTab(ma, "workerControlTab")
        return follow(ma, WorkerControlActivity::class.java).get()
    }

    private fun card(a: WorkerControlActivity, id: String): View {
        val list = a.findViewById<RecyclerView>(R.id.worker_control_list)
        ToolLaunchSupport.rows(list)
        // single() fails unless exactly one visible card shows the id.
        return (0 until list.childCount).map { list.getChildAt(it) }
            .single { it.findViewById<TextView>(R.id.worker_id_text).text.toString() == id }
    }

    private fun status(a: WorkerControlActivity, id: String) = card(a, id).findViewById<TextView>(R.id.worker_status_text).text.toString()
    /**
     * The extra text is parsed as a JSON object, so a card whose extra is not valid JSON throws
     * here.
     */
    private fun extra(a: WorkerControlActivity, id: String) = JSONObject(card(a, id).findViewById<TextView>(R.id.worker_extra_text).text.toString())

    /** Taps a card's button (and OK on its dialog), then waits for the command's answer and the reload. */
    private fun command(a: WorkerControlActivity, id: String, button: Int, dialogInput: String? = null, confirm: Boolean = false): String {
        // Resetting toasts first means the wait below can only end on this command's answer.
        ShadowToast.reset()
        card(a, id).findViewById<View>(button).performClick()
        idle()
        // Dialogs are handled only when asked for; a command with neither argument is sent
        // straight from the tap.
        if (confirm || dialogInput != null) {
            val dialog = ShadowDialog.getLatestDialog() as AlertDialog
            if (dialogInput != null) findEdit(dialog.window!!.decorView).setText(dialogInput)
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        }
        // After the answer's toast, waiting until the status no longer reads Loading... lets the
        // reload finish before cards are read again.
        waitFor("answer to the command") { toast() != null }
        val statusText = a.findViewById<TextView>(R.id.worker_control_status_text)
        waitFor("reload") { statusText.text.toString() != "Loading..." }
        return toast()!!
    }

    private fun findEdit(v: View): EditText = when (v) {
        is EditText -> v
        is android.view.ViewGroup -> (0 until v.childCount).firstNotNullOf { runCatching { findEdit(v.getChildAt(it)) }.getOrNull() }
        else -> error("no EditText")
    }

    @Test
    fun listsWorkersAndDrivesOneThroughEveryCommand() {
        val a = open()
        val statusText = a.findViewById<TextView>(R.id.worker_control_status_text)
        waitFor("workers") { statusText.text.toString() == "2 worker(s)" }
        assertEquals("stopped", status(a, "press-1"))

        assertEquals("Done: start", command(a, "press-1", R.id.worker_btn_start))
        assertEquals("running", status(a, "press-1"))
        command(a, "press-1", R.id.worker_btn_pause)
        assertEquals("paused", status(a, "press-1"))
        // Go to step sends the id typed in its dialog, and the server keeps it under extra.step.
        command(a, "press-1", R.id.worker_btn_go_step, dialogInput = "7")
        assertEquals("7", extra(a, "press-1").getString("step"))
        command(a, "press-1", R.id.worker_btn_resume)
        assertEquals("running", status(a, "press-1"))
        command(a, "press-1", R.id.worker_btn_start_mouse)
        assertTrue(extra(a, "press-1").getBoolean("mouse"))
        command(a, "press-1", R.id.worker_btn_stop_mouse)
        assertEquals(false, extra(a, "press-1").getBoolean("mouse"))
        command(a, "press-1", R.id.worker_btn_rotate, confirm = true)
        // One rotation takes token_version to 2.
        assertEquals(2, extra(a, "press-1").getInt("token_version"))
        command(a, "press-1", R.id.worker_btn_restart)
        assertEquals(1, extra(a, "press-1").getInt("restarts"))
        command(a, "press-1", R.id.worker_btn_stop)
        assertEquals("stopped", status(a, "press-1"))
        // Kill is confirmed in a dialog before it is sent; the toast names the command as kill.
        assertEquals("Done: kill", command(a, "press-1", R.id.worker_btn_kill, confirm = true))
        assertEquals("killed", status(a, "press-1"))
        // press-2 is unaffected by the commands sent to press-1.
        assertEquals("stopped", status(a, "press-2"))
    }

    @Test
    fun refusedCommandsAndAnEmptyStepIdChangeNothing() {
        val a = open()
        val statusText = a.findViewById<TextView>(R.id.worker_control_status_text)
        waitFor("workers") { statusText.text.toString() == "2 worker(s)" }
        // The server refuses to pause a stopped worker: its reason is shown.
        assertEquals("Worker is stopped", command(a, "press-2", R.id.worker_btn_pause))
        // Read from the server, not the card, to show that the refused command left the worker's
        // state unchanged.
        assertEquals("stopped", api.worker("press-2")!!.getString("status"))
        // Go to step with no id: the app asks for one and sends nothing.
        command(a, "press-2", R.id.worker_btn_start)
        ShadowToast.reset()
        card(a, "press-2").findViewById<View>(R.id.worker_btn_go_step).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // There is no waitFor here because an empty id sends nothing, so no server answer will
        // come.
        idle()
        assertEquals("Enter step ID", toast())
        assertEquals("", api.worker("press-2")!!.getJSONObject("extra").getString("step"))
        // Kill asks first; Cancel sends nothing.
        card(a, "press-2").findViewById<View>(R.id.worker_btn_kill).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        idle()
        // The worker is still running on the server after Cancel.
        assertEquals("running", api.worker("press-2")!!.getString("status"))
    }

    @Test
    fun aWrongTokenEmptiesTheListWithTheServersError() {
        // Replaces the token stored in standIn(), so every request carries a token the server does
        // not accept.
        NotesPreferences(RuntimeEnvironment.getApplication()).apiToken = "old-token"
        val a = open()
        val statusText = a.findViewById<TextView>(R.id.worker_control_status_text)
        waitFor("error") { statusText.text.startsWith("Error") }
        assertEquals("Error: Invalid token", statusText.text.toString())
        // With no workers loaded, the empty hint is shown.
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.worker_control_empty_hint).visibility)
    }
}
