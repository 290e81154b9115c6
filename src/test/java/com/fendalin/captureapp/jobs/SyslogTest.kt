package com.fendalin.captureapp.jobs

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.fendalin.captureapp.R
import com.fendalin.captureapp.jobs.LocalServerSupport.idle
import com.fendalin.captureapp.jobs.LocalServerSupport.waitUntil
import com.fendalin.captureapp.ui.syslog.SyslogActivity
import com.fendalin.captureapp.ui.syslog.SyslogAdapter
import com.fendalin.captureapp.ui.syslog.SyslogEntry
import com.google.android.material.tabs.TabLayout
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import java.net.InetSocketAddress
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/**
 * The Syslog tool as a user runs it: opened from the grid (a standalone screen), the
 * Syslog Server pane with a high UDP port typed in (514 needs root), a client on 127.0.0.1 sending
 * syslog datagrams, the list, the filter, Clear; and the Logcat pane, whose reader runs the
 * device's `logcat` command.
 */
@RunWith(RobolectricTestRunner::class)
class SyslogTest {

    private lateinit var screen: ActivityController<SyslogActivity>
    private lateinit var activity: SyslogActivity
    private val loopback = InetAddress.getLoopbackAddress()
    private val port = DatagramSocket(0, loopback).use { it.localPort }

    @Before
    fun openSyslogFromTheGrid() {
        val ma = LocalServerSupport.start()
        LocalServerSupport.tapTab(ma, "syslogTab")
        val intent = shadowOf(ma).nextStartedActivity
        assertEquals(SyslogActivity::class.java.name, intent.component!!.className)
        screen = Robolectric.buildActivity(SyslogActivity::class.java, intent).setup()
        activity = screen.get()
        idle()
    }

    @After
    fun close() = screen.pause().stop().destroy().let { }

    private fun <T : View> v(id: Int): T = activity.findViewById(id)
    private fun status() = v<TextView>(R.id.syslogStatus).text.toString()
    private fun tap(id: Int) { v<View>(id).performClick(); idle() }

    private fun rows(): List<String> {
        val list = v<RecyclerView>(R.id.syslogRecycler)
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
        list.layout(0, 0, 720, list.measuredHeight)
        return (0 until list.childCount).map { list.getChildAt(it) }.map { row ->
            listOf(R.id.syslogItemPriority, R.id.syslogItemTag, R.id.syslogItemMessage).joinToString(" | ") { row.findViewById<TextView>(it).text }
        }
    }

    /** Starts the server pane on [port] and waits until its UDP socket is bound. */
    private fun startServer(filter: String = "") {
        v<TabLayout>(R.id.syslogTabLayout).getTabAt(1)!!.select(); idle()
        assertEquals(View.VISIBLE, v<View>(R.id.syslogPort).visibility)
        assertEquals("Syslog server ready", status())
        v<EditText>(R.id.syslogPort).setText(port.toString())
        v<EditText>(R.id.syslogFilter).setText(filter)
        tap(R.id.syslogStartStop)
        assertEquals("Syslog server listening on UDP port $port", status())
        waitUntil("UDP port bound") { runCatching { DatagramSocket(InetSocketAddress(loopback, port)).close() }.isFailure }
    }

    private fun send(message: String) = DatagramSocket(0, loopback).use {
        val bytes = message.toByteArray()
        it.send(DatagramPacket(bytes, bytes.size, loopback, port))
    }

    @Test
    fun syslogServerReceivesWhatAClientSendsAndClears() {
        startServer()
        send("<34>sshd: auth failed for admin")
        waitUntil("first message") { status() == "Syslog: 1 messages (port $port)" }
        send("link up on eth0")
        waitUntil("second message") { status() == "Syslog: 2 messages (port $port)" }
        assertEquals(listOf("CRIT | 127.0.0.1 | sshd: auth failed for admin", "INFO | 127.0.0.1 | link up on eth0"), rows())

        tap(R.id.syslogClear)
        assertEquals("Cleared", status())
        assertEquals(emptyList<String>(), rows())

        tap(R.id.syslogStartStop)
        assertEquals("Stopped", status())
        assertEquals("▶ Start", v<TextView>(R.id.syslogStartStop).text.toString())
    }

    /** A full list (2000 rows) drops its oldest row for each new one, and tells the list view of both. */
    @Test
    fun aFullListDropsItsOldestRowAndSaysSo() {
        val adapter = v<RecyclerView>(R.id.syslogRecycler).adapter as SyslogAdapter
        val notified = LocalServerSupport.notifiedCount(adapter)
        repeat(2001) { adapter.addEntry(SyslogEntry("12:00:00", "INFO", "127.0.0.1", "line $it", "syslog")) }
        assertEquals(2000, adapter.itemCount)
        assertEquals(2000, notified())
        assertEquals("line 1", adapter.getAll().first().message)
    }

    /** The filter is matched against the source and the message; the rest is dropped. */
    @Test
    fun filterKeepsOnlyMatchingMessages() {
        startServer(filter = "ups")
        send("<12>router: fan speed low")
        send("<13>ups: on battery")
        waitUntil("matching message") { status() == "Syslog: 1 messages (port $port)" }
        assertEquals(listOf("NOTICE | 127.0.0.1 | ups: on battery"), rows())
    }

    /**
     * Logcat pane: the reader starts the device's `logcat` command. Robolectric's device has no
     * logcat process and the build host has no such program, so no line arrives; the pane shows
     * it running and stops.
     */
    @Test
    fun logcatPaneStartsTheReaderAndStops() {
        assertEquals(View.GONE, v<View>(R.id.syslogPort).visibility)
        tap(R.id.syslogStartStop)
        assertEquals("Logcat running...", status())
        assertEquals("⏹ Stop", v<TextView>(R.id.syslogStartStop).text.toString())
        // Switching panes stops the running source.
        v<TabLayout>(R.id.syslogTabLayout).getTabAt(1)!!.select(); idle()
        assertEquals("Syslog server ready", status())
        assertEquals("▶ Start", v<TextView>(R.id.syslogStartStop).text.toString())
    }
}
