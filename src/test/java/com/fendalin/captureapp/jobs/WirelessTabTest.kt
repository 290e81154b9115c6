/*
 * Exercises MainActivity's wireless tab against shadowed WifiManager, LocationManager and
 * permission state set up by device(), then reads the texts and list the tab fills in. Results
 * appear only after time advances, so each tool's tap is followed by waitFor on a status text
 * before anything is checked. The main test runs scan, analysis, channel analyzer, the settings
 * dialog and the signal monitor in order on one activity. The duration saved in the dialog there
 * sets how many samples the monitor takes. The other two tests cover Wi-Fi off with location
 * denied, and cancelling a scan by tapping its button again.
 */
package com.fendalin.captureapp.jobs

import android.Manifest
import android.content.Context
import android.location.LocationManager
import android.net.DhcpInfo
import android.net.wifi.WifiManager
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.fendalin.captureapp.MainActivity
import com.fendalin.captureapp.R
import com.fendalin.captureapp.jobs.ShellSupport.idle
import com.fendalin.captureapp.jobs.ShellSupport.layout
import com.fendalin.captureapp.jobs.ShellSupport.start
import com.fendalin.captureapp.jobs.ShellSupport.tapTab
import com.fendalin.captureapp.jobs.ShellSupport.waitFor
import com.fendalin.captureapp.settings.SettingsPreferences
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowScanResult
import org.robolectric.shadows.ShadowWifiInfo

/**
 * Wireless tab: Wi-Fi scan list, analysis of the connected network, channel analyzer,
 * signal monitor and the settings modal, from the grid of MainActivity. The device sees three
 * access points and is connected to "FieldNet" on channel 6.
 */
@RunWith(RobolectricTestRunner::class)
class WirelessTabTest {

    /**
     * Packs the four octets with the first in the lowest byte, the order DhcpInfo uses. For
     * example, ip(192, 168, 1, 1) is 0x0101A8C0, which the analysis prints back as 192.168.1.1.
     */
    private fun ip(a: Int, b: Int, c: Int, d: Int) = a or (b shl 8) or (c shl 16) or (d shl 24)

    private fun device(ma: MainActivity, wifiOn: Boolean = true, permitted: Boolean = true) {
        // The same Wi-Fi and GPS state is set on the services of both the application and the
        // activity, so the tab finds it whichever context it asks.
        for (ctx in listOf<Context>(RuntimeEnvironment.getApplication(), ma)) {
            val wm = ctx.getSystemService(Context.WIFI_SERVICE) as WifiManager
            @Suppress("DEPRECATION") wm.setWifiEnabled(wifiOn)
            // Three access points. FieldNet is at -48 dBm on 2437 MHz (channel 6), an unnamed open
            // one at -82 dBm on 2412 MHz (channel 1), and Office5 at -66 dBm on 5180 MHz (channel
            // 36).
            shadowOf(wm).setScanResults(listOf(
                ShadowScanResult.newInstance("FieldNet", "aa:bb:cc:dd:ee:01", "[WPA2-PSK-CCMP][ESS]", -48, 2437),
                ShadowScanResult.newInstance("", "aa:bb:cc:dd:ee:02", "", -82, 2412),
                ShadowScanResult.newInstance("Office5", "aa:bb:cc:dd:ee:03", "[WPA3-SAE][ESS]", -66, 5180),
            ))
            // The connection reports -75 dBm, not the -48 of FieldNet's scan entry. So analysis
            // and monitor results showing -75 come from this connection info.
            val info = ShadowWifiInfo.newInstance()
            shadowOf(info).apply { setSSID("FieldNet"); setBSSID("aa:bb:cc:dd:ee:01"); setRssi(-75); setFrequency(2437); setLinkSpeed(144) }
            shadowOf(wm).setConnectionInfo(info)
            shadowOf(wm).setDhcpInfo(DhcpInfo().apply { gateway = ip(192, 168, 1, 1); dns1 = ip(192, 168, 1, 53) })
            shadowOf(ctx.getSystemService(Context.LOCATION_SERVICE) as LocationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        }
        val app = shadowOf(RuntimeEnvironment.getApplication())
        // Only fine location is denied when not permitted; the failure test expects this to bring
        // up the tab's location warning.
        if (permitted) app.grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_WIFI_STATE)
        else app.denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
    }

