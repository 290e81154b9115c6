/*
 * Checks how TestActionManifest parses action lists and command ids out of JSON replies.
 */
package com.fendalin.captureapp.ui.automationhub

import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TestActionManifestTest {

    @Test
    fun parseReadsNamesLabelsAndParametersAndSkipsNamelessEntries() {
        // Entries may be bare strings or objects named by action_name or name, and an object's
        // description becomes its label. Objects with no name or a blank name are dropped. A
        // parameter with no name is skipped, and a missing default becomes an empty string.
        val manifest = JSONObject(
            """{"actions":[
                "ping",
                {"action_name":"click","description":"Click at","parameters":["x",{"name":"y","default":"10"},{"default":"z"}]},
                {"label":"no name"},
                {"name":"  "}
            ]}"""
        )
        assertEquals(
            listOf(
                TestAction("ping", "ping", emptyList()),
                TestAction("click", "Click at", listOf("x" to "", "y" to "10")),
            ),
            TestActionManifest.parse(manifest),
        )
        // A test_actions key is read when actions is absent, and an object with neither key gives
        // an empty list.
        assertEquals(listOf("t"), TestActionManifest.parse(JSONObject("""{"test_actions":["t"]}""")).map { it.name })
        assertEquals(emptyList<TestAction>(), TestActionManifest.parse(JSONObject("{}")))
    }

    @Test
    fun commandIdOfAcceptsNumbersStringsAndNestedCommand() {
        assertEquals(7, TestActionManifest.commandIdOf(JSONObject("""{"ok":true,"command_id":7}""")))
        // A nested command id written as a string is parsed, while an id that is not numeric gives
        // null.
        assertEquals(8, TestActionManifest.commandIdOf(JSONObject("""{"command":{"id":"8"}}""")))
        assertNull(TestActionManifest.commandIdOf(JSONObject("""{"id":"abc"}""")))
    }
}
