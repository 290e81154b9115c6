package com.fendalin.captureapp.jobs

import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import com.fendalin.captureapp.MainActivity
import com.fendalin.captureapp.R
import com.fendalin.captureapp.jobs.ToolLaunchSupport.LoopbackDiscovery
import com.fendalin.captureapp.jobs.ToolLaunchSupport.idle
import com.fendalin.captureapp.jobs.ToolLaunchSupport.tapTab
import com.fendalin.captureapp.jobs.ToolLaunchSupport.toast
import com.fendalin.captureapp.jobs.ToolLaunchSupport.waitFor
import com.fendalin.captureapp.notes.NotesPreferences
import com.fendalin.stubs.agentcoms.AgentComsStub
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

/**
 * Agent and Tasks tabs against the Agent-Coms stand-in on 127.0.0.1: discovery over the
 * ports the app probes, connect, new chat, the chat WebView, full screen and back; the unified tasks
 * page with refresh and full screen.
 */
@RunWith(RobolectricTestRunner::class)
class AgentTasksTabsTest {

    private lateinit var coms: AgentComsStub

    /** The stand-in on the first free port of those discovery probes. */
    @Before
    fun standIn() {
        LoopbackDiscovery.install()
        coms = listOf(8027, 8031, 1818, 5000, 3000, 8000, 8888).firstNotNullOf { runCatching { AgentComsStub.launch(it) }.getOrNull() }
    }

    @After
    fun stop() {
        coms.stop()
        LoopbackDiscovery.remove()
    }

    private fun agentTab(ma: MainActivity): View {
        tapTab(ma, "agentTab")
        assertTrue(ma.isTabActive("agentTab"))
        return ma.mainShellTabHost.currentSurface!!
    }

    @Test
    fun discoverConnectNewChatFullScreenAndBack() {
        val ma = ToolLaunchSupport.start()
        val tab = agentTab(ma)
        val status = tab.findViewById<TextView>(R.id.agentConnectionStatus)
        val web = tab.findViewById<WebView>(R.id.agentChatWebView)

        // Discover: the stand-in answers /api/status on 127.0.0.1.
        tab.findViewById<View>(R.id.agentDiscoverBtn).performClick()
        waitFor("discovery", 60_000) { status.text.startsWith("Found") || status.text.startsWith("No agent") }
        val spinner = tab.findViewById<Spinner>(R.id.agentServicesSpinner)
        val found = (0 until spinner.adapter.count).map { spinner.adapter.getItem(it).toString() }
        // 127.0.0.1 is also one of the names probed first, so the address is listed once, as found by name.
        val lan = found.indexOf("127.0.0.1:${coms.listeningPort} (VPN/Hostname)")
        assertTrue(found.toString(), lan >= 0)
        spinner.setSelection(lan)
        idle()
        val url = tab.findViewById<EditText>(R.id.agentComsUrlInput)
        assertEquals(coms.baseUrl, url.text.toString())

        // Connect: the chat UI loads in the WebView and the URL is kept.
        tab.findViewById<View>(R.id.agentConnectBtn).performClick()
        assertEquals("${coms.baseUrl}/api/plugins/github_chat/ui", shadowOf(web).lastLoadedUrl)
        assertEquals(coms.baseUrl, NotesPreferences(ma).agentComsUrl)

        // New chat: made on the server, then the UI reloads.
        tab.findViewById<View>(R.id.agentNewChatBtn).performClick()
        waitFor("chat") { status.text.toString() == "Chat created. Loading..." }
        assertEquals(listOf("Chat from FTT App"), coms.chats().map { it.getString("title") })
        shadowOf(web).setCanGoBack(true)

        // Full screen hides the controls; Back leaves full screen, then goes back in the WebView.
        tab.findViewById<View>(R.id.agentFullScreenBtn).performClick()
        assertEquals(View.GONE, tab.findViewById<View>(R.id.agentConnectionCard).visibility)
        assertEquals(View.VISIBLE, tab.findViewById<View>(R.id.agentExitFullScreenBtn).visibility)
        ma.onBackPressedDispatcher.onBackPressed()
        idle()
        assertEquals(View.VISIBLE, tab.findViewById<View>(R.id.agentConnectionCard).visibility)
        assertTrue(ma.isTabActive("agentTab"))
        ma.onBackPressedDispatcher.onBackPressed()
        idle()
        assertEquals(1, shadowOf(web).goBackInvocations)
        assertTrue(ma.isTabActive("agentTab"))
    }

    @Test
    fun anEmptyUrlIsRefused_andAnUnreachableServerShowsTheError() {
        val ma = ToolLaunchSupport.start()
        val tab = agentTab(ma)
        val input = tab.findViewById<EditText>(R.id.agentComsUrlInput)
        input.setText("")
        tab.findViewById<View>(R.id.agentConnectBtn).performClick()
        assertEquals("Enter the agent-coms URL", toast())
        tab.findViewById<View>(R.id.agentNewChatBtn).performClick()
        assertEquals("Connect first", toast())

        // A server that is gone: the page is asked for, and the new chat fails with the error.
        val gone = coms.baseUrl
        coms.stop()
        input.setText("$gone/api/plugins/github_chat/ui")
        tab.findViewById<View>(R.id.agentConnectBtn).performClick()
        val status = tab.findViewById<TextView>(R.id.agentConnectionStatus)
        assertEquals("Connecting...", status.text.toString())
        assertEquals("$gone/api/plugins/github_chat/ui", shadowOf(tab.findViewById<WebView>(R.id.agentChatWebView)).lastLoadedUrl)
        tab.findViewById<View>(R.id.agentNewChatBtn).performClick()
        waitFor("error") { status.text.startsWith("Error") || status.text.startsWith("Failed") }
        assertTrue(status.text.toString(), status.text.startsWith("Error: "))
    }

    @Test
    fun tasksPageLoadsFromTheSavedServer_refreshesAndGoesFullScreen() {
        coms.addItem("project", "Depot rewiring")
        NotesPreferences(RuntimeEnvironment.getApplication()).agentComsUrl = coms.baseUrl
        val ma = ToolLaunchSupport.start()
        tapTab(ma, "tasksTab")
        val tab = ma.mainShellTabHost.currentSurface!!
        val web = tab.findViewById<WebView>(R.id.tasksWebView)
        assertEquals("${coms.baseUrl}/api/plugins/unified_tasks/ui", shadowOf(web).lastLoadedUrl)
        assertEquals("Loading tasks...", tab.findViewById<TextView>(R.id.tasksConnectionStatus).text.toString())

        tab.findViewById<View>(R.id.tasksRefreshBtn).performClick()
        assertEquals(1, shadowOf(web).reloadInvocations)

        val full = tab.findViewById<TextView>(R.id.tasksFullScreenBtn)
        full.performClick()
        assertEquals("Exit Full Screen", full.text.toString())
        assertEquals(View.GONE, tab.findViewById<View>(R.id.tasksConnectionCard).visibility)
        full.performClick()
        assertEquals(View.VISIBLE, tab.findViewById<View>(R.id.tasksConnectionCard).visibility)

        // Another server typed in: the page loads from there, and the URL is kept.
        tab.findViewById<EditText>(R.id.tasksComsUrlInput).setText("localhost:${coms.listeningPort}/")
        tab.findViewById<View>(R.id.tasksConnectBtn).performClick()
        assertEquals("http://localhost:${coms.listeningPort}/api/plugins/unified_tasks/ui", shadowOf(web).lastLoadedUrl)
        assertFalse(NotesPreferences(ma).agentComsUrl.isBlank())
    }
}
