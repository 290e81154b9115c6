package com.fendalin.captureapp.jobs

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.fendalin.captureapp.MainActivity
import com.fendalin.captureapp.R
import com.fendalin.captureapp.tabs.setSpeedtestConfig
import com.fendalin.captureapp.ui.networkprobe.PingResultAdapter
import com.fendalin.captureapp.ui.networkprobe.PortScanResultAdapter
import com.fendalin.captureapp.ui.networkprobe.PortScanner
import com.fendalin.stubs.fttapi.FttApiStub
import java.net.ServerSocket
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
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowToast

/**
 * Testing tab, as a user runs it: the tab opened from MainActivity's grid, hosts typed,
 * buttons tapped, results read off the screen. Ping runs the system ping against 127.0.0.1; the
 * port scan and the host sweep touch 127.0.0.1 only; the speed test runs against the FTT API
 * stand-in (stubs/ftt-api) that apk_base_url points at; the cable tester is the code's own
 * StubCableTesterHardware.
 */
@RunWith(RobolectricTestRunner::class)
class TestingTabJobsTest {

    private lateinit var api: FttApiStub
    private lateinit var ma: MainActivity
    private lateinit var tab: View

    private fun idle() = ShellSupport.idle()

    /** Idles the main looper until [done] holds (background work posts its results there). */
    private fun waitFor(what: String, timeoutMs: Long = 15_000, done: () -> Boolean) = ApiBaseSupport.waitUntil(what, timeoutMs / 1000, done)

    private fun <T : View> v(id: Int): T = tab.findViewById(id)
    private fun text(id: Int): String = v<TextView>(id).text.toString()
    private fun tap(id: Int) { v<View>(id).performClick(); idle() }

    @Before
    fun openTestingTabFromTheGrid() {
        api = FttApiStub.launch("testing-admin")
        RuntimeEnvironment.getApplication().getSharedPreferences("settings_prefs", Context.MODE_PRIVATE)
            .edit().putString("apk_base_url", api.baseUrl).commit()
        ma = ShellSupport.start()
        ShellSupport.tapTab(ma, "testingTab")
        assertTrue(ma.isTabActive("testingTab"))
        tab = ma.mainShellTabHost.currentSurface!!
    }

    @After
    fun stopStandIn() {
        api.stop()
    }

    @Test
    fun pingShowsLiveLinesAndTheResultList_cancels_andReportsABadHost() {
        val pingLabel = text(R.id.testingPingBtn)
        val list = v<RecyclerView>(R.id.pingResultsRecyclerView).adapter as PingResultAdapter

        // The empty field is refused before anything runs.
        tap(R.id.testingPingBtn)
        assertEquals("Enter a host name or IP address to ping", ShadowToast.getTextOfLatestToast())

        v<EditText>(R.id.testingPingInput).setText("127.0.0.1")
        tap(R.id.testingPingBtn)
        assertEquals("⏹ Stop", text(R.id.testingPingBtn))
        waitFor("ping to end") { text(R.id.testingPingBtn) == pingLabel }
        assertEquals(4, list.itemCount)
        assertEquals(4, list.successCount())
        // The live line is ping's last output line, its round-trip summary.
        assertTrue(text(R.id.testingPingResults), text(R.id.testingPingResults).startsWith("rtt min/avg/max"))

        // Tapping again while it runs stops it.
        v<Spinner>(R.id.pingCountSpinner).setSelection(3) // 50 packets
        tap(R.id.testingPingBtn)
        waitFor("a first reply") { list.itemCount > 0 }
        tap(R.id.testingPingBtn)
        assertEquals("⏹ Ping cancelled.", text(R.id.testingPingResults))
        assertEquals(pingLabel, text(R.id.testingPingBtn))

        // A host that cannot be resolved: ping's own error line, and every packet lost.
        v<Spinner>(R.id.pingCountSpinner).setSelection(0)
        v<EditText>(R.id.testingPingInput).setText("bad..host")
        tap(R.id.testingPingBtn)
        waitFor("ping of a bad host to end") { text(R.id.testingPingBtn) == pingLabel }
        assertEquals("ping: bad..host: Name or service not known", text(R.id.testingPingResults))
        assertEquals(4, list.itemCount)
        assertEquals(0, list.successCount())
    }

