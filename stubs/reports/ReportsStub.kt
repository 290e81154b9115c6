package com.fendalin.stubs.reports

import com.fendalin.stubs.http.StubHttp
import fi.iki.elonen.NanoHTTPD
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.Proxy
import java.net.ProxySelector
import java.net.ServerSocket
import java.net.Socket
import java.net.SocketAddress
import java.net.URI
import java.security.KeyStore
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import javax.net.ssl.SSLContext
import org.json.JSONArray
import org.json.JSONObject

/**
 * STAND-IN for the reports API (the app names it by host, https://reports.example/tools/ftt/api,
 * with no setting, and the real one can't be had): a NanoHTTPD server on 127.0.0.1 over HTTPS
 * with a certificate for reports.example (made at start with the JDK's keytool), answering
 *
 *     POST …/submit_report.php  {type, title, description}, Bearer token -> {"success":true,"id"}
 *     GET  …/my_reports.php     Bearer token -> {"success":true,"reports":[…]} (that token's reports, newest first)
 *
 * It keeps each report with the token that sent it; [respond] adds an admin reply, as the
 * dashboard would. As the app's URL is fixed, [proxySelector] sends connections to
 * reports.example (only) through a CONNECT tunnel on 127.0.0.1 to this server, the way a device
 * behind a proxy reaches it, and [clientContext] trusts its certificate; every other host keeps
 * the selector it had.
 *
 *     val reports = ReportsStub.launch(tmpDir)
 *     ProxySelector.setDefault(reports.proxySelector(ProxySelector.getDefault()))
 *     HttpsURLConnection.setDefaultSSLSocketFactory(reports.clientContext().socketFactory)
 *     … reports.reports …; reports.stop()
 */
class ReportsStub private constructor(keyStore: KeyStore, password: CharArray) : NanoHTTPD(HOST, 0) {

    companion object {
        const val HOST = "127.0.0.1"
        const val REPORTS_HOST = "reports.example"
        private const val PASSWORD = "reports-stub"

        fun launch(dir: File): ReportsStub {
            val ks = StubHttp.keyStore(File(dir, "reports-stub.p12"), "reports", "CN=$REPORTS_HOST", "dns:$REPORTS_HOST", PASSWORD)
            return ReportsStub(ks, PASSWORD.toCharArray()).apply { start(SOCKET_READ_TIMEOUT, true); tunnel.start() }
        }
    }

    private val keyStore = keyStore

    init {
        StubHttp.secure(this, keyStore, password)
    }

    /** Reports kept, oldest first, each with the token that sent it ("owner"). */
    val reports = mutableListOf<JSONObject>()

    @Synchronized
    fun respond(id: Int, text: String) {
        reports.single { it.getInt("id") == id }.put("admin_response", text).put("responded_at", now())
    }

    private fun now() = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"))

    private fun json(status: Response.IStatus, body: JSONObject): Response =
        newFixedLengthResponse(status, "application/json; charset=utf-8", body.toString())

    private fun fail(status: Response.IStatus, message: String) = json(status, JSONObject().put("success", false).put("message", message))

    override fun serve(session: IHTTPSession): Response {
        val token = session.headers["authorization"]?.takeIf { it.startsWith("Bearer ", true) }?.substring(7)?.trim()
        if (token.isNullOrEmpty()) return fail(Response.Status.UNAUTHORIZED, "Missing bearer token")
        return when {
            session.uri == "/tools/ftt/api/submit_report.php" && session.method == Method.POST -> {
                val files = HashMap<String, String>()
                session.parseBody(files)
                val body = try { JSONObject(files["postData"].orEmpty()) } catch (_: Exception) { return fail(Response.Status.BAD_REQUEST, "Invalid JSON body") }
                val title = body.optString("title", "").trim()
                if (title.isEmpty()) return fail(Response.Status.BAD_REQUEST, "Title is required")
                val id = synchronized(this) {
                    val id = reports.size + 1
                    reports.add(JSONObject().put("id", id).put("owner", token).put("type", body.optString("type", "issue").ifBlank { "issue" })
                        .put("title", title).put("description", body.optString("description", "")).put("created_at", now())
                        .put("admin_response", "").put("responded_at", ""))
                    id
                }
                json(Response.Status.OK, JSONObject().put("success", true).put("id", id))
            }
            session.uri == "/tools/ftt/api/my_reports.php" && session.method == Method.GET -> {
                val mine = synchronized(this) { reports.filter { it.getString("owner") == token }.reversed().map { JSONObject(it.toString()).apply { remove("owner") } } }
                json(Response.Status.OK, JSONObject().put("success", true).put("reports", JSONArray(mine)))
            }
            else -> fail(Response.Status.NOT_FOUND, "Not found: ${session.method} ${session.uri}")
        }
    }

    /** A client SSL context that trusts this server's certificate. */
    fun clientContext(): SSLContext = StubHttp.clientContext(keyStore)

    /** Sends reports.example through the tunnel; every other URI to [fallback]. */
    fun proxySelector(fallback: ProxySelector?): ProxySelector = object : ProxySelector() {
        override fun select(uri: URI): List<Proxy> =
            if (uri.host == REPORTS_HOST) listOf(Proxy(Proxy.Type.HTTP, InetSocketAddress(HOST, tunnelSocket.localPort)))
            else fallback?.select(uri) ?: listOf(Proxy.NO_PROXY)

        override fun connectFailed(uri: URI, sa: SocketAddress, ioe: IOException) {
            fallback?.connectFailed(uri, sa, ioe)
        }
    }

    // ── the CONNECT tunnel: "CONNECT reports.example:443" is joined to this server, nothing else ──

    private val tunnelSocket = ServerSocket(0, 16, InetAddress.getByName(HOST))

    private val tunnel = Thread {
        while (!tunnelSocket.isClosed) {
            val client = try { tunnelSocket.accept() } catch (_: IOException) { break }
            Thread { join(client) }.apply { isDaemon = true }.start()
        }
    }.apply { isDaemon = true }

    private fun join(client: Socket) = client.use {
        val input = client.getInputStream()
        val head = StringBuilder()
        while (!head.endsWith("\r\n\r\n")) {
            val b = input.read()
            if (b < 0) return
            head.append(b.toChar())
        }
        val target = head.lineSequence().first().split(' ').getOrNull(1).orEmpty()
        val out = client.getOutputStream()
        if (!head.startsWith("CONNECT ") || target.substringBefore(':') != REPORTS_HOST) {
            out.write("HTTP/1.1 403 Forbidden\r\nContent-Length: 0\r\n\r\n".toByteArray())
            return
        }
        Socket(HOST, listeningPort).use { server ->
            out.write("HTTP/1.1 200 Connection established\r\n\r\n".toByteArray())
            out.flush()
            val up = Thread { pipe(input, server.getOutputStream()) }.apply { isDaemon = true; start() }
            pipe(server.getInputStream(), out)
            up.join(1000)
        }
    }

    private fun pipe(from: InputStream, to: OutputStream) {
        try {
            val buf = ByteArray(8192)
            while (true) {
                val n = from.read(buf)
                if (n < 0) break
                to.write(buf, 0, n)
                to.flush()
            }
        } catch (_: IOException) {
        }
    }

    override fun stop() {
        try { tunnelSocket.close() } catch (_: IOException) {}
        super.stop()
    }
}
