package com.fendalin.captureapp.control

import android.app.Activity
import org.robolectric.RuntimeEnvironment
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppControlHandlerTest {

    private val handler = AppControlHandler(RuntimeEnvironment.getApplication())
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val navigated = mutableListOf<String>()

    private fun run(action: String, params: JSONObject = JSONObject(), state: (() -> JSONObject)? = null) =
        handler.execute(activity, action, params, { navigated += it }, state)

    @Test
    fun pollReplyKeepsOnlyCommandsWithAnAction() {
        val cmds = AppControlHandler.parseCommands(
            """{"commands":[{"id":"1","action":"ping"},{"id":"2","action":" "},7,{"id":"3","action":"navigate_tab","params":{"tab_id":"notesTab"}}]}""",
        )
        assertEquals(listOf("ping", "navigate_tab"), cmds.map { it.action })
        assertEquals("notesTab", cmds[1].params.getString("tab_id"))
        assertEquals(emptyList<AppControlHandler.Command>(), AppControlHandler.parseCommands("not json"))
    }

    @Test
    fun navigateNeedsATabId() {
        assertFalse(run("navigate_tab").getBoolean("ok"))
        assertTrue(run("navigate_tab", JSONObject().put("tab_id", "notesTab")).getBoolean("ok"))
        assertEquals(listOf("notesTab"), navigated)
    }

    @Test
    fun stateOnlyWhereAProviderExistsAndUnknownActionsFail() {
        assertEquals("unsupported", run("get_state").getString("error"))
        assertEquals("home", run("get_state", state = { JSONObject().put("current_tab", "home") }).getJSONObject("state").getString("current_tab"))
        assertEquals("unknown_action", run("format_disk").getString("error"))
    }

    @Test
    fun embeddedCommandsRunOnTheMainThread() {
        assertTrue(handler.executeForEmbeddedServer(activity, "ping", JSONObject()).getBoolean("ok"))
    }
}
