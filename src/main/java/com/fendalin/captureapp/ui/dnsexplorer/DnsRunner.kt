/*
 * Resolves DNS records and domain registration data, reporting failures as text rows or strings.
 * lookup takes one of three routes: the platform resolver for address types, an HTTPS JSON query,
 * or a hand-built UDP query to a user-given server whose binary reply is walked with readName.
 * whois fetches RDAP JSON over HTTPS, and formatRdap flattens it into labelled lines. The object
 * holds no mutable state, so calls are independent, and every call does blocking network I/O on
 * the calling thread.
 */
package com.fendalin.captureapp.ui.dnsexplorer

import android.util.Log
import java.io.ByteArrayOutputStream
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.Inet4Address
import java.net.Inet6Address
import java.net.InetAddress
import java.net.URL
import java.net.URLEncoder
import java.net.UnknownHostException
import javax.net.ssl.HttpsURLConnection
import org.json.JSONObject

object DnsRunner {

    /**
     * Maps type names to DNS QTYPE codes. The UDP path uses it forward to encode a query and in
     * reverse to name answer types; names missing here are rejected there.
     */
    private val RECORD_TYPES = mapOf(
        "A" to 1, "NS" to 2, "CNAME" to 5, "SOA" to 6,
        "PTR" to 12, "MX" to 15, "TXT" to 16, "AAAA" to 28,
    )

    /**
     * Never throws: failures return a single record whose value starts with "Error:". A and AAAA
     * use the system resolver; other types go to the public DNS-over-HTTPS JSON API at dns.google.
     * A custom server ("host" or "host:port", port 53 by default) is asked directly over UDP.
     */
    fun lookup(domain: String, type: String, customDns: String = ""): List<DnsRecord> {
        return try {
            // The custom-server and resolver routes get the uppercased type. dohLookup gets the
            // caller's spelling, which also appears in its returned records and in the error row
            // below.
            if (customDns.isNotBlank()) udpLookup(domain, type.uppercase(), customDns)
            else when (type.uppercase()) {
                "A", "AAAA" -> resolveIp(domain, type.uppercase())
                else        -> dohLookup(domain, type)
            }
        } catch (e: Exception) {
            Log.e("DnsRunner", "lookup $type $domain: ${e.message}", e)
            listOf(DnsRecord(type, domain, "Error: ${e.message}"))
        }
    }

    private fun resolveIp(domain: String, type: String): List<DnsRecord> {
        return try {
            // The system resolver may return IPv4 and IPv6 addresses together, so the filter keeps
            // only the requested family. The third clause never applies, because lookup passes
            // only A or AAAA here.
            val addrs = InetAddress.getAllByName(domain)
            val filtered = addrs.filter { addr ->
                (type == "A" && addr is Inet4Address) ||
                (type == "AAAA" && addr is Inet6Address) ||
                (type != "A" && type != "AAAA")
            }
            // An empty result, such as AAAA for a host with only IPv4 addresses, becomes a single
            // placeholder row.
            filtered.map { DnsRecord(type, domain, it.hostAddress ?: "") }
                .ifEmpty { listOf(DnsRecord(type, domain, "No records found")) }
        } catch (e: UnknownHostException) {
            // Only an unknown host is handled here; any other exception reaches lookup's catch.
            listOf(DnsRecord(type, domain, "Host not found"))
        }
    }

    private fun dohLookup(domain: String, type: String): List<DnsRecord> {
        return try {
            val encoded = URLEncoder.encode(domain, "UTF-8")
            val encodedType = URLEncoder.encode(type, "UTF-8")
            // The domain and type are URL-encoded so that characters such as '&' cannot break the
            // query string.
            val conn = (URL("https://dns.google/resolve?name=$encoded&type=$encodedType")
                .openConnection() as HttpsURLConnection).apply {
                requestMethod  = "GET"
                setRequestProperty("Accept", "application/dns-json")
                connectTimeout = 10_000
                readTimeout    = 10_000
            }
            val code = conn.responseCode
            // A non-200 status becomes one row such as "HTTP 400" rather than an exception.
            if (code != 200) { conn.disconnect(); return listOf(DnsRecord(type, domain, "HTTP $code")) }
            val resp = conn.inputStream.bufferedReader().readText()
            conn.disconnect()
            val json = JSONObject(resp)
            // A reply without an Answer array yields a placeholder row.
            val answers = json.optJSONArray("Answer")
                ?: return listOf(DnsRecord(type, domain, "No records found"))
            (0 until answers.length()).map { i ->
                val a = answers.getJSONObject(i)
                // Every answer is labelled with the requested type, even a different type in the
                // chain such as a CNAME. The name falls back to the queried domain, and the TTL
                // falls back to 0.
                DnsRecord(
                    type  = type,
                    name  = a.optString("name", domain),
                    value = a.optString("data", ""),
                    ttl   = a.optInt("TTL", 0),
                )
            }
        } catch (e: Exception) {
            Log.e("DnsRunner", "dohLookup: ${e.message}", e)
            listOf(DnsRecord(type, domain, "Error: ${e.message}"))
        }
    }