    @Test
    fun portScanOfCustomPortsFindsTheOpenOne_andFiltersToLiveOnly() {
        val open = ServerSocket(0)
        val closed = ServerSocket(0).let { s -> s.localPort.also { s.close() } }
        try {
            v<EditText>(R.id.testingPortScanInput).setText("127.0.0.1")
            val custom = PortScanner.PRESETS.indexOfFirst { it.second == null }
            v<Spinner>(R.id.portRangePresetSpinner).setSelection(custom)
            idle()
            assertEquals(View.VISIBLE, v<View>(R.id.portRangeInput).visibility)

            // A typo in the range is named and nothing is scanned.
            v<EditText>(R.id.portRangeInput).setText("22, http")
            tap(R.id.testingPortScanBtn)
            assertEquals("❌ Invalid port or range: http", text(R.id.testingPortScanResults))

            v<EditText>(R.id.portRangeInput).setText("${open.localPort}, $closed")
            tap(R.id.testingPortScanBtn)
            waitFor("the port scan") { text(R.id.testingPortScanResults).startsWith("✅") }
            assertEquals("✅ Scan complete: 1 open of 2 ports on 127.0.0.1 (127.0.0.1)", text(R.id.testingPortScanResults))
            val adapter = v<RecyclerView>(R.id.portScanResultsRecyclerView).adapter as PortScanResultAdapter
            assertEquals(2, adapter.itemCount)

            tap(R.id.portScanLiveOnlyToggle)
            assertEquals("Showing: open only", text(R.id.portScanLiveOnlyToggle))
            assertEquals(1, adapter.itemCount)
            tap(R.id.portScanLiveOnlyToggle)
            assertEquals(2, adapter.itemCount)
        } finally {
            open.close()
        }
    }

    @Test
    fun hostDiscoveryListsTheHostThatAnswers_andRefusesATooLargeRange() {
        // A /16 typed by mistake is refused before any probe.
        v<EditText>(R.id.networkRangeInput).setText("10.0.0.0/16")
        tap(R.id.networkScanBtn)
        assertEquals("❌ Range too large: 65534 hosts (max 1024)", text(R.id.networkScanResults))

        v<EditText>(R.id.networkRangeInput).setText("127.0.0.1")
        tap(R.id.networkScanBtn)
        waitFor("the sweep") { text(R.id.networkScanResults).contains("Done:") }
        val shown = text(R.id.networkScanResults)
        assertTrue(shown, shown.contains("✅ 127.0.0.1  (localhost)"))
        assertTrue(shown, shown.endsWith("✅ Done: 1 of 1 hosts responded."))
    }

    @Test
    fun speedTestRunsAgainstTheApiStandIn_andKeepsItsHistory() {
        val history = v<RecyclerView>(R.id.speedtestHistoryRecyclerView)
        assertEquals("Endpoint: ${api.baseUrl}", text(R.id.speedtestEndpointLabel))

        tap(R.id.speedtestStartBtn)
        waitFor("the speed test") { text(R.id.speedtestStartBtn) == "Run Speedtest" }
        val shown = text(R.id.speedtestResultText)
        assertTrue(shown, shown.startsWith("✅ Speedtest complete"))
        assertTrue(shown, Regex("""Download : \d+\.\d\d Mbps""").containsMatchIn(shown))
        // The upload line is the code's emptied format string: it adds nothing.
        assertFalse(shown, shown.contains("Upload"))
        waitFor("the history") { history.adapter!!.itemCount == 1 }

        // Stopped while it runs: the screen goes back to idle and keeps no result.
        tap(R.id.speedtestStartBtn)
        assertEquals("Stop", text(R.id.speedtestStartBtn))
        tap(R.id.speedtestStartBtn)
        waitFor("the stopped speed test") { text(R.id.speedtestStartBtn) == "Run Speedtest" }
        assertEquals("⏹ Speedtest cancelled.", text(R.id.speedtestResultText))
        assertEquals(View.GONE, v<View>(R.id.speedtestProgressBar).visibility)

        // The admin's endpoint URL wins over the API base; one that does not answer gives the error.
        val gone = ServerSocket(0).let { s -> s.localPort.also { s.close() } }
        ma.testingTabController!!.setSpeedtestConfig(true, true, true, true, "http://127.0.0.1:$gone/st")
        tap(R.id.speedtestStartBtn)
        waitFor("the failed speed test") { text(R.id.speedtestStartBtn) == "Run Speedtest" }
        assertTrue(text(R.id.speedtestResultText), text(R.id.speedtestResultText).startsWith(
            "❌ Speedtest failed\n\nCannot reach speedtest endpoint: http://127.0.0.1:$gone/st/speedtest_ping.php"))
        assertEquals(1, history.adapter!!.itemCount)
    }

