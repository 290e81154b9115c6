package com.fendalin.captureapp.jobs

import android.Manifest
import android.content.Context
import android.content.Intent
import android.location.LocationManager
import android.net.ConnectivityManager
import android.net.DhcpInfo
import android.net.NetworkCapabilities
import android.net.wifi.WifiManager
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.fendalin.captureapp.MainActivity
import com.fendalin.captureapp.R
import com.fendalin.captureapp.jobs.ShellSupport.LoopbackOnly
import com.fendalin.captureapp.jobs.ShellSupport.idle
import com.fendalin.captureapp.jobs.ShellSupport.start
import com.fendalin.captureapp.jobs.ShellSupport.tapTab
import com.fendalin.captureapp.jobs.ShellSupport.waitFor
import com.fendalin.captureapp.notes.LocalNotesRepository
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowWifiInfo

/**
 * Network tab: the overview, Wi-Fi details, DNS, VPN and WAN states, the network QR
 * (show, share, save), share details and save as note, opened from the grid of MainActivity.
 * The device is a phone on Wi-Fi "FieldNet" with DHCP gateway 192.168.1.1 and DNS 192.168.1.53/54.
 * ipify and ipapi.co have no setting: the WAN fields show the code's own "Unable to detect".
 */
@RunWith(RobolectricTestRunner::class)
class NetworkTabTest {

    @Before fun loopback() = LoopbackOnly.install()
    @After fun restore() = LoopbackOnly.remove()

    private fun ip(a: Int, b: Int, c: Int, d: Int) = a or (b shl 8) or (c shl 16) or (d shl 24)

    private fun onWifi(ma: MainActivity, locationOn: Boolean) {
        for (ctx in listOf<Context>(RuntimeEnvironment.getApplication(), ma)) {
            val wm = ctx.getSystemService(Context.WIFI_SERVICE) as WifiManager
            val info = ShadowWifiInfo.newInstance()
            shadowOf(info).apply { setSSID("FieldNet"); setBSSID("aa:bb:cc:dd:ee:01"); setRssi(-55); setFrequency(2437); setLinkSpeed(433) }
            shadowOf(wm).setConnectionInfo(info)
            shadowOf(wm).setDhcpInfo(DhcpInfo().apply { gateway = ip(192, 168, 1, 1); dns1 = ip(192, 168, 1, 53); dns2 = ip(192, 168, 1, 54) })
            shadowOf(ctx.getSystemService(Context.LOCATION_SERVICE) as LocationManager).setLocationEnabled(locationOn)
            val cm = ctx.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val caps = ShadowNetworkCapabilities.newInstance()
            shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
            shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
        }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
    }

    private fun text(ma: MainActivity, id: Int) = ma.findViewById<TextView>(id).text.toString()

    private fun openLoaded(locationOn: Boolean): MainActivity {
        val ma = start()
        onWifi(ma, locationOn)
        tapTab(ma, "networkTab")
        assertEquals(View.VISIBLE, ma.networkTabContent.visibility)
        assertTrue("overview, Wi-Fi and QR loaded", waitFor {
            text(ma, R.id.publicIpValue).isNotEmpty() && text(ma, R.id.ssidValue).isNotEmpty() &&
                ma.findViewById<ImageView>(R.id.networkQrCodeImage).drawable != null
        })
        return ma
    }

