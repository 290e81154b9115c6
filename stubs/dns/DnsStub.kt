package com.fendalin.stubs.dns

import java.io.ByteArrayOutputStream
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import kotlin.concurrent.thread

/**
 * STAND-IN for a DNS server (a custom resolver the DNS Explorer is pointed at; none can be had
 * here): a UDP server on 127.0.0.1 that answers standard queries from the zone records it is
 * given ([add]), NXDOMAIN for a name it has no records for. Record data is written in wire
 * form for A, AAAA, MX, TXT, NS, CNAME and PTR.
 *
 *     val dns = DnsStub.launch().apply { add("site.test", "MX", "10 mail.site.test") }
 *     … DnsRunner.lookup("site.test", "MX", dns.server) …      // "127.0.0.1:<port>"
 *     dns.stop()
 */
class DnsStub private constructor(private val socket: DatagramSocket) {

    private val types = mapOf("A" to 1, "NS" to 2, "CNAME" to 5, "PTR" to 12, "MX" to 15, "TXT" to 16, "AAAA" to 28)
    private val zone = mutableListOf<Triple<String, Int, String>>()

    val server: String get() = "127.0.0.1:${socket.localPort}"

    @Synchronized
    fun add(name: String, type: String, value: String) { zone += Triple(name.lowercase(), types.getValue(type), value) }

    fun stop() = socket.close()

    private fun serve() {
        val buf = ByteArray(512)
        while (!socket.isClosed) {
            val packet = DatagramPacket(buf, buf.size)
            try { socket.receive(packet) } catch (_: Exception) { return }
            val reply = answer(buf.copyOf(packet.length))
            socket.send(DatagramPacket(reply, reply.size, packet.socketAddress))
        }
    }

    private fun answer(query: ByteArray): ByteArray {
        var pos = 12
        val labels = mutableListOf<String>()
        while (query[pos].toInt() != 0) { val len = query[pos].toInt(); labels += String(query, pos + 1, len); pos += len + 1 }
        val qEnd = pos + 5
        val qtype = ((query[pos + 1].toInt() and 0xff) shl 8) or (query[pos + 2].toInt() and 0xff)
        val name = labels.joinToString(".").lowercase()
        val known = synchronized(this) { zone.filter { it.first == name } }
        val hits = known.filter { it.second == qtype }
        val out = ByteArrayOutputStream()
        out.write(query, 0, 2)
        out.write(byteArrayOf(0x81.toByte(), (0x80 or if (known.isEmpty()) 3 else 0).toByte(), 0, 1, 0, hits.size.toByte(), 0, 0, 0, 0))
        out.write(query, 12, qEnd - 12)
        for ((_, type, value) in hits) {
            val data = rdata(type, value)
            out.write(byteArrayOf(0xc0.toByte(), 12, 0, type.toByte(), 0, 1, 0, 0, 0x0e, 0x10, (data.size shr 8).toByte(), data.size.toByte()))
            out.write(data)
        }
        return out.toByteArray()
    }

    private fun rdata(type: Int, value: String): ByteArray = when (type) {
        1, 28 -> InetAddress.getByName(value).address
        15 -> value.split(' ').let { (pref, host) -> byteArrayOf(0, pref.toInt().toByte()) + wireName(host) }
        16 -> value.toByteArray().let { byteArrayOf(it.size.toByte()) + it }
        else -> wireName(value)
    }

    private fun wireName(name: String): ByteArray = ByteArrayOutputStream().apply {
        name.trimEnd('.').split('.').forEach { write(it.length); write(it.toByteArray()) }
        write(0)
    }.toByteArray()

    companion object {
        fun launch(): DnsStub = DnsStub(DatagramSocket(0, InetAddress.getByName("127.0.0.1"))).also { thread(isDaemon = true) { it.serve() } }
    }
}
