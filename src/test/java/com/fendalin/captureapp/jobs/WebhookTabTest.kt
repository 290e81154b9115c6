/*
 * Exercises the Webhook tab of MainActivity and the standalone WebhookActivity against real
 * sockets on 127.0.0.1. NanoHTTPD is shadowed by LoopbackNanoHttpd, so a server the tab starts
 * binds on loopback where the test's http() client can reach it. Each test opens the tab through
 * LocalServerSupport and switches among its three panes: 0 for send, 1 for receive, 2 for history.
 * Because capture and send results reach the UI asynchronously, the tests wait on a status text or
 * a re-enabled button. tearDown destroys the tab controller and stops any webhook stub so the
 * ports are released for the next test.
 */
package com.fendalin.captureapp.jobs

import android.app.NotificationManager
import android.content.ClipboardManager
import android.content.Context
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import com.fendalin.captureapp.MainActivity
import com.fendalin.captureapp.R
import com.fendalin.captureapp.camera.CameraOptionsPreferences
import com.fendalin.captureapp.config.FttConfigApiClient
import com.fendalin.captureapp.jobs.LocalServerSupport.freePort
import com.fendalin.captureapp.jobs.LocalServerSupport.http
import com.fendalin.captureapp.jobs.LocalServerSupport.idle
import com.fendalin.captureapp.jobs.LocalServerSupport.layout
import com.fendalin.captureapp.jobs.LocalServerSupport.texts
import com.fendalin.captureapp.jobs.LocalServerSupport.waitUntil
import com.fendalin.captureapp.settings.FeatureLockPreferences
import com.fendalin.captureapp.ui.webhook.WebhookActivity
import com.fendalin.captureapp.ui.webhook.WebhookAdapter
import com.fendalin.captureapp.ui.webhook.WebhookEntry
import com.fendalin.stubs.webhook.WebhookStub
import com.google.android.material.tabs.TabLayout
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/**
 * The Webhook tab as a user runs it: receive (CaptureServer on a free high port typed
 * into the tab, a client POSTing to it on 127.0.0.1, the list, the notification, the history, the
 * copied URL) and send (URL, type and mode saved, a test POST to the chat-webhook stand-in
 * stubs/webhook on 127.0.0.1). Then WebhookActivity, the standalone screen its notification opens.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [LoopbackNanoHttpd::class], instrumentedPackages = ["fi.iki.elonen"])
class WebhookTabTest {

    /**
     * Set only by openWebhookTab; the WebhookActivity test never sets it, which is why tearDown
     * checks isInitialized.
     */
    private lateinit var ma: MainActivity
    private lateinit var tab: View
    /**
     * JUnit builds a new instance for each test, so every test gets its own free port.
     */
    private val port = freePort()
    /**
     * Only the send test launches a stub; tearDown stops it if present.
     */
    private var hook: WebhookStub? = null

    private fun openWebhookTab() {
        ma = LocalServerSupport.start()
        LocalServerSupport.tapTab(ma, "webhookTab")
        assertTrue(ma.isTabActive("webhookTab"))
        // All view lookups in these tests search this surface, the tab's root view.
        tab = ma.mainShellTabHost.currentSurface!!
    }

    @After
    fun tearDown() {
        if (::ma.isInitialized) ma.webhookTabController?.onDestroy()
        hook?.stop()
    }

    private fun <T : View> v(id: Int): T = tab.findViewById(id)
    private fun text(id: Int) = v<TextView>(id).text.toString()
    private fun tap(id: Int) { v<View>(id).performClick(); idle() }
    /**
     * Selecting a pane is followed by idling and a layout pass, so the pane's views are measured
     * and shown before the test reads them.
     */
    private fun pane(position: Int) { v<TabLayout>(R.id.webhookTabLayout).getTabAt(position)!!.select(); idle(); layout(ma) }

    /** The history pane's rows: direction badge, method, URL, status badge (when shown). */
    private fun historyRows(): List<String> {
        layout(ma)
        val list = v<RecyclerView>(R.id.webhookHistoryRecycler)
        // The whole list laid out, as a user scrolls through it.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
        list.layout(0, 0, 720, list.measuredHeight)
        assertEquals(list.adapter!!.itemCount, list.childCount)
        return (0 until list.childCount).map { list.getChildAt(it) }.map { row ->
            val status = row.findViewById<TextView>(R.id.historyStatusBadge)
            listOf(R.id.historyDirectionBadge, R.id.historyMethodBadge, R.id.historyUrlText).joinToString(" ") { row.findViewById<TextView>(it).text } +
                if (status.visibility == View.VISIBLE) " ${status.text}" else ""
        }
    }

    /**
     * Must run after openWebhookTab: it switches to the receive pane, types the test's port, then
     * taps Start.
     */
    private fun startReceiving() {
        pane(1)
        v<EditText>(R.id.webhookPort).setText(port.toString())
        tap(R.id.webhookStartStop)
    }

    @Test
    fun receiveListsRequestsNotifiesAndKeepsHistory() {
        openWebhookTab()
        startReceiving()
        assertEquals("⏹ Stop", text(R.id.webhookStartStop))
        assertEquals("Webhook server running on port $port", text(R.id.webhookStatus))
        assertTrue("bound on 127.0.0.1", port in LoopbackServerSocket.bound)

        val reply = http(port, "/hook?site=4", post = """{"event":"door"}""", contentType = "application/json")
        // Both sides go through JSONObject.toString, so spacing in the reply body does not affect
        // the comparison.
        assertEquals(JSONObject().put("ok", true).put("message", "Captured").put("method", "POST").toString(), JSONObject(reply.body).toString())
        // The capture reaches the tab off the test thread, so the test waits for the status count
        // instead of asserting at once.
        waitUntil("request listed") { text(R.id.webhookStatus) == "1 request(s) captured" }
        layout(ma)
        val row = v<RecyclerView>(R.id.webhookRecycler).getChildAt(0)
        // The row keeps the query string in its path, while the notification title below shows
        // only /hook and the detail dialog lists the query on its own line.
        assertEquals(listOf("POST", "/hook?site=4", "127.0.0.1"),
            listOf(R.id.webhookItemMethod, R.id.webhookItemPath, R.id.webhookItemIp).map { row.findViewById<TextView>(it).text.toString() })

        // The system notification, which opens the app on this tab.
        val nm = ma.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val note = shadowOf(nm).allNotifications.single()
        assertEquals("Webhook: POST /hook", shadowOf(note).contentTitle.toString())
        assertEquals("""{"event":"door"}""", shadowOf(note).contentText.toString())
        // The notification's intent carries the tab id as launch_tab_id, which is how it reopens
        // this tab.
        assertEquals("webhookTab", shadowOf(note.contentIntent).savedIntent.getStringExtra("launch_tab_id"))

        // A tap on the row shows the request.
        row.performClick(); idle()
        val detail = ShadowDialog.getLatestDialog() as AlertDialog
        val message = detail.findViewById<TextView>(android.R.id.message)!!.text.toString()
        assertTrue(message, message.contains("POST /hook\nQuery: site=4\nFrom: 127.0.0.1"))
        assertTrue(message, message.endsWith("Body:\n{\"event\":\"door\"}"))
        detail.dismiss()

        // Copy URL: the main URL goes to the clipboard.
        tap(R.id.webhookCopyUrl)
        val cm = ma.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals(text(R.id.webhookUrl), cm.primaryClip!!.getItemAt(0).text.toString())
        assertTrue(text(R.id.webhookUrl).endsWith(":$port"))

        pane(2)
        // A received request has no visible status badge, so its row ends at the client IP.
        assertEquals(listOf("RECV POST /hook 127.0.0.1"), historyRows())

        pane(1)
        tap(R.id.webhookStartStop)
        assertEquals("Server stopped", text(R.id.webhookStatus))
        assertEquals("▶ Start", text(R.id.webhookStartStop))
    }

    @Test
    fun sendSavesTheConfigAndPostsATestToTheReceiver() {
        hook = WebhookStub.launch()
        openWebhookTab()
        // An empty URL is caught before any request.
        tap(R.id.testSendBtn)
        // With the URL field still empty, the test tap stops at a toast before any request is
        // made.
        assertEquals("Enter a webhook URL first", ShadowToast.getTextOfLatestToast())

        v<SwitchCompat>(R.id.webhookEnableSwitch).isChecked = true
        v<EditText>(R.id.webhookSendUrlInput).setText(hook!!.url)
        // Index 1 of each spinner is stored as teams and auto, and reads back as Teams and Auto
        // After Capture after a restart.
        v<Spinner>(R.id.webhookTypeSpinner).setSelection(1)
        v<Spinner>(R.id.webhookSendModeSpinner).setSelection(1)
        tap(R.id.saveWebhookConfigBtn)
        assertEquals("Webhook config saved", ShadowToast.getTextOfLatestToast())
        val prefs = CameraOptionsPreferences(ma)
        assertEquals(listOf(true, hook!!.url, "teams", "auto"), listOf(prefs.isWebhookEnabled, prefs.webhookUrl, prefs.webhookType, prefs.webhookSendMode))

        tap(R.id.testSendBtn)
        // The button is disabled while the send is in flight. Re-enabling marks the end of the
        // send, so waitUntil polls on it.
        assertFalse(v<Button>(R.id.testSendBtn).isEnabled)
        waitUntil("test sent") { v<Button>(R.id.testSendBtn).isEnabled }
        assertEquals("Response: 204 No Content", ShadowToast.getTextOfLatestToast())
        val post = hook!!.posts.single()
        assertEquals("/hook", post.path)
        // The stub answers 204 and records the POST; the test message travels in the JSON content
        // field.
        assertEquals("FTT Webhook test from device", JSONObject(String(post.body)).getString("content"))

        // Nothing listens here: the code's error, a history entry without a code.
        val closed = "http://127.0.0.1:${freePort()}/hook"
        v<EditText>(R.id.webhookSendUrlInput).setText(closed)
        tap(R.id.testSendBtn)
        waitUntil("failed send") { v<Button>(R.id.testSendBtn).isEnabled }
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("Error: "))

        pane(2)
        // History lists newest first: the failed send, without a code, comes before the earlier
        // send that returned 204.
        assertEquals(listOf("SENT POST $closed", "SENT POST ${hook!!.url} 204"), historyRows())

        // The settings come back on the next start.
        ma.finish()
        openWebhookTab()
        assertEquals(hook!!.url, v<EditText>(R.id.webhookSendUrlInput).text.toString())
        assertEquals("Teams", v<Spinner>(R.id.webhookTypeSpinner).selectedItem)
        assertEquals("Auto After Capture", v<Spinner>(R.id.webhookSendModeSpinner).selectedItem)
    }

    /** History: filter chips, long-press selection, delete selected, clear all after confirming. */
    @Test
    fun historyFiltersSelectsDeletesAndClears() {
        openWebhookTab()
        startReceiving()
        http(port, "/a", post = "1", contentType = "text/plain")
        http(port, "/b", post = "2", contentType = "text/plain")
        waitUntil("two captured") { text(R.id.webhookStatus) == "2 request(s) captured" }
        // A URL with no listener makes the send fail quickly, adding a third history entry beside
        // the two received ones.
        v<EditText>(R.id.webhookSendUrlInput).setText("http://127.0.0.1:${freePort()}/x")
        pane(0); tap(R.id.testSendBtn)
        waitUntil("sent") { v<Button>(R.id.testSendBtn).isEnabled }
        pane(2)
        assertEquals(3, historyRows().size)
        tap(R.id.chipReceived)
        // The Received chip hides the sent entry; the received rows are listed newest first, /b
        // before /a.
        assertEquals(listOf("RECV POST /b 127.0.0.1", "RECV POST /a 127.0.0.1"), historyRows())

        val list = v<RecyclerView>(R.id.webhookHistoryRecycler)
        // A long press on the first row (/b) enters selection mode with one row selected. Deleting
        // it leaves /a and the sent entry, so 2 rows show under All and the bulk bar hides.
        list.getChildAt(0).findViewById<View>(R.id.historyHeaderRow).performLongClick(); idle()
        assertEquals(View.VISIBLE, v<View>(R.id.bulkActionBar).visibility)
        assertEquals("1 selected", text(R.id.bulkSelectionCount))
        tap(R.id.btnDeleteSelected)
        tap(R.id.chipAll)
        assertEquals(2, historyRows().size)
        assertEquals(View.GONE, v<View>(R.id.bulkActionBar).visibility)

        tap(R.id.btnClearAll)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick(); idle()
        assertEquals(emptyList<String>(), historyRows())
    }

    /** The admin's allow_server_start toggle off: Start cannot be tapped. A port in use: the start fails and says so. */
    @Test
    fun serverStartFollowsTheAdminToggleAndReportsABusyPort() {
        FeatureLockPreferences(RuntimeEnvironment.getApplication()).tabFeatureToggles =
            listOf(FttConfigApiClient.AppTabFeatureToggle("webhookTab", "allow_server_start", false))
        openWebhookTab()
        assertFalse(v<Button>(R.id.webhookStartStop).isEnabled)
        ma.finish()

        FeatureLockPreferences(RuntimeEnvironment.getApplication()).tabFeatureToggles = emptyList()
        openWebhookTab()
        // The socket holds the port on loopback for the whole block, so the tab's start fails. use
        // closes the socket at the end, freeing the port again.
        java.net.ServerSocket(port, 1, java.net.InetAddress.getLoopbackAddress()).use {
            startReceiving()
            assertTrue(text(R.id.webhookStatus), text(R.id.webhookStatus).startsWith("Start failed: "))
            assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Start failed: "))
            assertFalse(text(R.id.webhookStartStop) == "⏹ Stop")
        }
    }

    /** A full request list (100 rows) drops its oldest row for each new one, and tells the list view of both. */
    @Test
    fun aFullRequestListDropsItsOldestRowAndSaysSo() {
        openWebhookTab()
        val adapter = v<RecyclerView>(R.id.webhookRecycler).adapter as WebhookAdapter
        val notified = LocalServerSupport.notifiedCount(adapter)
        // 101 adds against a cap of 100 leave 100 rows. The counter read through notified() must
        // also come to 100.
        repeat(101) { adapter.addEntry(WebhookEntry(it.toLong(), "POST", "/hook/$it", "", "", "", "12:00:00", "127.0.0.1")) }
        assertEquals(100, adapter.itemCount)
        assertEquals(100, notified())
    }

    /** WebhookActivity, as its notification opens it: it receives alike and its notification opens it again. */
    @Test
    fun webhookActivityReceivesAndItsNotificationOpensIt() {
        // WebhookActivity is built alone, outside MainActivity; its tab 1 is the receive pane, as
        // in the tab.
        val screen = Robolectric.buildActivity(WebhookActivity::class.java).setup()
        val activity = screen.get()
        idle()
        activity.findViewById<TabLayout>(R.id.webhookTabLayout).getTabAt(1)!!.select()
        activity.findViewById<EditText>(R.id.webhookPort).setText(port.toString())
        activity.findViewById<View>(R.id.webhookStartStop).performClick(); idle()
        val status = activity.findViewById<TextView>(R.id.webhookStatus)
        assertEquals("Webhook server running on port $port", status.text.toString())
        http(port, "/ping", post = "hi", contentType = "text/plain")
        waitUntil("captured") { status.text.toString() == "1 request(s) captured" }
        val nm = activity.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val note = shadowOf(nm).allNotifications.single()
        assertEquals("Webhook: POST /ping", shadowOf(note).contentTitle.toString())
        // This notification opens WebhookActivity itself, not MainActivity with a tab id.
        assertEquals(WebhookActivity::class.java.name, shadowOf(note.contentIntent).savedIntent.component!!.className)
        assertTrue(texts(activity.findViewById(R.id.webhookRecycler)).contains("/ping"))
        // Leaving the screen stops its server: the port is free again.
        screen.pause().stop().destroy()
        // Binding the same port on loopback throws if the server were still listening, so a clean
        // close proves destroying the screen released it.
        java.net.ServerSocket(port, 1, java.net.InetAddress.getLoopbackAddress()).close()
    }
}
