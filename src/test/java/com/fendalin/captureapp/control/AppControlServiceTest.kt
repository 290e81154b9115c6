package com.fendalin.captureapp.control

import fi.iki.elonen.NanoHTTPD
import java.net.HttpURLConnection
import java.net.URL
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppControlServiceTest {

    private var token: String? = "secret"
    private val server = AppControlService.ControlServer(0) { token }.also { it.start(NanoHTTPD.SOCKET_READ_TIMEOUT, true) }

    @After
    fun tearDown() {
        server.stop()
        AppControlService.stateProvider = null
        AppControlService.commandCallback = null
    }

    private fun call(path: String, auth: String?, body: String? = null): Pair<Int, String> {
        val c = URL("http://127.0.0.1:${server.listeningPort}$path").openConnection() as HttpURLConnection
        auth?.let { c.setRequestProperty("Authorization", it) }
        if (body != null) {
            c.requestMethod = "POST"
            c.doOutput = true
            c.setRequestProperty("Content-Type", "application/json")
            c.outputStream.use { it.write(body.toByteArray()) }
        }
        val code = c.responseCode
        val text = (if (code < 400) c.inputStream else c.errorStream).bufferedReader().use { it.readText() }
        return code to text
    }

    @Test
    fun requestsNeedTheStoredAdminToken() {
        assertEquals(401, call("/state", null).first)
        assertEquals(401, call("/state", "Bearer wrong").first)
        token = null
        assertEquals(401, call("/state", "Bearer ").first)
    }

    @Test
    fun stateAndCommandsGoToTheHostCallbacks() {
        AppControlService.stateProvider = { JSONObject().put("current_tab", "homeTab") }
        AppControlService.commandCallback = { action, params -> JSONObject().put("ok", true).put("ran", action + ":" + params.optString("tab_id")) }
        assertEquals("homeTab", JSONObject(call("/state", "Bearer secret").second).getString("current_tab"))
        val (code, text) = call("/command", "Bearer secret", """{"action":"navigate_tab","params":{"tab_id":"notesTab"}}""")
        assertEquals(200, code)
        assertEquals("navigate_tab:notesTab", JSONObject(text).getString("ran"))
        assertEquals(400, call("/command", "Bearer secret", """{"params":{}}""").first)
    }
}