    private fun text(ma: MainActivity, id: Int) = ma.findViewById<TextView>(id).text.toString()
    private fun click(ma: MainActivity, id: Int) { ma.findViewById<View>(id).performClick(); idle() }

    /**
     * Creates and binds one holder per adapter position by hand, so the result does not depend on
     * which rows the RecyclerView has laid out. Each entry is the SSID label, a space, then the
     * security label.
     */
    private fun listedSsids(ma: MainActivity): List<String> {
        val rv = ma.findViewById<RecyclerView>(R.id.wifiNetworksList)
        val adapter = rv.adapter!!
        @Suppress("UNCHECKED_CAST")
        val a = adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
        return (0 until a.itemCount).map { i ->
            val vh = a.onCreateViewHolder(rv, a.getItemViewType(i))
            a.onBindViewHolder(vh, i)
            vh.itemView.findViewById<TextView>(R.id.wifiItemSsid).text.toString() + " " +
                vh.itemView.findViewById<TextView>(R.id.wifiItemSecurity).text.toString()
        }
    }

    @Test
    fun scanAnalysisChannelsSettingsAndMonitorFromTheGrid() {
        val ma = start()
        device(ma)
        tapTab(ma, "wirelessTab")
        assertEquals(View.VISIBLE, ma.wirelessTabContent.visibility)
        layout(ma)

        // Scan: strongest first, hidden SSIDs named, security from the capabilities.
        click(ma, R.id.wifiScanBtn)
        // waitFor advances time in 500 ms steps until the status reports completion.
        assertTrue(waitFor(advanceMs = 500) { text(ma, R.id.wifiScanStatus).contains("Scan completed") })
        assertEquals("Found 3 networks. ✅ Scan completed.", text(ma, R.id.wifiScanStatus))
        // The expected order follows signal strength: -48, -66, then -82. The empty SSID is shown
        // as Hidden Network and the empty capabilities as Open.
        val listed = listedSsids(ma)
        assertEquals(3, listed.size)
        assertTrue(listed.toString(), listed[0].startsWith("FieldNet") && listed[0].contains("WPA2"))
        assertTrue(listed.toString(), listed[1].startsWith("Office5") && listed[1].contains("WPA3"))
        assertTrue(listed.toString(), listed[2].startsWith("Hidden Network") && listed[2].contains("Open"))
        assertEquals("Scan Networks", text(ma, R.id.wifiScanBtn))

        // Analysis of the connected network.
        click(ma, R.id.wifiAnalysisBtn)
        assertTrue(waitFor(advanceMs = 500) { text(ma, R.id.wifiAnalysisResults).contains("Network Name") })
        val analysis = text(ma, R.id.wifiAnalysisResults)
        assertTrue(analysis, analysis.contains("Network Name: FieldNet"))
        assertTrue(analysis, analysis.contains("Signal Strength: -75 dBm (Poor)"))
        assertTrue(analysis, analysis.contains("Frequency: 2.4 GHz (Channel 6)"))
        assertTrue(analysis, analysis.contains("Gateway: 192.168.1.1"))
        assertTrue(analysis, analysis.contains("Move closer to router"))

        // Channel analyzer: one AP each on 1, 6 and 36.
        click(ma, R.id.channelAnalyzerBtn)
        assertTrue(waitFor(advanceMs = 500) { text(ma, R.id.wirelessToolsResults).contains("Analysis complete") })
        val channels = text(ma, R.id.wirelessToolsResults)
        assertTrue(channels, channels.contains("Networks detected: 3"))
        // Channel 6 comes from (2437 − 2407) / 5 and channel 36 from (5180 − 5000) / 5; each has
        // one AP.
        assertTrue(channels, channels.contains("Ch  6  █░░░░░░░░░  1 AP  ✅ Good"))
        assertTrue(channels, channels.contains("Ch  36  █░░░░░░░░░  1 AP"))
        assertTrue(channels, channels.contains("Best 5 GHz channel: 36"))

        // Settings modal (gear): a blank field keeps its value, a number is saved within its bounds.
        click(ma, R.id.wirelessSettingsGearBtn)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // The dialog's fields are found by walking its view tree in child order, and the test
        // expects exactly four.
        val fields = allEditTexts(dialog.window!!.decorView)
        assertEquals(4, fields.size)
        // A blank first field leaves the scan duration at its stored value, 5.
        fields[0].setText("")
        // 2 is below the signal monitor's lower bound, so 5 is stored instead.
        fields[1].setText("2")
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        val prefs = SettingsPreferences(ma)
        assertEquals(5, prefs.getWifiScanDurationSec())
        assertEquals("the monitor's minimum", 5, prefs.getSignalMonitorDurationSec())

        // Signal monitor: five one-second samples of the connected network.
        click(ma, R.id.signalMonitorBtn)
        // While the monitor runs, the same button acts as Stop.
        assertEquals("⏹ Stop Monitor", text(ma, R.id.signalMonitorBtn))
        assertTrue(waitFor(advanceMs = 500) { text(ma, R.id.wirelessToolsResults).contains("monitoring complete") })
        val monitor = text(ma, R.id.wirelessToolsResults)
        // The count of 5 matches the duration clamped in the dialog above. The average equals the
        // connection's fixed -75 dBm.
        assertTrue(monitor, monitor.contains("Network : FieldNet\nSamples : 5\nAverage : -75 dBm  (Poor)"))
        assertEquals("Monitor Signal", text(ma, R.id.signalMonitorBtn))
    }

