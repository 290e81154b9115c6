package com.fendalin.stubs.fttapi

import com.fendalin.stubs.http.StubHttp
import fi.iki.elonen.NanoHTTPD
import java.io.File
import java.security.MessageDigest
import java.util.concurrent.CountDownLatch
import org.json.JSONObject

/**
 * STAND-IN for the FTT API (not the real server, which can't be had): a small NanoHTTPD server
 * on 127.0.0.1 that answers the .php endpoints the app calls on its API base (the
 * `settings_prefs` key `apk_base_url`, read by config/FttApiBase). It stores what it is sent and
 * answers from that and from the seed data in stubs/ftt-api/data ([FttApiStore]); the endpoints
 * are in FttApiEndpoints.kt. Token validation stands in for a sign-in service: the admin token
 * given at start is the only token it accepts as admin; devices get their own bearer tokens from
 * register_device.php.
 *
 * Each script answers under any folder (routing is by the last path segment), so the API base
 * `[baseUrl]` (…/api) and the web base one folder up (download.php, builds.php) both reach it.
 *
 * In tests (in-process, on a free port):
 *
 *     val api = FttApiStub.launch(adminToken = "admin-secret")
 *     prefs("settings_prefs").edit().putString("apk_base_url", api.baseUrl).commit()
 *     … api.store.read(FttApiStore.LOGS) …
 *     api.stop()
 *
 * Alone (blocks until stopped; state kept in memory, or in the state folder). Options are
 * system properties, since -Dexec.args would also reach the build's own exec step:
 *
 *     mvn -B -q test-compile exec:java -Dexec.classpathScope=test \
 *       -Dexec.mainClass=com.fendalin.stubs.fttapi.FttApiStub \
 *       -Dftt.stub.adminToken=admin-secret -Dftt.stub.port=8089 [-Dftt.stub.data=DIR] [-Dftt.stub.state=DIR]
 *
 * (or, with the classes built, `java -cp … com.fendalin.stubs.fttapi.FttApiStub --admin-token T
 * --port N --data DIR --state DIR`).
 */
