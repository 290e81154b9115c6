/*
 * Tests SpeedtestRunner against a local NanoHTTPD server that serves ping, download and upload
 * scripts under /api. The runner takes either a script URL or the folder URL, derives the folder,
 * and measures download and upload rates. Failures are reported in the result's error field rather
 * than thrown. Each server binds an ephemeral port on the loopback address and is stopped in a
 * finally block, so a failed assertion does not leave it running.
 */
package com.fendalin.captureapp.speedtest

import fi.iki.elonen.NanoHTTPD
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SpeedtestRunnerTest {

    @Test
    fun endpointBaseIsTheFolderOfTheScripts() {
        // The base is the folder that holds the scripts. A trailing slash is removed, a script
        // name and its query are stripped, surrounding spaces are trimmed, and a .PHP name is
        // recognised in upper case too.
        assertEquals("https://h.example/api", SpeedtestRunner.endpointBase("https://h.example/api/"))
        assertEquals("https://h.example/api", SpeedtestRunner.endpointBase("https://h.example/api/speedtest_ping.php?x=1"))
        assertEquals("https://h.example/api", SpeedtestRunner.endpointBase(" https://h.example/api/index.PHP "))
    }

    private class SlowStream(data: ByteArray) : java.io.ByteArrayInputStream(data) {
        override fun read(b: ByteArray, off: Int, len: Int): Int {
            // pos is the stream's read position, so the sleep happens only on the first read. Each
            // download then takes at least 20 ms without slowing later chunks.
            if (pos == 0) Thread.sleep(20)
            return super.read(b, off, len)
        }
    }

    /** Serves the three scripts under /api; ping can be made to answer 404. */
    private class Server(private val pingMissing: Boolean) : NanoHTTPD("127.0.0.1", 0) {
        /**
         * Routes by request path; any other path returns an empty 404.
         */
        override fun serve(session: IHTTPSession): Response = when (session.uri) {
            "/api/speedtest_ping.php" ->
                if (pingMissing) newFixedLengthResponse(Response.Status.NOT_FOUND, "text/plain", "no")
                else newFixedLengthResponse("pong")
            // Both transfers take a few milliseconds at least, so the rates are measurable on a fast machine.
            "/api/speedtest_download.php" -> newFixedLengthResponse(
                Response.Status.OK, "application/octet-stream", SlowStream(ByteArray(1_000_000)), 1_000_000
            )
            "/api/speedtest_upload.php" -> {
                // Parsing the body reads the whole upload before the reply is sent, and the sleep
                // gives the upload a duration above zero.
                session.parseBody(HashMap())
                Thread.sleep(20)
                newFixedLengthResponse("ok")
            }
            else -> newFixedLengthResponse(Response.Status.NOT_FOUND, "text/plain", "")
        }
    }

    @Test
    fun runMeasuresAgainstTheEndpointsAndReportsAMissingOne() {
        Server(pingMissing = false).apply { start(NanoHTTPD.SOCKET_READ_TIMEOUT, false) }.let { server ->
            try {
                val r = SpeedtestRunner.run("http://127.0.0.1:${server.listeningPort}/api/speedtest_ping.php")
                // The error text doubles as the assertion message, so a failure shows the runner's
                // reason.
                assertNull(r.error, r.error)
                assertTrue(r.downloadMbps > 0 && r.uploadMbps > 0)
            } finally { server.stop() }
        }
        Server(pingMissing = true).apply { start(NanoHTTPD.SOCKET_READ_TIMEOUT, false) }.let { server ->
            try {
                // Given only the folder, the runner still reaches the ping script, and the ping's
                // 404 status appears in the error text.
                val r = SpeedtestRunner.run("http://127.0.0.1:${server.listeningPort}/api")
                assertTrue(r.error!!.contains("404"))
            } finally { server.stop() }
        }
        // An empty URL yields this fixed error message.
        assertEquals("Endpoint URL is empty", SpeedtestRunner.run("").error)
    }
}
