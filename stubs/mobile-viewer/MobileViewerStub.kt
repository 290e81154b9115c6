package com.fendalin.stubs.mobileviewer

import com.fendalin.stubs.http.StubHttp
import fi.iki.elonen.NanoHTTPD
import org.json.JSONArray
import org.json.JSONObject
import java.util.concurrent.CountDownLatch

/**
 * STAND-IN for the Desktop View / mobile-viewer server (not the real one, which can't be had): a
 * NanoHTTPD server on 127.0.0.1 answering what ui/mobileviewer/MobileViewerTabController sends and
 * reads. It keeps the JPEG frames it is pushed (in memory) and answers from them:
 *
 *   POST /screen/push   image/jpeg body, Bearer token      -> {"success":true,"frame":N}
 *   GET  /screen/latest                                    -> the last frame (image/jpeg), 404 before any
 *   GET  /api/device-bridge/status                         -> {"ready","bridge":{known_backends,auth_configured},"frames"}
 *   GET  /api/device-bridge/capabilities  Bearer token     -> {"backends":{name:[commands]}}
 *
 * With a token, a push or capabilities request without it (Authorization: Bearer, or
 * X-Device-Bridge-Token) is refused with 401; a body that is not a JPEG (FF D8 … FF D9) with 415.
 * The device bridge is ready once the server has a backend; [backends] are the commands it offers.
 * In tests: `val mv = MobileViewerStub.launch("token")`, point the app's mobile-viewer server URL at
 * `mv.baseUrl`, read `mv.frames`, `mv.stop()`. Alone: `mvn -B -q test-compile exec:java
 * -Dexec.classpathScope=test -Dexec.mainClass=com.fendalin.stubs.mobileviewer.MobileViewerStub
 * -Dmobileviewer.stub.port=8090 -Dmobileviewer.stub.token=T`.
 */
class MobileViewerStub(
    private val token: String?,
    private val backends: Map<String, List<String>> = mapOf("adb" to listOf("tap", "swipe", "text", "key")),
    port: Int = 0,
) : NanoHTTPD(HOST, port) {

    companion object {
        const val HOST = "127.0.0.1"

        fun launch(token: String? = null, port: Int = 0): MobileViewerStub =
            MobileViewerStub(token?.takeIf { it.isNotBlank() }, port = port).apply { start(SOCKET_READ_TIMEOUT, true) }

        @JvmStatic
        fun main(args: Array<String>) {
            val stub = launch(System.getProperty("mobileviewer.stub.token"), System.getProperty("mobileviewer.stub.port")?.toIntOrNull() ?: 0)
            println("[mobile-viewer] listening at ${stub.baseUrl}")
            CountDownLatch(1).await()
        }
    }

    /** The URL to give the app as its mobile-viewer server (admin mobile_viewer_server_url). */
    val baseUrl: String get() = "http://$HOST:$listeningPort"

    private val stored = mutableListOf<ByteArray>()

    /** Copies of the frames received, oldest first. */
    val frames: List<ByteArray> get() = synchronized(stored) { stored.map { it.copyOf() } }

    override fun serve(session: IHTTPSession): Response = try {
        val path = session.uri.trimEnd('/')
        when {
            path == "/screen/push" && session.method == Method.POST -> push(session)
            path == "/screen/latest" && session.method == Method.GET -> latest()
            path == "/api/device-bridge/status" && session.method == Method.GET -> status()
            path == "/api/device-bridge/capabilities" && session.method == Method.GET ->
                if (!authorized(session)) refused() else reply(Response.Status.OK, JSONObject().put("backends", JSONObject(backends.mapValues { JSONArray(it.value) })))
            else -> reply(Response.Status.NOT_FOUND, JSONObject().put("error", "Not found"))
        }
    } catch (e: Exception) {
        reply(Response.Status.INTERNAL_ERROR, JSONObject().put("error", e.message ?: "error"))
    }

    private fun authorized(session: IHTTPSession): Boolean {
        if (token == null) return true
        val bearer = session.headers["authorization"]?.removePrefix("Bearer ")?.trim()
        return bearer == token || session.headers["x-device-bridge-token"]?.trim() == token
    }

    private fun push(session: IHTTPSession): Response {
        if (!authorized(session)) return refused()
        val body = readBody(session)
        val jpeg = body.size > 4 && body[0] == 0xFF.toByte() && body[1] == 0xD8.toByte() &&
            body[body.size - 2] == 0xFF.toByte() && body[body.size - 1] == 0xD9.toByte()
        if (!jpeg) return reply(Response.Status.UNSUPPORTED_MEDIA_TYPE, JSONObject().put("error", "Expected a JPEG frame"))
        val n = synchronized(stored) { stored.add(body); stored.size }
        return reply(Response.Status.OK, JSONObject().put("success", true).put("frame", n))
    }

    private fun latest(): Response {
        val last = synchronized(stored) { stored.lastOrNull() } ?: return reply(Response.Status.NOT_FOUND, JSONObject().put("error", "No frame yet"))
        return newFixedLengthResponse(Response.Status.OK, "image/jpeg", last.inputStream(), last.size.toLong())
    }

    private fun status(): Response = reply(Response.Status.OK, JSONObject()
        .put("ready", backends.isNotEmpty())
        .put("bridge", JSONObject().put("known_backends", JSONArray(backends.keys.toList())).put("auth_configured", token != null))
        .put("frames", synchronized(stored) { stored.size }))

    private fun refused() = reply(Response.Status.UNAUTHORIZED, JSONObject().put("error", "Invalid or missing token"))

    private fun readBody(session: IHTTPSession): ByteArray = StubHttp.body(session)

    private fun reply(status: Response.Status, json: JSONObject): Response =
        newFixedLengthResponse(status, "application/json", json.toString())
}
