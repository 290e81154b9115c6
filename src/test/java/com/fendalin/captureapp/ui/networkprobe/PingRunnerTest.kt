package com.fendalin.captureapp.ui.networkprobe

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class PingRunnerTest {

    @Test
    fun parsesReplyAndFailureLines() {
        val reply = PingRunner.parse("64 bytes from 8.8.8.8: icmp_seq=3 ttl=117 time=12.4 ms")!!
        assertEquals(PingResultItem(3, "8.8.8.8", 64, 117, 12.4, true), reply)
        // With a resolved name, the address in brackets is the target.
        assertEquals("8.8.8.8", PingRunner.parse("64 bytes from dns.google (8.8.8.8): icmp_seq=1 ttl=117 time=9 ms")!!.target)

        val failure = PingRunner.parse("From 192.168.1.1 icmp_seq=2 Destination Host Unreachable")!!
        assertFalse(failure.success)
        assertEquals(2, failure.seq)
        assertEquals("Destination Host Unreachable", failure.note)

        assertNull(PingRunner.parse("PING 8.8.8.8 (8.8.8.8) 56(84) bytes of data."))
        assertNull(PingRunner.parse("4 packets transmitted, 3 received, 25% packet loss, time 3004ms"))
    }

    @Test
    fun sessionReportsMissingSequencesAsTimeouts() {
        val s = PingRunner.Session("10.0.0.1", 4)
        assertEquals(1, s.feed("64 bytes from 10.0.0.1: icmp_seq=1 ttl=64 time=1.0 ms").size)
        // seq 2 never answered: it is reported before seq 3.
        val gap = s.feed("64 bytes from 10.0.0.1: icmp_seq=3 ttl=64 time=1.0 ms")
        assertEquals(listOf(2, 3), gap.map { it.seq })
        assertEquals("Request timed out", gap[0].note)
        assertTrue(gap[1].success)
        assertTrue(s.feed("--- 10.0.0.1 ping statistics ---").isEmpty())
        // The run ends before seq 4 came back.
        val tail = s.finish()
        assertEquals(listOf(4), tail.map { it.seq })
        assertFalse(tail[0].success)
    }

    @Test
    fun displayLineMatchesTheProbeAdapterWording() {
        assertTrue(PingResultItem(1, "1.1.1.1", 64, 57, 8.25, true).toDisplayLine().startsWith("Reply from 1.1.1.1"))
        assertTrue(PingResultItem(2, "1.1.1.1", 0, -1, -1.0, false, "Request timed out").toDisplayLine().contains("timed out"))
    }
}