    @Test
    fun overviewQrShareAndNoteFromTheGrid() {
        val ma = openLoaded(locationOn = true)
        assertEquals("Connected", text(ma, R.id.connectionStatusValue))
        assertEquals("WiFi", text(ma, R.id.networkTypeValue))
        assertEquals("Strong (-55 dBm)", text(ma, R.id.signalStrengthValue))
        assertEquals("192.168.1.1", text(ma, R.id.gatewayValue))
        // ipify is not reachable: the code's own error text, for IPv4 and IPv6 alike.
        assertEquals("Unable to detect", text(ma, R.id.publicIpValue))
        assertEquals("Unable to detect", text(ma, R.id.publicIpv6Value))
        assertTrue(text(ma, R.id.networkCapabilitiesSummaryValue).startsWith("Internet: Yes\nValidated: No"))
        assertEquals("FieldNet", text(ma, R.id.ssidValue))
        assertEquals("aa:bb:cc:dd:ee:01", text(ma, R.id.bssidValue))
        assertEquals("-55 dBm / 433 Mbps", text(ma, R.id.wifiSignalLinkValue))
        assertEquals("2437 MHz", text(ma, R.id.frequencyValue))
        assertEquals("192.168.1.53\n192.168.1.54", text(ma, R.id.dnsServerValue))
        assertTrue(text(ma, R.id.networkLocationNotice).startsWith("Location services: ON"))
        assertEquals("No VPN detected", text(ma, R.id.networkVpnValue))
        // The interface list holds the JVM host's interfaces (loopback at least).
        assertTrue(ma.findViewById<RecyclerView>(R.id.networkInterfacesRecyclerView).adapter!!.itemCount > 0)
        assertEquals(View.VISIBLE, ma.findViewById<View>(R.id.networkQrCodeImage).visibility)

        // Share details: a chooser around the text on screen, with the QR payload.
        ma.findViewById<View>(R.id.networkWifiShareBtn).performClick()
        val shared = shadowOf(ma).nextStartedActivity.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        val body = shared.getStringExtra(Intent.EXTRA_TEXT)!!
        assertTrue(body, body.contains("SSID: FieldNet") && body.contains("Gateway: 192.168.1.1") && body.contains("QR Payload:\nIP: "))
        assertTrue(body.contains("GW: 192.168.1.1\nDNS: 192.168.1.53, 192.168.1.54"))

        // Share the QR: a PNG through the app's FileProvider.
        ma.findViewById<View>(R.id.networkQrShareBtn).performClick()
        val qrShare = shadowOf(ma).nextStartedActivity.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals("image/png", qrShare.type)
        assertEquals("com.fendalin.captureapp.fileprovider", qrShare.getParcelableExtra(Intent.EXTRA_STREAM, android.net.Uri::class.java)!!.authority)

        // Save the QR: a PNG under the app's pictures folder.
        ma.findViewById<View>(R.id.networkQrSaveBtn).performClick()
        val saved = ShadowToast.getTextOfLatestToast()
        assertTrue(saved, saved.startsWith("Saved: network_qr_"))
        val dir = File(ma.getExternalFilesDir(android.os.Environment.DIRECTORY_PICTURES) ?: ma.filesDir, "network_qr")
        assertTrue(File(dir, saved.removePrefix("Saved: ")).length() > 0)

        // Save as note: a "Network Snapshot" note in the local notes.
        ma.findViewById<View>(R.id.networkWifiSaveNoteBtn).performClick()
        assertEquals("Saved as note", ShadowToast.getTextOfLatestToast())
        val note = LocalNotesRepository(ma).getAllNotes().single { it.title == "Network Snapshot" }
        assertEquals("Network", note.category)
        assertTrue(note.body.contains("SSID: FieldNet"))
    }

    @Test
    fun locationOffHidesWifiNamesAndShareWaitsForTheQr() {
        val ma = start()
        onWifi(ma, locationOn = false)
        // Bound but not yet loaded: the QR buttons say so instead of sharing nothing.
        ma.findViewById<View>(R.id.networkQrShareBtn).performClick()
        assertEquals("QR image is not ready yet", ShadowToast.getTextOfLatestToast())
        ma.findViewById<View>(R.id.networkQrSaveBtn).performClick()
        assertEquals("QR image is not ready yet", ShadowToast.getTextOfLatestToast())

        tapTab(ma, "networkTab")
        assertTrue(waitFor { text(ma, R.id.ssidValue).isNotEmpty() && text(ma, R.id.publicIpValue).isNotEmpty() })
        assertEquals("Location services disabled", text(ma, R.id.ssidValue))
        assertEquals("Enable location to view", text(ma, R.id.bssidValue))
        assertEquals("Enable location to view", text(ma, R.id.frequencyValue))
        assertTrue(text(ma, R.id.networkLocationNotice).startsWith("Location services: OFF"))
        // IP, gateway and DNS still load without location.
        assertEquals("192.168.1.1", text(ma, R.id.gatewayValue))
        assertEquals("192.168.1.53\n192.168.1.54", text(ma, R.id.dnsServerValue))
        // The share text falls back to what the screen shows.
        ma.findViewById<View>(R.id.networkWifiShareBtn).performClick()
        idle()
        val body = shadowOf(ma).nextStartedActivity.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!.getStringExtra(Intent.EXTRA_TEXT)!!
        assertTrue(body.contains("SSID: Location services disabled"))
    }

    @Test
    fun overviewSummaryAndWifiLabelsFollowTheirTables() {
        val ma = start()
        val c = ma.networkTabController!!
        assertEquals(
            "Status: connected\nType: wifi\nWAN IPv4: Unable to detect\nWAN IPv6: —\nLocal IP: 10.0.0.2\nGateway: 10.0.0.1\nInternet: Yes\nValidated: No\nCaptive Portal: Yes",
            c.buildOverviewSummary("connected", "wifi", "Unable to detect", "—", "10.0.0.2", "10.0.0.1", true, false, true)
        )
        assertEquals("11ax (WiFi 6)", c.getWifiStandardLabel(6))
        assertEquals("—", c.getWifiStandardLabel(9))
        // No DHCP DNS known: the fixed fallback pair.
        (RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE) as WifiManager).let { shadowOf(it).setDhcpInfo(DhcpInfo()) }
        assertEquals(listOf("8.8.8.8", "8.8.4.4"), c.getDNSServers())
    }
}
