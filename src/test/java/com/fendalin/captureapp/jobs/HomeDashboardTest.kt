package com.fendalin.captureapp.jobs

import android.content.Context
import android.net.wifi.WifiManager
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.Button
import android.widget.CompoundButton
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.fendalin.captureapp.MainActivity
import com.fendalin.captureapp.R
import com.fendalin.captureapp.jobs.FttApiSupport.ADMIN_TOKEN
import com.fendalin.captureapp.jobs.FttApiSupport.adminPost
import com.fendalin.captureapp.jobs.FttApiSupport.app
import com.fendalin.captureapp.jobs.FttApiSupport.idle
import com.fendalin.captureapp.jobs.FttApiSupport.layout
import com.fendalin.captureapp.jobs.FttApiSupport.pull
import com.fendalin.captureapp.jobs.FttApiSupport.start
import com.fendalin.captureapp.jobs.FttApiSupport.tapTab
import com.fendalin.captureapp.jobs.FttApiSupport.texts
import com.fendalin.captureapp.jobs.FttApiSupport.toMenu
import com.fendalin.captureapp.jobs.FttApiSupport.waitUntil
import com.fendalin.captureapp.location.SavedSitesRepository
import com.fendalin.captureapp.notes.LocalNotesRepository
import com.fendalin.captureapp.notes.Note
import com.fendalin.captureapp.offline.PendingSyncRepository
import com.fendalin.captureapp.settings.FeatureLockPreferences
import com.fendalin.stubs.fttapi.FttApiStub
import java.io.File
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * Home and Dashboard, through MainActivity against the FTT API stand-in (stubs/ftt-api).
 * The news on both screens is ServerShellTest's; here: Home's status, the news cache and
 * pull to refresh, quick links, sections, the confirm-exit switch, section policies and the
 * locked tab's HTML; the Dashboard's glance cards, their taps and its pull to refresh.
 */
@RunWith(RobolectricTestRunner::class)
class HomeDashboardTest {

    /**
     * Launched per test by setUp; launchApi writes its baseUrl into the apk_base_url preference,
     * so the app under test talks to this instance.
     */
    private lateinit var api: FttApiStub

    @Before
    fun setUp() {
        // launchApi fixes ANDROID_ID before launching, which lets
        // lockedTabShowsTheServersHtmlOnHome register the matching "ftt_"-prefixed device id.
        api = launchApiQuietly()
    }

    @After
    fun tearDown() = api.stop()

    private fun launchApiQuietly() = FttApiSupport.launchApi()

    /**
     * Each test reads views under Home's content root, so lookups cannot land on a view with the
     * same id in another tab.
     */
    private fun home(ma: MainActivity) = ma.homeTabContent
    private fun newsList(root: View) = root.findViewById<RecyclerView>(R.id.homeNewsRecyclerView)
    /**
     * The layout pass runs first so the RecyclerView has child rows; texts only walks children
     * that exist, so rows that were never laid out would be missed. The cast assumes the root view
     * was inflated with the activity as its context.
     */
    private fun shownNews(root: View): List<String> { layout(root.context as MainActivity); return texts(newsList(root)) }

    /** A server that takes the request and never answers, closed on demand. */
    private class SilentServer : AutoCloseable {
        /**
         * Port 0 takes any free port, with a backlog of 5, bound to loopback only, so nothing is
         * reachable from off the host.
         */
        val socket = ServerSocket(0, 5, InetAddress.getLoopbackAddress())
        /**
         * Accepted connections are held open but never read or answered, so the app's request
         * hangs until close().
         */
        private val accepted = mutableListOf<Socket>()
        val url = "http://127.0.0.1:${socket.localPort}"
        /**
         * The daemon thread loops on accept until close() shuts the server socket; accept then
         * throws, the catch ends the thread, and the daemon flag keeps the thread from blocking
         * JVM exit.
         */
        init { Thread { try { while (true) synchronized(accepted) { accepted.add(socket.accept()) } } catch (_: Exception) {} }.apply { isDaemon = true }.start() }
        /**
         * The server socket is closed before taking the lock: the accept thread holds that lock
         * while it blocks, and only the exception raised by the close releases it. Closing the
         * accepted sockets then makes the app's pending request fail.
         */
        override fun close() { socket.close(); synchronized(accepted) { accepted.forEach { it.close() } } }
    }

    // ── Home jobs ───────────────────────────────────────────────────────────────────────────

