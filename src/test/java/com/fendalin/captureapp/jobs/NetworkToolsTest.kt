package com.fendalin.captureapp.jobs

import android.content.ClipboardManager
import android.content.Context
import android.view.View
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.fendalin.captureapp.R
import com.fendalin.captureapp.jobs.ShellSupport.LoopbackOnly
import com.fendalin.captureapp.jobs.ShellSupport.idle
import com.fendalin.captureapp.jobs.ShellSupport.openTool
import com.fendalin.captureapp.jobs.ShellSupport.start
import com.fendalin.captureapp.jobs.ShellSupport.waitFor
import com.fendalin.captureapp.ui.dnsexplorer.DnsExplorerActivity
import com.fendalin.captureapp.ui.dnsexplorer.DnsResultAdapter
import com.fendalin.captureapp.ui.networkprobe.NetworkProbeActivity
import com.fendalin.captureapp.ui.networkprobe.ProbeResultAdapter
import com.google.android.material.tabs.TabLayout
import java.net.InetAddress
import java.net.ServerSocket
import com.fendalin.stubs.dns.DnsStub
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/**
 * The DNS Explorer and Network Probe tools, each opened from its grid cell of
 * MainActivity. Targets are on this host (localhost, 127.0.0.1); dns.google and rdap.org have no
 * setting and meet a refused connection, so the screen shows the code's own "Error:" state.
 */
@RunWith(RobolectricTestRunner::class)
class NetworkToolsTest {

    @Before fun loopback() = LoopbackOnly.install()
    @After fun restore() = LoopbackOnly.remove()

    private fun dnsRows(a: DnsExplorerActivity): List<String> {
        val rv = a.findViewById<RecyclerView>(R.id.dnsRecycler)
        val adapter = rv.adapter as DnsResultAdapter
        return (0 until adapter.itemCount).map { i ->
            val vh = adapter.onCreateViewHolder(rv, 0)
            adapter.onBindViewHolder(vh, i)
            "${vh.type.text} ${vh.name.text} ${vh.value.text}"
        }
    }

    private fun probeLines(a: NetworkProbeActivity): List<String> {
        val rv = a.findViewById<RecyclerView>(R.id.probe_results_recycler)
        val adapter = rv.adapter as ProbeResultAdapter
        return (0 until adapter.itemCount).map { i ->
            val vh = adapter.onCreateViewHolder(rv, 0)
            adapter.onBindViewHolder(vh, i)
            vh.binding.probeResultText.text.toString()
        }
    }