    /**
     * Depth-first walk that collects every EditText under a view, in child order.
     */
    private fun allEditTexts(v: View): List<EditText> = when (v) {
        is EditText -> listOf(v)
        is android.view.ViewGroup -> (0 until v.childCount).flatMap { allEditTexts(v.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun wifiOffAndMissingPermissionAreReported() {
        val ma = start()
        // Wi-Fi is off and fine location is denied together, and both problems are reported.
        device(ma, wifiOn = false, permitted = false)
        tapTab(ma, "wirelessTab")
        click(ma, R.id.wifiScanBtn)
        assertTrue(waitFor(advanceMs = 500) { text(ma, R.id.wifiScanStatus).startsWith("❌") })
        // The scan stops at the disabled radio and lists no networks.
        assertTrue(text(ma, R.id.wifiScanStatus).startsWith("❌ WiFi is disabled."))
        assertEquals(View.VISIBLE, ma.findViewById<View>(R.id.wirelessLocationWarning).visibility)
        assertEquals(0, ma.findViewById<RecyclerView>(R.id.wifiNetworksList).adapter!!.itemCount)
        click(ma, R.id.channelAnalyzerBtn)
        assertTrue(waitFor(advanceMs = 500) { text(ma, R.id.wirelessToolsResults).startsWith("❌") })
        // The channel analyzer reports the same disabled state.
        assertEquals("❌ WiFi is disabled. Enable WiFi for channel analysis.", text(ma, R.id.wirelessToolsResults))
    }

    @Test
    fun scanCanBeStoppedWhileItWaits() {
        val ma = start()
        device(ma)
        tapTab(ma, "wirelessTab")
        click(ma, R.id.wifiScanBtn)
        // The second tap comes while the scan is still waiting, and at that point the same button
        // cancels it.
        assertTrue(waitFor(advanceMs = 500) { text(ma, R.id.wifiScanStatus).startsWith("Scanning for networks") })
        click(ma, R.id.wifiScanBtn)
        // Cancelling restores the status and button label at once, so no waitFor is needed.
        assertEquals("⏹ Scan cancelled.", text(ma, R.id.wifiScanStatus))
        assertEquals("Scan Networks", text(ma, R.id.wifiScanBtn))
    }
}
