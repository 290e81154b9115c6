package com.fendalin.stubs.thememanager

import fi.iki.elonen.NanoHTTPD
import java.io.File
import java.security.MessageDigest
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CountDownLatch
import org.json.JSONArray
import org.json.JSONObject

/**
 * STAND-IN for the Theme Manager (the real service can't be had): a NanoHTTPD server on
 * 127.0.0.1 answering the router the app's ThemeManagerApiClient calls, under the base the app
 * reads from the `theme_manager` pref `base_url`:
 *
 *     GET  {base}/api/v1/router.php?path=health                 -> {"success","data":{"status","themes"},"meta":{"correlation_id"}}
 *     GET  {base}/api/v1/router.php?path=themes                 -> {"success","data":{"themes":[{"id","version"}…]}}
 *     GET  {base}/api/v1/router.php?path=themes/{id}/payload&format=css&version=V -> the theme's CSS (text/css)
 *     POST {base}/api/v1/router.php?path=themes  {"id","version","css"} -> publishes a theme (kept in memory)
 *
 * With a token given at start, every request must carry "Authorization: Bearer <token>" (a
 * missing or other token gets 401); health answers without one but refuses a wrong one. Themes
 * are seeded from stubs/theme-manager/data/<id>.css (version from a "version: X" comment) and
 * served from what is stored, each version kept apart.
 *
 *     val tm = ThemeManagerStub.launch(token = "t")    // tm.baseUrl, tm.stop()
 *
 * Alone: `mvn -B -q test-compile exec:java -Dexec.classpathScope=test
 * -Dexec.mainClass=com.fendalin.stubs.thememanager.ThemeManagerStub -Dtm.stub.port=8090 [-Dtm.stub.token=T]`,
 * then set the Theme tab's connection base URL to the printed base.
 */
class ThemeManagerStub(private val token: String?, dataDir: File = File("stubs/theme-manager/data"), port: Int = 0) :
    NanoHTTPD(HOST, port) {

    companion object {
        const val HOST = "127.0.0.1"
        private val VERSION = Regex("""version:\s*([\w.\-]+)""")
        private val PAYLOAD = Regex("""themes/([^/]+)/payload""")

        fun launch(token: String? = null, dataDir: File = File("stubs/theme-manager/data"), port: Int = 0): ThemeManagerStub =
            ThemeManagerStub(token?.takeIf { it.isNotBlank() }, dataDir, port).apply { start(SOCKET_READ_TIMEOUT, true) }

        @JvmStatic
        fun main(args: Array<String>) {
            val stub = launch(System.getProperty("tm.stub.token"), port = System.getProperty("tm.stub.port")?.toIntOrNull() ?: 0)
            println("Theme Manager stand-in: ${stub.baseUrl}")
            val stopped = CountDownLatch(1)
            Runtime.getRuntime().addShutdownHook(Thread { stub.stop(); stopped.countDown() })
            stopped.await()
        }
    }

    /** id -> (version -> CSS), in publishing order. */
    private val themes = ConcurrentHashMap<String, LinkedHashMap<String, String>>()
    private val order = mutableListOf<String>()

    init {
        dataDir.listFiles { f -> f.name.endsWith(".css") }?.sortedBy { it.name }?.forEach { f ->
            val css = f.readText()
            publish(f.name.removeSuffix(".css"), VERSION.find(css)?.groupValues?.get(1) ?: "1.0.0", css)
        }
    }

    val baseUrl: String get() = "http://$HOST:$listeningPort/theme_manager"

    /** Stores [css] as [version] of theme [id]; the newest version is the one listed. */
    @Synchronized
    fun publish(id: String, version: String, css: String) {
        if (id !in order) order.add(id)
        themes.getOrPut(id) { LinkedHashMap() }[version] = css
    }

    @Synchronized
    private fun listing(): JSONArray = JSONArray(order.map { id ->
        JSONObject().put("id", id).put("version", themes[id]!!.keys.last())
    })

    private fun json(status: Response.IStatus, body: JSONObject): Response =
        newFixedLengthResponse(status, "application/json; charset=utf-8", body.toString())

    private fun fail(status: Response.IStatus, message: String) =
        json(status, JSONObject().put("success", false).put("error", message))

    private fun tokenOk(sent: String?): Boolean =
        token == null || (sent != null && MessageDigest.isEqual(sent.toByteArray(), token.toByteArray()))

    override fun serve(session: IHTTPSession): Response {
        if (!session.uri.endsWith("/api/v1/router.php")) return fail(Response.Status.NOT_FOUND, "Not found")
        val sent = session.headers["authorization"]?.trim()?.takeIf { it.startsWith("Bearer ", true) }?.substring(7)?.trim()
        val path = session.parameters["path"]?.firstOrNull().orEmpty()
        // health answers without a token (the connection test) but refuses a wrong one (the auth test).
        if (!(path == "health" && sent == null) && !tokenOk(sent)) return fail(Response.Status.UNAUTHORIZED, "Invalid or expired token")
        return when {
            path == "health" -> json(Response.Status.OK, JSONObject().put("success", true)
                .put("data", JSONObject().put("status", "ok").put("themes", order.size).put("authenticated", sent != null))
                .put("meta", JSONObject().put("correlation_id", UUID.randomUUID().toString())))
            path == "themes" && session.method == Method.GET ->
                json(Response.Status.OK, JSONObject().put("success", true).put("data", JSONObject().put("themes", listing())))
            path == "themes" && session.method == Method.POST -> {
                val files = HashMap<String, String>()
                session.parseBody(files)
                val body = try { JSONObject(files["postData"].orEmpty()) } catch (_: Exception) { null }
                val id = body?.optString("id", "")?.trim().orEmpty()
                val css = body?.optString("css", "").orEmpty()
                if (id.isEmpty() || css.isBlank()) return fail(Response.Status.BAD_REQUEST, "id and css are required")
                publish(id, body!!.optString("version", "1.0.0").ifBlank { "1.0.0" }, css)
                json(Response.Status.CREATED, JSONObject().put("success", true).put("data", JSONObject().put("id", id)))
            }
            PAYLOAD.matches(path) -> {
                val id = PAYLOAD.find(path)!!.groupValues[1]
                val versions = themes[id] ?: return fail(Response.Status.NOT_FOUND, "Unknown theme: $id")
                val version = session.parameters["version"]?.firstOrNull() ?: versions.keys.last()
                val css = versions[version] ?: return fail(Response.Status.NOT_FOUND, "Unknown version $version of $id")
                newFixedLengthResponse(Response.Status.OK, "text/css; charset=utf-8", css)
            }
            else -> fail(Response.Status.NOT_FOUND, "Unknown path: $path")
        }
    }
}