    /** One standard query (RD set) to [server], the answer section read from its reply. */
    private fun udpLookup(domain: String, type: String, server: String): List<DnsRecord> {
        // Unsupported type names fail before any socket is opened.
        val qtype = RECORD_TYPES[type] ?: return listOf(DnsRecord(type, domain, "Error: unsupported type $type"))
        // One colon means host:port; an IPv6 address (several colons) keeps port 53.
        val hasPort = server.count { it == ':' } == 1
        val host = if (hasPort) server.substringBefore(':') else server
        val port = if (hasPort) server.substringAfter(':').toIntOrNull() ?: 53 else 53
        val id = (0..0xffff).random()
        val query = ByteArrayOutputStream().apply {
            // The 12-byte header holds the id as high and low byte, then flags 0x0100 with only
            // recursion desired set, then a question count of 1 and zero answer, authority and
            // additional counts.
            write(byteArrayOf((id shr 8).toByte(), id.toByte(), 1, 0, 0, 1, 0, 0, 0, 0, 0, 0))
            // Each label is written as a length byte followed by its bytes, so "example.com."
            // becomes 7 example 3 com. The trailing dot is trimmed first so that no empty label is
            // written.
            domain.trimEnd('.').split('.').forEach { label -> label.toByteArray().let { write(it.size); write(it) } }
            // A zero byte ends the name, followed by the 16-bit QTYPE and QCLASS 1 (IN).
            write(byteArrayOf(0, (qtype shr 8).toByte(), qtype.toByte(), 0, 1))
        }.toByteArray()
        // Replies longer than this buffer are truncated by the datagram receive.
        val buf = ByteArray(4096)
        // receive waits at most five seconds. A timeout throws, and lookup turns it into an Error
        // row.
        DatagramSocket().use { socket ->
            socket.soTimeout = 5_000
            socket.send(DatagramPacket(query, query.size, InetAddress.getByName(host), port))
            socket.receive(DatagramPacket(buf, buf.size))
        }
        // Reads a big-endian 16-bit value; bytes 0x01 0x2C give 300.
        fun u16(at: Int) = ((buf[at].toInt() and 0xff) shl 8) or (buf[at + 1].toInt() and 0xff)
        // Name 3 (NXDOMAIN) reads like the system resolver's miss; other error codes are shown as is.
        when (val rcode = buf[3].toInt() and 0x0f) {
            // The rcode is the low four bits of header byte 3, and only 0 goes on to parse
            // answers.
            0 -> {}
            3 -> return listOf(DnsRecord(type, domain, "Host not found"))
            else -> return listOf(DnsRecord(type, domain, "Error: server answered rcode $rcode"))
        }
        // Skips the 12-byte header and the echoed question, which is its name plus 4 bytes of
        // QTYPE and QCLASS. This leaves pos at the first answer.
        var pos = readName(buf, 12).second + 4
        // u16(6) is the header's answer count, so authority and additional records are never read.
        // The lambda advances pos, which is why each record starts where the previous record's
        // data ended.
        val records = (0 until u16(6)).map {
            val (name, afterName) = readName(buf, pos)
            val rtype = u16(afterName)
            // The TTL is two 16-bit halves joined into 32 bits; 0x0000 and 0x012C give 300.
            val ttl = ((u16(afterName + 4).toLong() shl 16) or u16(afterName + 6).toLong()).toInt()
            val rdLen = u16(afterName + 8)
            // After the name come type, class, TTL and data length, 10 bytes in all, so record
            // data starts at afterName + 10. The class is skipped unread.
            val rd = afterName + 10
            pos = rd + rdLen
            // Answer codes are named by reverse lookup in RECORD_TYPES; an unlisted code is shown
            // as its number, and its data as hex.
            val label = RECORD_TYPES.entries.firstOrNull { it.value == rtype }?.key ?: rtype.toString()
            // MX data is a 16-bit preference followed by a name, giving for example "10
            // mail.example.com". TXT data is a run of length-prefixed strings joined with spaces.
            // SOA shows only the primary server and mailbox names.
            val value = when (label) {
                "A", "AAAA" -> InetAddress.getByAddress(buf.copyOfRange(rd, rd + rdLen)).hostAddress ?: ""
                "NS", "CNAME", "PTR" -> readName(buf, rd).first
                "MX" -> "${u16(rd)} ${readName(buf, rd + 2).first}"
                "TXT" -> generateSequence(rd) { it + 1 + (buf[it].toInt() and 0xff) }.takeWhile { it < rd + rdLen }
                    .joinToString(" ") { String(buf, it + 1, buf[it].toInt() and 0xff) }
                "SOA" -> readName(buf, rd).let { (mname, next) -> "$mname ${readName(buf, next).first}" }
                else -> buf.copyOfRange(rd, rd + rdLen).joinToString("") { "%02x".format(it) }
            }
            // Unlike the HTTPS route, each row carries the answer's own type and owner name.
            DnsRecord(label, name, value, ttl)
        }
        return records.ifEmpty { listOf(DnsRecord(type, domain, "No records found")) }
    }

