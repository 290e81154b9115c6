/*
 * Drives the testing tab controller bound to an inflated layout. It covers the static IP range
 * expander and CIDR helper, a tone cable test run against the stub tester, the admin flags that
 * hide cable tester modes and the whole card, and the speed test gate surviving a config refresh.
 * setUp builds a fresh activity and controller for each test and checks that bind marks the
 * controller bound, so each test starts from the default mode with an empty result list. The cable
 * test answers asynchronously, so that test polls with real sleeps and main-looper idles until a
 * result appears or ten seconds pass.
 */
package com.fendalin.captureapp.tabs

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.fendalin.captureapp.R
import com.fendalin.captureapp.cabletester.CableTestMode
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class TestingTabControllerTest {

    private lateinit var tab: View
    private lateinit var controller: TestingTabController

    @Before
    fun setUp() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        tab = activity.layoutInflater.inflate(R.layout.tab_testing, null)
        activity.setContentView(tab)
        controller = TestingTabController(TestHost(activity).host)
        controller.bind(tab)
        assertTrue(controller.isBound)
    }

    @Test
    fun expandsDiscoveryRanges() {
        // A /24 around .77 spans .0 to .255; dropping the network and broadcast addresses leaves
        // 254 hosts, from .1 to .254.
        val subnet = TestingTabController.expandIpRange("192.168.1.77/24")
        // Network and broadcast addresses are left out.
        assertEquals(254, subnet.size)
        assertEquals("192.168.1.1", subnet.first())
        assertEquals("192.168.1.254", subnet.last())
        // A short end such as 250-252 varies only the last octet of the start address, while a
        // full end address may cross an octet boundary, as .255 to the next block's .0 shows.
        assertEquals(listOf("10.0.0.250", "10.0.0.251", "10.0.0.252"), TestingTabController.expandIpRange("10.0.0.250-252"))
        assertEquals(listOf("10.0.0.255", "10.0.1.0"), TestingTabController.expandIpRange("10.0.0.255-10.0.1.0"))
        assertEquals(listOf("10.0.0.9"), TestingTabController.expandIpRange("10.0.0.9"))
        // A /16 prefix is rejected, as are an octet above 255 and a range whose end lies below its
        // start.
        assertThrows(IllegalArgumentException::class.java) { TestingTabController.expandIpRange("10.0.0.0/16") }
        assertThrows(IllegalArgumentException::class.java) { TestingTabController.expandIpRange("10.0.0.300") }
        assertThrows(IllegalArgumentException::class.java) { TestingTabController.expandIpRange("10.0.0.9-3") }
        assertEquals("172.16.4.0/22", TestingTabController.networkCidr("172.16.7.200", 22))
    }

    @Test
    fun cableTestRunsOnTheMockAndListsTheResult() {
        controller.selectCableTestMode(CableTestMode.TONE)
        controller.startCableTest()
        // The stub answers after 2 s on a background dispatcher and posts the result to the main looper.
        val deadline = System.currentTimeMillis() + 10_000
        // Looping on wall time with idles lets the posted result land; if it never arrives,
        // single() below fails once the deadline passes.
        while (controller.cableTestResults.isEmpty() && System.currentTimeMillis() < deadline) {
            Thread.sleep(100)
            shadowOf(Looper.getMainLooper()).idle()
        }
        val result = controller.cableTestResults.single()
        assertEquals(CableTestMode.TONE, result.mode)
        assertTrue(result.passed)
        assertTrue(tab.findViewById<TextView>(R.id.cableTesterStatus).text.startsWith("✅ Tone"))
        // The export must carry the mode label and PASS together for this result.
        assertTrue(controller.buildCableTestExport().contains("Tone  PASS"))
    }

    @Test
    fun adminConfigGatesCableTesterModes() {
        controller.selectCableTestMode(CableTestMode.POE)
        controller.setCableTesterConfig(enabled = true, toneEnabled = true, certifyEnabled = true, poeEnabled = false)
        // A mode switched off falls back to the plain cable test and its button goes away.
        assertEquals(CableTestMode.CABLE_TEST, controller.selectedCableTestMode)
        assertEquals(View.GONE, tab.findViewById<View>(R.id.cableTesterModePoe).visibility)
        // Selecting the disabled mode again is refused, and the plain cable test stays selected.
        controller.selectCableTestMode(CableTestMode.POE)
        assertEquals(CableTestMode.CABLE_TEST, controller.selectedCableTestMode)

        // With the tester disabled, the card is hidden and starting a test records nothing.
        controller.setCableTesterConfig(enabled = false, toneEnabled = true, certifyEnabled = true, poeEnabled = true)
        assertEquals(View.GONE, tab.findViewById<View>(R.id.cableTesterCard).visibility)
        controller.startCableTest()
        assertTrue(controller.cableTestResults.isEmpty())
    }

    @Test
    fun disabledSpeedtestStaysHiddenAfterAConfigRefresh() {
        val card = tab.findViewById<View>(R.id.sectionTestingSpeedtest)
        // A false first argument hides the speed test card at once.
        controller.setSpeedtestConfig(false, true, true, true, "")
        assertEquals(View.GONE, card.visibility)
        // Section policies reset the cards first; the speed test gate must still win.
        controller.onConfigRefreshed()
        assertEquals(View.GONE, card.visibility)

        // Turning the first flag back on with a URL shows the card again.
        controller.setSpeedtestConfig(true, true, true, true, "http://speed.example/api")
        assertEquals(View.VISIBLE, card.visibility)
    }
}