    @Test
    fun homeShowsItsStatusAndNewsThatPullToRefreshRenewsAndTheCacheKeeps() {
        // News is posted before start() so the first load at startup already contains it.
        adminPost(api, "update_app_news.php", JSONObject().put("title", "Morning briefing").put("body", "Crews meet at nine").put("date", "2099-02-01"))
        val ma = start()
        assertTrue(ma.isTabActive("homeTab"))
        assertEquals("No token · API: ${api.baseUrl}", home(ma).findViewById<TextView>(R.id.homeStatusText).text.toString())
        waitUntil("news on Home") { shownNews(home(ma)).contains("Morning briefing") }

        // The office posts more news; a pull on Home brings it and the spinner stops.
        adminPost(api, "update_app_news.php", JSONObject().put("title", "Storm warning").put("body", "Secure the masts").put("date", "2099-03-01"))
        val srl = home(ma).findViewById<SwipeRefreshLayout>(R.id.homeSwipeRefresh)
        // pull shows the spinner and calls the refresh listener directly; the wait below requires
        // the listener to clear isRefreshing once the new news arrives.
        pull(srl)
        waitUntil("fresh news") { shownNews(home(ma)).contains("Storm warning") && !srl.isRefreshing }

        // A slow server: on the next open the cached news stays on screen while it loads; when the
        // request fails the message replaces it.
        SilentServer().use { silent ->
            FttApiSupport.pointAt(silent.url)
            // Reopening Home starts a load against the silent server; the asserts inside use run
            // while that request still hangs, so they see the cached news.
            tapTab(ma, "homeTab")
            assertEquals(View.VISIBLE, newsList(home(ma)).visibility)
            assertTrue(shownNews(home(ma)).containsAll(listOf("Storm warning", "Morning briefing")))
            assertEquals(View.GONE, home(ma).findViewById<View>(R.id.homeNewsText).visibility)
        }
        // Leaving use closed the silent server, so the hung request fails and the message view
        // replaces the list.
        val message = home(ma).findViewById<TextView>(R.id.homeNewsText)
        waitUntil("load failed") { message.visibility == View.VISIBLE }
        assertEquals("Could not load updates.", message.text.toString())
        assertEquals(View.GONE, newsList(home(ma)).visibility)
    }

    @Test
    fun quickLinkOpensItsTab() {
        val ma = start()
        val links = home(ma).findViewById<ViewGroup>(R.id.homeQuickLinksContainer)
        // texts reads every TextView in the container, in order, so the labels and their order are
        // both checked.
        assertEquals(listOf("📝 Notes", "🌐 Network", "🧪 Testing"), texts(links))
        // Depth-first search through the container for the button with the exact label; the !!
        // fails the test if no such button exists.
        fun button(label: String): Button {
            fun find(v: View): Button? = when {
                v is Button && v.text.toString() == label -> v
                v is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { find(v.getChildAt(it)) }
                else -> null
            }
            return find(links)!!
        }
        button("🌐 Network").performClick()
        idle()
        assertTrue(ma.isTabActive("networkTab"))
        assertEquals(View.VISIBLE, ma.networkTabContent.visibility)
    }

    @Test
    fun homeSectionsCollapseAndStayCollapsedOnTheNextStart() {
        val ma = start()
        val content = home(ma).findViewById<View>(R.id.homeStatusExpandableContent)
        assertEquals(View.VISIBLE, content.visibility)
        home(ma).findViewById<View>(R.id.homeStatusSectionHeader).performClick()
        assertEquals(View.GONE, content.visibility)
        // finish() is called before the second start(), so the collapsed state must come from
        // storage and not from the old activity.
        ma.finish()

        val again = start()
        val reopened = home(again).findViewById<View>(R.id.homeStatusExpandableContent)
        assertEquals(View.GONE, reopened.visibility)
        // Only the status section was collapsed; the news section stays open, so collapse state is
        // kept per section.
        assertEquals(View.VISIBLE, home(again).findViewById<View>(R.id.homeNewsSectionContent).visibility)
        home(again).findViewById<View>(R.id.homeStatusSectionHeader).performClick()
        assertEquals(View.VISIBLE, reopened.visibility)
    }

