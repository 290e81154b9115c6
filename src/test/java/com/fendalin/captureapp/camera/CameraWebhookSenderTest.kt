/*
 * Runs a JDK HttpServer on a free port whose /hook context stores each request body as ISO-8859-1
 * text, one character per byte. It answers with the current status and no body.
 * CameraWebhookSender.send is called for several services, and the recorded posts are checked for
 * the payload shape each service gets.
 */
package com.fendalin.captureapp.camera

import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File
import java.net.InetSocketAddress
import java.nio.file.Files

@RunWith(RobolectricTestRunner::class)
class CameraWebhookSenderTest {

    private lateinit var server: HttpServer
    private val bodies = mutableListOf<String>()
    private var status = 204
    private lateinit var dir: File

    @Before
    fun start() {
        server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/hook") { ex ->
            synchronized(bodies) { bodies.add(ex.requestBody.readBytes().toString(Charsets.ISO_8859_1)) }
            ex.sendResponseHeaders(status, -1)
            ex.close()
        }
        server.start()
        dir = Files.createTempDirectory("hook").toFile()
    }

    @After
    fun stop() {
        server.stop(0)
        dir.deleteRecursively()
    }

    private val url get() = "http://127.0.0.1:${server.address.port}/hook"

    /**
     * Creates p1.jpg through pn.jpg, whose contents are img1 through imgn.
     */
    private fun photos(n: Int) = (1..n).map { File(dir, "p$it.jpg").apply { writeText("img$it") } }

    @Test
    fun discordGetsAtMostTenAttachmentsPerPost() {
        // With 12 photos the first post carries p1 to p10 as files[0] to files[9] along with
        // payload_json. The second post carries p11 and p12, with p12 as files[1].
        val result = CameraWebhookSender.send(url, "discord", photos(12), "hello")
        assertTrue(result.message, result.success)
        assertEquals(2, bodies.size)
        assertTrue(bodies[0].contains("name=\"payload_json\""))
        assertTrue(bodies[0].contains("name=\"files[9]\"; filename=\"p10.jpg\""))
        assertFalse(bodies[0].contains("p11.jpg"))
        assertTrue(bodies[1].contains("name=\"files[1]\"; filename=\"p12.jpg\""))
    }

    @Test
    fun teamsGetsOneJsonMessageNamingThePhotos() {
        val result = CameraWebhookSender.send(url, "Teams", photos(2), "site photos")
        assertTrue(result.success)
        assertEquals(1, bodies.size)
        // Teams gets one JSON text made of the message and then each file name on its own line.
        assertTrue(bodies[0].startsWith("{\"text\":\"site photos\\np1.jpg\\np2.jpg\"}"))
    }

    @Test
    fun errorsAreReportedNotThrown() {
        status = 500
        // A 500 reply, an empty url and a missing file each give success false instead of an
        // exception. Only the first call reaches the server, hence one body.
        assertFalse(CameraWebhookSender.send(url, "custom", photos(1), "x").success)
        assertFalse(CameraWebhookSender.send("", "custom", photos(1), "x").success)
        assertFalse(CameraWebhookSender.send(url, "custom", listOf(File(dir, "none.jpg")), "x").success)
        assertEquals(1, bodies.size)
    }
}
