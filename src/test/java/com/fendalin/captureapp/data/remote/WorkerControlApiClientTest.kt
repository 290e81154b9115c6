package com.fendalin.captureapp.data.remote

import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class WorkerControlApiClientTest {

    private lateinit var server: HttpServer
    private var status = 200
    private var reply = ""
    private var lastPath = ""
    private var lastMethod = ""
    private var lastAuth: String? = null
    private var lastBody = ""
    private var hits = 0

    @Before
    fun start() {
        server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { ex ->
            hits++
            lastPath = ex.requestURI.path
            lastMethod = ex.requestMethod
            lastAuth = ex.requestHeaders.getFirst("Authorization")
            lastBody = ex.requestBody.readBytes().toString(Charsets.UTF_8)
            val bytes = reply.toByteArray()
            ex.sendResponseHeaders(status, bytes.size.toLong())
            ex.responseBody.use { it.write(bytes) }
        }
        server.start()
    }

    @After
    fun stop() = server.stop(0)

    private fun client(token: String? = "tok") = WorkerControlApiClient("http://127.0.0.1:${server.address.port}/api/", token)

    @Test
    fun getWorkersParsesRowsDropsRowsWithoutIdAndSendsBearer() = runBlocking {
        reply = """{"workers":[{"worker_id":"w1","status":"running","extra":"step 3"},{"status":"idle"},{"id":"w2"}]}"""
        val r = client().getWorkers()
        assertEquals("/api/workers/list.php", lastPath)
        assertEquals("Bearer tok", lastAuth)
        val list = (r as OrchestratorResult.Success).data
        assertEquals(listOf("w1", "w2"), list.map { it.workerId })
        assertEquals("step 3", list[0].extra)
        assertEquals("unknown", list[1].status)
        assertNull(list[1].extra)
    }

    @Test
    fun errorsCarryServerMessageOrHttpCodeAndBlankTokenMakesNoRequest() = runBlocking {
        status = 403
        reply = """{"error":"bad token"}"""
        assertEquals(OrchestratorResult.Error("bad token", 403), client().getWorkers())
        reply = "nope"
        assertEquals(OrchestratorResult.Error("HTTP 403", 403), client().sendCommand("w1", "stop", null))
        val before = hits
        val r = client(token = " ").getWorkers()
        assertEquals(0, (r as OrchestratorResult.Error).code)
        assertEquals(before, hits)
    }

    @Test
    fun sendCommandPostsActionAndStepOnlyWhenGivenAndHonoursOkFalse() = runBlocking {
        reply = """{"ok":true}"""
        assertTrue(client().sendCommand("w1", "go_to_step", "12") is OrchestratorResult.Success)
        assertEquals("POST", lastMethod)
        assertEquals("/api/workers/command.php", lastPath)
        val sent = JSONObject(lastBody)
        assertEquals("w1", sent.getString("worker_id"))
        assertEquals("go_to_step", sent.getString("action"))
        assertEquals("12", sent.getString("step_id"))

        client().sendCommand("w1", "pause", null)
        assertFalse(JSONObject(lastBody).has("step_id"))

        reply = """{"ok":false,"message":"worker offline"}"""
        assertEquals(OrchestratorResult.Error("worker offline", 200), client().sendCommand("w1", "start", null))
    }
}