    @Test
    fun confirmExitSwitchAsksBeforeTheAppCloses() {
        val ma = start()
        val switch = home(ma).findViewById<CompoundButton>(R.id.homeConfirmExitSwitch)
        assertFalse(switch.isChecked)
        // A click toggles the switch on; the final assert shows this choice is still set on the
        // next start.
        switch.performClick()
        ma.onBackPressedDispatcher.onBackPressed() // Home → menu
        idle()
        ma.onBackPressedDispatcher.onBackPressed() // menu → the question
        idle()
        assertFalse(ma.isFinishing)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("Close ${ma.getString(R.string.app_name)}?", dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        // The negative answer keeps the app running, and a later back press asks the question
        // again instead of closing at once.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        idle()
        assertFalse(ma.isFinishing)
        ma.onBackPressedDispatcher.onBackPressed()
        idle()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        assertTrue(ma.isFinishing)

        // The next start shows the switch on.
        assertTrue(home(start()).findViewById<CompoundButton>(R.id.homeConfirmExitSwitch).isChecked)
    }

    /**
     * The admin config's section policies reach Home with the start's poll (read with the token an
     * earlier session unlocked with): a hidden section goes, a locked one is covered with its
     * message, a disabled one stays greyed out.
     */
    @Test
    fun sectionPoliciesFromTheAdminConfigShapeHome() {
        // Policies are keyed by tab id, then by section key, and use the three visibility values
        // hide, lock and disabled.
        adminPost(api, "update_admin_config_dashboard.php", JSONObject().put("tab_section_policies", JSONObject().put("homeTab", JSONObject()
            .put("homeWifi", JSONObject().put("visibility", "hide"))
            .put("homeStatus", JSONObject().put("visibility", "lock").put("message", "Ask the office"))
            .put("homeQuickActions", JSONObject().put("visibility", "disabled")))))
        // A stored token makes the poll that runs at startup read the admin config with it; the
        // status line later shows "Token set".
        FeatureLockPreferences(app).lastValidToken = ADMIN_TOKEN
        val ma = start()
        val wifi = home(ma).findViewById<View>(R.id.sectionHomeWifi)
        waitUntil("policies applied") { wifi.visibility == View.GONE }
        assertTrue(texts(home(ma).findViewById(R.id.sectionHomeStatus)).contains("Ask the office"))
        val quick = home(ma).findViewById<View>(R.id.sectionHomeQuickActions)
        // A disabled section stays on screen but is greyed to alpha 0.45 and stops taking input.
        assertEquals(0.45f, quick.alpha)
        assertFalse(quick.isEnabled)
        assertEquals(View.VISIBLE, home(ma).findViewById<View>(R.id.sectionHomeAppNews).visibility)
        assertTrue(home(ma).findViewById<TextView>(R.id.homeStatusText).text.startsWith("Token set · API: "))

        // The office lifts the policies; the next poll (2 minutes on) restores the sections.
        adminPost(api, "update_admin_config_dashboard.php", JSONObject().put("tab_section_policies", JSONObject()))
        // Advancing the main looper clock by two minutes lets the scheduled poll run without real
        // waiting.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMinutes(2))
        waitUntil("policies lifted") { wifi.visibility == View.VISIBLE }
        assertFalse(texts(home(ma).findViewById(R.id.sectionHomeStatus)).contains("Ask the office"))
        assertTrue(quick.isEnabled)
    }

    /**
     * A tab locked by a policy row without a custom message: Home shows the server's HTML for it.
     * The stored token is one the server knows as this device's (an earlier session's), not an
     * admin token, so the session stays locked and the config comes with the device's tier.
     */
    @Test
    fun lockedTabShowsTheServersHtmlOnHome() {
        val deviceToken = adminPost(api, "register_device.php", JSONObject().put("device_id", "ftt_17a17b17c17d17e1")).getString("token")
        adminPost(api, "update_admin_config_dashboard.php", JSONObject()
            .put("feature_policy", JSONArray().put(JSONObject().put("tab_id", "donateTab").put("visibility", "lock")
                .put("message_type", "html").put("message_content", "<h3>Donations</h3><p>Paused this season.</p>").put("min_tier", "trial"))))
        // A device token instead of the admin token, so the config arrives at the device's tier
        // and the session stays locked.
        FeatureLockPreferences(app).lastValidToken = deviceToken
        val ma = start()
        // The policy arrives asynchronously, so the test waits until it appears in the stored
        // feature policy before it taps.
        waitUntil("policy applied") { ma.featureLockPreferences.featurePolicy.any { it.tabId == "donateTab" } }
        assertTrue(ma.tabManager.isFeatureLockedForTabId("donateTab"))
        tapTab(ma, "donateTab")
        // The HTML view is inserted as the first child of the column that holds the quick links,
        // which is why the check reads child 0.
        val column = home(ma).findViewById<View>(R.id.homeQuickLinksContainer).parent as ViewGroup
        waitUntil("HTML on Home") { column.getChildAt(0) is WebView }
        // A tap on a locked tab does not activate it; Home stays the active tab and shows the lock
        // content instead.
        assertFalse(ma.isTabActive("donateTab"))
        assertTrue(ma.isTabActive("homeTab"))
        val web = column.getChildAt(0) as WebView
        assertEquals("<h3>Donations</h3><p>Paused this season.</p>", shadowOf(web).lastLoadDataWithBaseURL.data)
        // The server's HTML is loaded with JavaScript switched off.
        assertFalse(web.settings.javaScriptEnabled)
    }

    // ── Dashboard jobs ──────────────────────────────────────────────────────────────────────

    private fun note(id: String) = Note(id, "Note $id", "body", "general", "2099-01-01T00:00:00Z", "2099-01-01T00:00:00Z")

    /**
     * dashboardTabContent is nullable; the !! makes a test fail at once if the dashboard was never
     * built.
     */
    private fun dash(ma: MainActivity) = ma.dashboardTabContent!!
    private fun dashText(ma: MainActivity, id: Int) = dash(ma).findViewById<TextView>(id).text.toString()

    @Test
    fun dashboardGlanceCardsSumUpTheDevice() {
        // Two notes with one of them pending give the counts 2 and 1 in the notes and sync cards
        // below.
        LocalNotesRepository(app).apply { addNote(note("a")); addNote(note("b")) }
        PendingSyncRepository(app).addPending("a")
        SavedSitesRepository(app).add("Pump house", 51.6, -0.2)
        File(app.filesDir, "voice_notes").apply { mkdirs() }.resolve("memo1.m4a").writeText("x")
        (app.getSystemService(Context.WIFI_SERVICE) as WifiManager).setWifiEnabled(true)
        val ma = start()
        tapTab(ma, "dashboardTab")
        assertTrue(ma.isTabActive("dashboardTab"))
        assertEquals(View.VISIBLE, dash(ma).visibility)
        assertEquals("Notes: 2 | Pending sync: 1", dashText(ma, R.id.dashboardGlanceNotesStatus))
        assertEquals("Pending: 1. Use Notes tab to sync.", dashText(ma, R.id.dashboardGlanceSyncStatus))
        assertEquals("Last: Pump house", dashText(ma, R.id.dashboardGlanceLocationStatus))
        assertEquals("Saved recordings: 1", dashText(ma, R.id.dashboardGlanceVoiceStatus))
        assertEquals("Default", dashText(ma, R.id.dashboardGlanceThemeStatus))
        assertEquals("WiFi: On", dashText(ma, R.id.dashboardWirelessSummary))
        // No token is stored in this test, so the orchestrator card shows the user tier, a locked
        // session and no USB devices.
        assertEquals("Tier: user · Locked · USB: 0", dashText(ma, R.id.dashboardGlanceOrchestratorStatus))
        assertTrue(dashText(ma, R.id.dashboardNetworkSummary).isNotBlank())
    }

    @Test
    fun tappingAGlanceCardOpensItsTab() {
        val ma = start()
        tapTab(ma, "dashboardTab")
        dash(ma).findViewById<View>(R.id.dashboardGlanceLocation).performClick()
        idle()
        assertTrue(ma.isTabActive("locationTab"))
        tapTab(ma, "dashboardTab")
        dash(ma).findViewById<View>(R.id.dashboardGlanceTheme).performClick() // featureXTab
        idle()
        assertTrue(ma.isTabActive("themeTab"))
        tapTab(ma, "dashboardTab")
        dash(ma).findViewById<View>(R.id.dashboardGlanceSync).performClick()
        idle()
        assertTrue(ma.isTabActive("notesTab"))
    }

    @Test
    fun dashboardPullToRefreshRecountsAndShowMenuReturnsToTheGrid() {
        val ma = start()
        tapTab(ma, "dashboardTab")
        assertEquals("Notes: 0 | Pending sync: 0", dashText(ma, R.id.dashboardGlanceNotesStatus))
        LocalNotesRepository(app).addNote(note("c"))
        val srl = dash(ma).findViewById<SwipeRefreshLayout>(R.id.dashboardSwipeRefresh)
        pull(srl)
        // The recount is asserted straight after pull without waiting, so the dashboard refresh
        // completes synchronously and clears the spinner.
        assertEquals("Notes: 1 | Pending sync: 0", dashText(ma, R.id.dashboardGlanceNotesStatus))
        assertFalse(srl.isRefreshing)

        dash(ma).findViewById<View>(R.id.dashboardShowMenuBtn).performClick()
        idle()
        // Show menu hides every tab and brings back the grid.
        assertFalse(ma.tabManager.isAnyTabVisible())
        assertEquals(View.VISIBLE, ma.tabGridRecyclerView.visibility)
    }

    // ── rules and error paths ───────────────────────────────────────────────────────────────

    /** A feature the server switches off loses its card; with every card gone the grid goes too. */
    @Test
    fun serverDisabledFeaturesHideTheirGlanceCards() {
        val ma = start()
        tapTab(ma, "dashboardTab")
        ma.configManager.applyAdminConfigFromJson(JSONObject("""{"location_enabled": false}"""))
        idle()
        assertEquals(View.GONE, dash(ma).findViewById<View>(R.id.dashboardGlanceLocation).visibility)
        assertEquals(View.VISIBLE, dash(ma).findViewById<View>(R.id.dashboardGlanceNotes).visibility)
        // Other cards are still visible, so the grid stays; it is hidden only once every card is
        // gone.
        assertEquals(View.VISIBLE, dash(ma).findViewById<View>(R.id.dashboardGlanceGrid).visibility)
    }
}