    /** A (possibly compressed) name at [start]: the dotted name and the offset just after it. */
    private fun readName(buf: ByteArray, start: Int): Pair<String, Int> {
        val labels = mutableListOf<String>()
        var pos = start
        // end records where reading resumes after the first compression pointer, because after a
        // jump pos no longer tracks the name's end in the message.
        var end = -1
        while (true) {
            val len = buf[pos].toInt() and 0xff
            // A zero length byte ends the name, and pos moves past it.
            if (len == 0) { pos++; break }
            // When the top two bits are set, this is a 2-byte pointer whose low 14 bits give an
            // offset to jump to; 0xC0 0x0C points to offset 12, the question name.
            if (len and 0xc0 == 0xc0) {
                // Only the first pointer sets end; later pointers in a chain leave it alone.
                if (end < 0) end = pos + 2
                pos = ((len and 0x3f) shl 8) or (buf[pos + 1].toInt() and 0xff)
            } else {
                // Labels are decoded with the platform default charset.
                labels += String(buf, pos + 1, len)
                pos += len + 1
            }
        }
        // Without any pointer, the name ends at pos, just past its zero byte.
        return labels.joinToString(".") to (if (end >= 0) end else pos)
    }

    /**
     * Queries the RDAP redirector at rdap.org and follows its redirect. It returns formatted text,
     * "HTTP code: ..." on a non-200 status, or "Error: ..." when an exception occurs.
     */
    fun whois(domain: String): String {
        return try {
            val encoded = URLEncoder.encode(domain, "UTF-8")
            val conn = (URL("https://rdap.org/domain/$encoded")
                .openConnection() as HttpsURLConnection).apply {
                requestMethod  = "GET"
                setRequestProperty("Accept", "application/rdap+json")
                connectTimeout = 15_000
                readTimeout    = 15_000
                instanceFollowRedirects = true
            }
            val code = conn.responseCode
            if (code != 200) {
                conn.disconnect()
                return "HTTP $code: Could not retrieve WHOIS data"
            }
            val body = conn.inputStream.bufferedReader().readText()
            conn.disconnect()
            formatRdap(body, domain)
        } catch (e: Exception) {
            Log.e("DnsRunner", "whois: ${e.message}", e)
            "Error: ${e.message}"
        }
    }

    /**
     * If the body does not parse as JSON, it is returned unchanged.
     */
    private fun formatRdap(json: String, domain: String): String {
        return try {
            val obj = JSONObject(json)
            val sb  = StringBuilder()

            sb.appendLine("Domain: ${obj.optString("ldhName", domain)}")

            obj.optJSONArray("status")?.let { arr ->
                sb.append("Status: ")
                // Statuses are space-separated and end with a trailing space.
                for (i in 0 until arr.length()) sb.append("${arr.get(i)} ")
                sb.appendLine()
            }

            obj.optJSONArray("events")?.let { arr ->
                for (i in 0 until arr.length()) {
                    val ev = arr.getJSONObject(i)
                    val action = ev.optString("eventAction", "")
                    val date   = ev.optString("eventDate", "")
                    // Events without an action are skipped. The first letter is capitalised, so
                    // "expiration" prints as "Expiration:" followed by the date.
                    if (action.isNotEmpty())
                        sb.appendLine("${action.replaceFirstChar{ c -> c.uppercase() }}: $date")
                }
            }

            obj.optJSONArray("nameservers")?.let { arr ->
                if (arr.length() > 0) {
                    sb.appendLine("Nameservers:")
                    for (i in 0 until arr.length())
                        sb.appendLine("  ${arr.getJSONObject(i).optString("ldhName", "")}")
                }
            }

            obj.optJSONArray("entities")?.let { entities ->
                for (i in 0 until entities.length()) {
                    val e = entities.getJSONObject(i)
                    val roles = e.optJSONArray("roles")
                    val vcard = e.optJSONArray("vcardArray")
                    // Only entities with both roles and a vCard are printed. Each shows a
                    // bracketed role list, then each property from the vCard array at index 1
                    // whose value at index 3 is non-blank, as "key: value". Structured values such
                    // as addresses print as their JSON text.
                    if (roles != null && vcard != null) {
                        // The leading newline puts a blank line before each entity block.
                        sb.appendLine("\n[${(0 until roles.length()).map{ roles.get(it) }.joinToString(", ")}]")
                        vcard.optJSONArray(1)?.let { fields ->
                            for (j in 0 until fields.length()) {
                                val field = fields.optJSONArray(j) ?: continue
                                val key   = field.optString(0, "")
                                val value = field.opt(3)
                                if (key.isNotEmpty() && !value?.toString().isNullOrBlank())
                                    sb.appendLine("  $key: $value")
                            }
                        }
                    }
                }
            }

            sb.toString()
        } catch (e: Exception) { json }
    }
}