    @Test
    fun dnsExplorerLooksUpWhoisAndCopies() {
        val a = openTool(start(), "dnsExplorerTab", DnsExplorerActivity::class.java)
        val status = a.findViewById<TextView>(R.id.dnsStatus)
        val domain = a.findViewById<EditText>(R.id.dnsDomainInput)
        val lookup = a.findViewById<View>(R.id.dnsLookupBtn)

        // The harmless mistake: no domain.
        lookup.performClick()
        assertEquals("Enter a domain", ShadowToast.getTextOfLatestToast())

        // A record through the system resolver.
        domain.setText("localhost")
        lookup.performClick()
        assertTrue(waitFor { status.text.startsWith("1 record") || status.text.startsWith("Error") })
        assertEquals("1 record(s) for localhost (A)", status.text.toString())
        assertEquals(listOf("A localhost 127.0.0.1"), dnsRows(a))

        // MX goes to dns.google's DoH API, unreachable here: one "Error:" row.
        a.findViewById<Spinner>(R.id.dnsRecordType).setSelection(2)
        domain.setText("example.com")
        lookup.performClick()
        assertTrue(waitFor { status.text.contains("(MX)") })
        assertTrue(dnsRows(a).single().startsWith("MX example.com Error:"))

        // A custom DNS server typed in (the stand-in on this host) is asked directly; a name it
        // has no records for is not found.
        val dns = DnsStub.launch().apply { add("site.test", "MX", "10 mail.site.test") }
        val custom = a.findViewById<EditText>(R.id.dnsCustomServer)
        custom.setText(dns.server)
        domain.setText("site.test")
        lookup.performClick()
        assertTrue(waitFor { dnsRows(a) == listOf("MX site.test 10 mail.site.test") })
        domain.setText("nowhere.test")
        lookup.performClick()
        assertTrue(waitFor { dnsRows(a) == listOf("MX nowhere.test Host not found") })
        dns.stop()
        custom.setText("")
        domain.setText("example.com")

        // WHOIS tab: rdap.org unreachable, the error text is shown; a long press copies it.
        val tabs = a.findViewById<TabLayout>(R.id.dnsTabLayout)
        tabs.getTabAt(1)!!.select()
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.dnsPanelWhois).visibility)
        assertEquals("WHOIS Lookup", (lookup as TextView).text.toString())
        lookup.performClick()
        val whois = a.findViewById<TextView>(R.id.dnsWhoisOutput)
        assertTrue(waitFor { whois.text.startsWith("Error:") })
        whois.performLongClick()
        assertEquals("Copied", ShadowToast.getTextOfLatestToast())
        val clip = (a.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!
        assertEquals(whois.text.toString(), clip.getItemAt(0).text.toString())

        // History tab: newest first.
        tabs.getTabAt(2)!!.select()
        idle()
        val history = a.findViewById<View>(R.id.dnsPanelHistory).findViewWithTag<TextView>("histList").text.toString()
        assertEquals("WHOIS example.com\nMX nowhere.test → 1 records\nMX site.test → 1 records\nMX example.com → 1 records\nA localhost → 1 records", history)
    }

    @Test
    fun networkProbePingsTracesAndScans() {
        val a = openTool(start(), "networkProbeTab", NetworkProbeActivity::class.java)
        val host = a.findViewById<EditText>(R.id.probe_host_input)
        val startBtn = a.findViewById<View>(R.id.probe_start_btn)

        // The harmless mistake: no target.
        startBtn.performClick()
        assertEquals("Enter a host name or IP address", ShadowToast.getTextOfLatestToast())

        // Traceroute (the first tool) to this host: reached at the first hop.
        host.setText("127.0.0.1")
        startBtn.performClick()
        assertTrue(waitFor(20_000) { startBtn.isEnabled })
        val trace = probeLines(a)
        assertEquals("traceroute to 127.0.0.1 (127.0.0.1), max 30 hops", trace.first())
        assertTrue(trace.toString(), trace[1].startsWith(" 1  127.0.0.1  ") && trace[1].endsWith("ms  [destination reached]"))
        assertEquals("Reached destination in 1 hops.", trace.last())

        // Ping: four replies, listed with their sequence numbers, then ping's statistics.
        a.findViewById<View>(R.id.probe_clear_btn).performClick()
        a.findViewById<TabLayout>(R.id.probe_tool_tabs).getTabAt(NetworkProbeActivity.TOOL_PING)!!.select()
        startBtn.performClick()
        assertTrue(waitFor(20_000) { startBtn.isEnabled })
        val ping = probeLines(a)
        assertEquals("PING 127.0.0.1 (4 packets)", ping.first())
        assertEquals((1..4).map { "Reply from 127.0.0.1: seq=$it" }, ping.filter { it.startsWith("Reply") }.map { it.substringBefore(" bytes") })
        assertTrue(ping.toString(), ping.any { it.contains("4 packets transmitted, 4 received") })
        assertTrue(ping.none { it.startsWith("[ERROR]") })

        // Port scan of a listening and a closed port, every port listed.
        a.findViewById<View>(R.id.probe_clear_btn).performClick()
        a.findViewById<TabLayout>(R.id.probe_tool_tabs).getTabAt(NetworkProbeActivity.TOOL_PORT_SCAN)!!.select()
        a.findViewById<Spinner>(R.id.probe_port_range_spinner).setSelection(com.fendalin.captureapp.ui.networkprobe.PortScanner.PRESETS.lastIndex)
        idle()
        val loopback = InetAddress.getLoopbackAddress()
        ServerSocket(0, 1, loopback).use { server ->
            val closed = ServerSocket(0, 1, loopback).use { it.localPort }
            a.findViewById<EditText>(R.id.probe_custom_ports_input).setText("${server.localPort},$closed")
            startBtn.performClick()
            assertTrue(waitFor { probeLines(a).any { it.startsWith("Scan complete") } })
        }
        val scan = probeLines(a)
        assertTrue(scan.toString(), scan.any { it.startsWith("[OPEN] 127.0.0.1:") })
        assertTrue(scan.toString(), scan.any { it.startsWith("[CLOSED] 127.0.0.1:") })
        assertEquals("Scan complete: 1 open of 2 ports on 127.0.0.1", scan.last())
    }
}
