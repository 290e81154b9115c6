/*
 * Listens for syslog messages over UDP on an IO coroutine and turns each datagram into a
 * SyslogEntry for the callback, which therefore runs off the main thread. start first stops any
 * running listener, then opens a socket on the port and loops on receive with a one-second timeout
 * until the job is cancelled. parseSyslog stamps the local receive time, strips an optional <PRI>
 * prefix, maps its severity to a level name and uses the sender's address as the tag. stop cancels
 * the job and closes the shared socket.
 */
package com.fendalin.captureapp.ui.syslog

import android.util.Log
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.SocketTimeoutException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

private const val TAG = "SyslogServer"

private const val BUFFER_SIZE = 4096

/**
 * Background UDP syslog listener.
 * Listens on the given port, reads the priority of each message,
 * and calls [onEntry] for each received message.
 */
class SyslogServer(
    private val onEntry: (SyslogEntry) -> Unit
) {
    private var job: Job? = null
    private var socket: DatagramSocket? = null

    fun start(port: Int = 514) {
        stop()
        job = CoroutineScope(Dispatchers.IO).launch {
            var own: DatagramSocket? = null
            try {
                own = DatagramSocket(port)
                socket = own
                // The timeout makes receive return every second, so isActive is rechecked even
                // when no packets arrive.
                own.soTimeout = 1000
                // Reused for every packet; a datagram longer than 4096 bytes is cut to fit.
                val buf = ByteArray(BUFFER_SIZE)
                while (isActive) {
                    try {
                        val packet = DatagramPacket(buf, buf.size)
                        own.receive(packet)
                        // Only the received length is decoded, using the platform default charset.
                        val raw = String(packet.data, 0, packet.length)
                        val from = packet.address.hostAddress ?: "unknown"
                        parseSyslog(raw, from)?.let { onEntry(it) }
                    } catch (_: SocketTimeoutException) {
                        // normal — keeps loop alive
                    }
                }
            } catch (_: CancellationException) {
                // normal shutdown
            } catch (e: Exception) {
                Log.e(TAG, "syslog server: ${e.message}", e)
            } finally {
                own?.close()
                // The shared field is cleared only if it still holds this job's socket, so a
                // late-finishing old job can't wipe out a socket opened by a newer start.
                if (socket === own) socket = null
            }
        }
    }

    private fun parseSyslog(raw: String, from: String): SyslogEntry? {
        return try {
            val ts = SimpleDateFormat("HH:mm:ss", Locale.US).format(Date())
            // optional leading <PRI> prefix
            val priorityMatch = Regex("^<(\\d+)>(.*)$").find(raw.trim())
            // A missing or non-numeric prefix falls back to 6, which maps to INFO.
            val priNum = priorityMatch?.groupValues?.get(1)?.toIntOrNull() ?: 6
            val msg = priorityMatch?.groupValues?.get(2)?.trim() ?: raw.trim()
            // Severity is the low three bits of PRI; e.g. <34> gives 34 and 7 = 2, so CRIT.
            val level = when (priNum and 0x07) {
                0 -> "EMERG"; 1 -> "ALERT"; 2 -> "CRIT"; 3 -> "ERR"
                4 -> "WARN"; 5 -> "NOTICE"; 6 -> "INFO"; else -> "DEBUG"
            }
            SyslogEntry(
                timestamp = ts,
                priority   = level,
                tag        = from,
                message    = msg,
                source     = "syslog"
            )
        } catch (_: Exception) { null }
    }

    fun stop() {
        try {
            job?.cancel()
            job = null
            // Closing the socket makes a pending receive fail at once instead of waiting for the
            // timeout.
            socket?.close()
            socket = null
        } catch (e: Exception) {
            android.util.Log.e("SyslogServer", "stop: ${e.message}", e)
        }
    }
}