    @Test
    fun speedTestFollowsTheAdminNetworkTypeRules() {
        val cm = ma.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val caps = ShadowNetworkCapabilities.newInstance()
        shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_ETHERNET)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
        val ctrl = ma.testingTabController!!

        ctrl.setSpeedtestConfig(true, false, true, true, "")
        idle()
        assertFalse(v<Button>(R.id.speedtestStartBtn).isEnabled)
        assertEquals("⚠️ Speedtest is disabled for your current network type (Ethernet).", text(R.id.speedtestResultText))
        // Only the allowed types are offered; the Wi-Fi entry's label is one of the code's emptied strings.
        val spinner = v<Spinner>(R.id.speedtestNetworkSpinner)
        assertEquals(listOf("", "Mobile"), (0 until spinner.adapter.count).map { spinner.adapter.getItem(it) })

        ctrl.setSpeedtestConfig(true, true, true, true, "")
        idle()
        assertTrue(v<Button>(R.id.speedtestStartBtn).isEnabled)
        assertEquals("Ethernet", spinner.selectedItem)

        ctrl.setSpeedtestConfig(false, true, true, true, "")
        assertEquals(View.GONE, v<View>(R.id.sectionTestingSpeedtest).visibility)
    }

    @Test
    fun cableTesterRunsEachModeOnTheSimulatedHardware_withinTheAdminSwitches() {
        assertEquals(View.VISIBLE, v<View>(R.id.cableTesterMockBanner).visibility)
        tap(R.id.cableTesterModeTone)
        assertEquals("Mode: Tone. Tap Start to run.", text(R.id.cableTesterStatus))
        tap(R.id.cableTesterStartStopBtn)
        assertEquals("Running Tone…", text(R.id.cableTesterStatus))
        waitFor("the tone test", 10_000) { text(R.id.cableTesterStatus).startsWith("✅") }
        assertEquals("✅ Tone: Stub test (tone) completed – no hardware connected", text(R.id.cableTesterStatus))
        assertEquals(1, v<RecyclerView>(R.id.cableTesterResultsList).adapter!!.itemCount)

        // Stop before the result comes: nothing is added.
        tap(R.id.cableTesterModePoe)
        tap(R.id.cableTesterStartStopBtn)
        tap(R.id.cableTesterStartStopBtn)
        assertEquals("⏹ Test stopped.", text(R.id.cableTesterStatus))

        // The admin switches off PoE and certify: their buttons go and the mode falls back to the cable test.
        ma.testingTabController!!.setCableTesterConfig(true, true, false, false)
        assertEquals(View.GONE, v<View>(R.id.cableTesterModePoe).visibility)
        assertEquals(View.GONE, v<View>(R.id.cableTesterModeCertify).visibility)
        assertEquals("Mode: Cable Test. Tap Start to run.", text(R.id.cableTesterStatus))
        ma.testingTabController!!.setCableTesterConfig(false, true, true, true)
        assertEquals(View.GONE, v<View>(R.id.cableTesterCard).visibility)
        assertEquals(1, v<RecyclerView>(R.id.cableTesterResultsList).adapter!!.itemCount)
    }
}