class FttApiStub(
    val adminToken: String,
    dataDir: File = defaultDataDir(),
    stateDir: File? = null,
    port: Int = 0,
    private val verbose: Boolean = false,
) : NanoHTTPD(HOST, port) {

    companion object {
        const val HOST = "127.0.0.1"
        /** Largest request body read (APK uploads); larger ones are refused. */
        private const val MAX_BODY_BYTES = 200L * 1024 * 1024

        /** stubs/ftt-api/data under the working folder (Maven runs tests in the project folder), or -Dftt.stub.data. */
        fun defaultDataDir(): File = File(System.getProperty("ftt.stub.data") ?: "stubs/ftt-api/data")

        /** Starts a stand-in on a free port of 127.0.0.1 (daemon threads) and returns it. */
        fun launch(
            adminToken: String,
            dataDir: File = defaultDataDir(),
            stateDir: File? = null,
            port: Int = 0,
            verbose: Boolean = false,
        ): FttApiStub {
            require(adminToken.isNotBlank()) { "admin token is empty" }
            return FttApiStub(adminToken, dataDir, stateDir, port, verbose).apply { start(SOCKET_READ_TIMEOUT, true) }
        }

        @JvmStatic
        fun main(args: Array<String>) {
            // "--admin-token T" or -Dftt.stub.adminToken=T, and so on for port, data and state.
            val opts = args.toList().chunked(2).filter { it.size == 2 }.associate { (k, v) -> k.removePrefix("--") to v }
            fun opt(name: String, property: String): String? = opts[name] ?: System.getProperty("ftt.stub.$property")
            val token = opt("admin-token", "adminToken")
            if (token.isNullOrBlank()) {
                System.err.println("usage: FttApiStub --admin-token TOKEN [--port N] [--data DIR] [--state DIR]")
                return
            }
            val stub = launch(
                adminToken = token,
                dataDir = opt("data", "data")?.let(::File) ?: defaultDataDir(),
                stateDir = opt("state", "state")?.let(::File),
                port = opt("port", "port")?.toIntOrNull() ?: 0,
                verbose = true,
            )
            println("FTT API stand-in: ${stub.baseUrl} (web base ${stub.webBaseUrl})")
            println("Point the app at it: settings_prefs apk_base_url = ${stub.baseUrl}")
            val stopped = CountDownLatch(1)
            Runtime.getRuntime().addShutdownHook(Thread { stub.stop(); stopped.countDown() })
            stopped.await()
        }
    }

    val store = FttApiStore(dataDir, stateDir)

    /** The API base to store as apk_base_url, e.g. "http://127.0.0.1:40123/api". */
    val baseUrl: String get() = "http://$HOST:$listeningPort/api"

    /** The web base (download.php, builds.php), the API base less "/api". */
    val webBaseUrl: String get() = "http://$HOST:$listeningPort"

    /** The same scripts over HTTPS (debug update downloads), started on first use. */
    val https: FttApiHttps get() = httpsListener.value
    private val httpsListener = lazy { FttApiHttps.launch(this) }

    override fun stop() {
        if (httpsListener.isInitialized()) https.stop()
        super.stop()
    }

    /** Script name -> handler. */
    private val routes: Map<String, (Req) -> Response> = mapOf(
        // registration and config
        "register_device.php" to this::registerDevice,
        "auto_register.php" to this::registerDevice,
        "get_tab_config.php" to this::getTabConfig,
        "get_page_content.php" to this::getPageContent,
        "get_feature_message.php" to this::getFeatureMessage,
        "register.php" to this::registerAccount,
        // admin and token
        "get_admin_config.php" to this::getAdminConfig,
        "validate_token.php" to this::validateToken,
        "get_admin_config_dashboard.php" to this::getAdminConfigDashboard,
        "update_admin_config_dashboard.php" to this::updateAdminConfigDashboard,
        // telemetry
        "device_runtime_snapshot.php" to this::deviceRuntimeSnapshot,
        "add_log_batch.php" to this::addLogBatch,
        "analytics_event.php" to this::analyticsEvent,
        "dev_debug.php" to this::devDebug,
        "debug_update_api.php" to this::debugUpdateApi,
        // content and tools
        "get_app_news.php" to this::getAppNews,
        "tasks_admin.php" to this::tasksAdmin,
        "code_runner.php" to this::codeRunner,
        "speedtest_ping.php" to this::speedtestPing,
        "speedtest_download.php" to this::speedtestDownload,
        "speedtest_upload.php" to this::speedtestUpload,
        "app_control.php" to this::appControl,
        "submit_report.php" to this::submitReport,
        "my_reports.php" to this::myReports,
        // APK
        "get_apk_info.php" to this::getApkInfo,
        "apk_metadata.json" to this::apkMetadata,
        "download_apk.php" to this::downloadApk,
        "download.php" to this::downloadPage,
        "builds.php" to this::buildsPage,
        // the notes manager ({api}/notes/api.php, NotesApiEndpoints.kt)
        "api.php" to this::notesApi,
        // the dashboard side (admin token): change what the endpoints above serve
        "update_tab_config.php" to this::updateTabConfig,
        "update_page_content.php" to this::updatePageContent,
        "update_app_news.php" to this::updateAppNews,
        "update_device.php" to this::updateDevice,
        "upload_apk.php" to this::uploadApk,
    )

    override fun serve(session: IHTTPSession): Response {
        val script = session.uri.substringAfterLast('/')
        val response = try {
            val req = Req.read(session)
            if (req == null) fail(Response.Status.PAYLOAD_TOO_LARGE, "Request body too large")
            else routes[script]?.invoke(req) ?: fail(Response.Status.NOT_FOUND, "Not found: ${session.uri}")
        } catch (e: Exception) {
            fail(Response.Status.INTERNAL_ERROR, "Server error: ${e.message}")
        }
        if (verbose) println("[ftt-api] ${session.method} ${session.uri} -> ${response.status.requestStatus}")
        return response
    }

    /** One request: the session and its whole body. */
    class Req(val session: IHTTPSession, val body: ByteArray) {
        companion object {
            /** Reads the body (Content-Length bytes); null when it is over the limit. */
            fun read(session: IHTTPSession): Req? {
                val length = session.headers["content-length"]?.trim()?.toLongOrNull() ?: 0L
                if (length > MAX_BODY_BYTES) return null
                return Req(session, StubHttp.body(session))
            }
        }

        val method: Method get() = session.method

        /** Host header as sent ("127.0.0.1:40123"), for absolute links. */
        val host: String get() = session.headers["host"] ?: HOST

        /** Folder of the request path, e.g. "/api", for links to scripts beside it. */
        val folder: String get() = session.uri.substringBeforeLast('/')

        fun param(name: String): String? = session.parameters[name]?.firstOrNull()

        /** The token of "Authorization: Bearer <token>", or null. */
        val bearer: String?
            get() = session.headers["authorization"]?.trim()
                ?.takeIf { it.startsWith("Bearer ", ignoreCase = true) }
                ?.substring(7)?.trim()?.takeIf { it.isNotEmpty() }

        /** The body as a JSON object, or null when it is empty or not one. */
        fun json(): JSONObject? = try {
            JSONObject(String(body, Charsets.UTF_8))
        } catch (_: Exception) {
            null
        }
    }

    /** Who a token belongs to. */
    sealed class Caller {
        object Admin : Caller()
        data class Device(val deviceId: String) : Caller()
    }

    fun isAdminToken(token: String?): Boolean =
        !token.isNullOrEmpty() && MessageDigest.isEqual(token.toByteArray(), adminToken.toByteArray())

    /** The admin for the start token, a device for a token register_device.php issued, else null. */
    fun callerOf(token: String?): Caller? {
        if (token.isNullOrEmpty()) return null
        if (isAdminToken(token)) return Caller.Admin
        val deviceId = synchronized(store.lock) { store.obj(FttApiStore.TOKENS).optString(token, "") }
        return if (deviceId.isEmpty()) null else Caller.Device(deviceId)
    }

    fun json(status: Response.IStatus, body: JSONObject): Response =
        newFixedLengthResponse(status, "application/json; charset=utf-8", body.toString())

    /** 200 with "success": true added to [body]. */
    fun ok(body: JSONObject = JSONObject()): Response = json(Response.Status.OK, body.put("success", true))

    fun fail(status: Response.IStatus, message: String): Response =
        json(status, JSONObject().put("success", false).put("message", message))

    fun html(body: String): Response = newFixedLengthResponse(Response.Status.OK, "text/html; charset=utf-8", body)

    fun methodNotAllowed(expected: String): Response =
        fail(Response.Status.METHOD_NOT_ALLOWED, "Method not allowed: use $expected")

    /** Runs [block] under the store's lock and saves the state afterwards. */
    fun <T> change(block: FttApiStore.() -> T): T = synchronized(store.lock) {
        store.block().also { store.save() }
    }

    fun <T> read(block: FttApiStore.() -> T): T = synchronized(store.lock) { store.block() }
}
