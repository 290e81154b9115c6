package com.fendalin.captureapp.ui.networkprobe

import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.Spinner
import androidx.recyclerview.widget.RecyclerView
import com.fendalin.captureapp.R
import com.google.android.material.tabs.TabLayout
import java.net.InetAddress
import java.net.ServerSocket
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class NetworkProbeActivityTest {

    private fun lines(a: NetworkProbeActivity): List<String> {
        val rv = a.findViewById<RecyclerView>(R.id.probe_results_recycler)
        val adapter = rv.adapter as ProbeResultAdapter
        return (0 until adapter.itemCount).map { i ->
            val vh = adapter.onCreateViewHolder(rv, 0)
            adapter.onBindViewHolder(vh, i)
            vh.binding.probeResultText.text.toString()
        }
    }

    @Test
    fun portScanOfTheTargetsListsOpenPortsOnly() {
        val a = Robolectric.buildActivity(NetworkProbeActivity::class.java).setup().get()
        val options = a.findViewById<View>(R.id.probe_port_scan_options)
        assertEquals(View.GONE, options.visibility)
        val tabs = a.findViewById<TabLayout>(R.id.probe_tool_tabs)
        tabs.getTabAt(NetworkProbeActivity.TOOL_PORT_SCAN)!!.select()
        assertEquals(View.VISIBLE, options.visibility)

        // The custom preset shows the ports field; a bad entry is reported, nothing runs.
        a.findViewById<Spinner>(R.id.probe_port_range_spinner).setSelection(PortScanner.PRESETS.lastIndex)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.probe_custom_ports_layout).visibility)
        a.findViewById<EditText>(R.id.probe_host_input).setText("127.0.0.1")
        a.findViewById<EditText>(R.id.probe_custom_ports_input).setText("http")
        a.findViewById<Button>(R.id.probe_start_btn).performClick()
        assertTrue(lines(a).single().startsWith("[ERROR]"))

        val loopback = InetAddress.getLoopbackAddress()
        ServerSocket(0, 1, loopback).use { server ->
            val closed = ServerSocket(0, 1, loopback).use { it.localPort }
            a.findViewById<EditText>(R.id.probe_custom_ports_input).setText("${server.localPort}, $closed")
            a.findViewById<View>(R.id.probe_open_only_toggle).performClick()
            // A second target field, blank, is left out.
            a.findViewById<Button>(R.id.probe_add_target_btn).performClick()
            assertEquals(listOf("127.0.0.1"), a.collectTargets())
            a.findViewById<Button>(R.id.probe_start_btn).performClick()
            val deadline = System.currentTimeMillis() + 10_000
            while (lines(a).none { it.startsWith("Scan complete") } && System.currentTimeMillis() < deadline) {
                Thread.sleep(50)
                shadowOf(Looper.getMainLooper()).idle()
            }
        }
        val out = lines(a)
        assertTrue(out.any { it.startsWith("[OPEN] 127.0.0.1:") })
        // Open-only: the refused port is counted but not listed.
        assertTrue(out.none { it.startsWith("[CLOSED]") })
        assertTrue(out.last().startsWith("Scan complete: 1 open of 2 ports"))
        assertTrue(a.findViewById<Button>(R.id.probe_start_btn).isEnabled)
    }
}
