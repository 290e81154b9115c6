package com.fendalin.captureapp.ui.networkprobe

import java.net.InetAddress
import java.net.ServerSocket
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test

class PortScannerTest {

    @Test
    fun parsesPortListsAndRanges() {
        assertEquals(listOf(22, 80, 8000, 8001, 8002), PortScanner.parsePorts("80, 22;8000-8002 80"))
        assertEquals(emptyList<Int>(), PortScanner.parsePorts("  "))
        assertThrows(IllegalArgumentException::class.java) { PortScanner.parsePorts("22, http") }
        assertThrows(IllegalArgumentException::class.java) { PortScanner.parsePorts("90-80") }
        assertThrows(IllegalArgumentException::class.java) { PortScanner.parsePorts("0, 70000") }
    }

    @Test
    fun customPresetHasNoPortsOfItsOwn() {
        assertEquals(null, PortScanner.PRESETS.last().second)
        assertEquals(1024, PortScanner.PRESETS.first { it.first.startsWith("Well-known") }.second!!.size)
    }

    @Test
    fun listeningPortIsOpenAndRefusedPortIsClosed() {
        val loopback = InetAddress.getLoopbackAddress()
        ServerSocket(0, 1, loopback).use { server ->
            val open = PortScanner.scanPort(loopback.hostAddress!!, server.localPort, 1000)
            assertEquals("OPEN", open.status)
        }
        // A port freed just now refuses connections.
        val freed = ServerSocket(0, 1, loopback).use { it.localPort }
        assertEquals("CLOSED", PortScanner.scanPort(loopback.hostAddress!!, freed, 1000).status)
        assertEquals("SSH", PortScanner.serviceName(22))
    }
}
