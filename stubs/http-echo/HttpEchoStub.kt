package com.fendalin.stubs.httpecho

import com.fendalin.stubs.http.StubHttp
import fi.iki.elonen.NanoHTTPD
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CountDownLatch
import org.json.JSONObject

/**
 * STAND-IN: a plain HTTP echo server for the HTTP client, on 127.0.0.1. Every request,
 * whatever its method and path, is kept in [received] and answered with itself as JSON: method,
 * path, query, headers and body. A path "/status/NNN" answers with that status code (the echo
 * still in the body); HEAD gets the headers only.
 *
 * In tests: `val echo = HttpEchoStub.launch()` → `echo.url`, `echo.received`, `echo.stop()`.
 * Alone: `mvn -B -q test-compile exec:java -Dexec.classpathScope=test
 * -Dexec.mainClass=com.fendalin.stubs.httpecho.HttpEchoStub -Decho.port=8090`.
 */
class HttpEchoStub(port: Int = 0) : NanoHTTPD(HOST, port) {

    companion object {
        const val HOST = "127.0.0.1"

        fun launch(port: Int = 0): HttpEchoStub = HttpEchoStub(port).apply { start(SOCKET_READ_TIMEOUT, true) }

        @JvmStatic
        fun main(args: Array<String>) {
            val echo = launch(System.getProperty("echo.port")?.toIntOrNull() ?: 0)
            println("HTTP echo stand-in: ${echo.url}")
            val stopped = CountDownLatch(1)
            Runtime.getRuntime().addShutdownHook(Thread { echo.stop(); stopped.countDown() })
            stopped.await()
        }
    }

    /** Each request as it was echoed, oldest first. */
    val received = CopyOnWriteArrayList<JSONObject>()

    val url: String get() = "http://$HOST:$listeningPort"

    override fun serve(session: IHTTPSession): Response {
        val body = StubHttp.body(session)
        val echo = JSONObject()
            .put("method", session.method.name)
            .put("path", session.uri)
            .put("query", session.queryParameterString ?: "")
            .put("headers", JSONObject(session.headers as Map<*, *>))
            .put("body", String(body, Charsets.UTF_8))
        received += echo
        val code = session.uri.removePrefix("/status/").takeIf { session.uri.startsWith("/status/") }?.toIntOrNull()
        val status = code?.let(::statusOf) ?: Response.Status.OK
        val text = if (session.method == Method.HEAD) "" else echo.toString()
        return newFixedLengthResponse(status, "application/json", text).apply { addHeader("X-Echo-Method", session.method.name) }
    }

    /** The status with code [c], known or not. */
    private fun statusOf(c: Int): Response.IStatus = Response.Status.lookup(c) ?: object : Response.IStatus {
        override fun getDescription() = "$c Status"
        override fun getRequestStatus() = c
    }
}
