package com.fendalin.stubs.automationhub

import com.fendalin.stubs.http.StubHttp
import fi.iki.elonen.NanoHTTPD
import org.json.JSONArray
import org.json.JSONObject
import java.util.concurrent.CountDownLatch

/**
 * STAND-IN for an automation hub (not the real one, which can't be had): a NanoHTTPD server on
 * 127.0.0.1 answering what ui/automationhub/AutomationApiClient calls in both of its modes, written
 * from what that client sends and parses. It keeps workers, workflows and a command queue in memory.
 *
 * PHP queue mode (`phpUrl` = http://127.0.0.1:PORT/hub/api.php), X-Control-Key header:
 *   ?action=health | list_workers | list_workflows | list_commands&worker_id= | get_command&command_id=
 *   POST ?action=queue_command {worker_id, command_type start|stop_workflow|execute_test_action, payload}
 *   GET /hub/web/test_debug/manifest.php -> {"actions":[…]} (no key, as the client sends none)
 * Its workers run what is queued: "start" runs the workflow (status running) until a stop_workflow
 * (then "stopped"); a test action is picked up by the worker when the queue is next read and completed
 * with its result: echo (its parameters), sum (a + b), uppercase (text); anything else fails.
 *
 * Tray mode (`trayUrl` = http://127.0.0.1:PORT), X-NSH-Token header:
 *   GET /api/health, GET /api/status -> {ok,state}, POST /api/run-workflow {workflow}, POST /api/stop-workflow
 *
 * A wrong key/token answers 403 {"ok":false,"error"}. In tests: `AutomationHubStub.launch("key")`, then type
 * `phpUrl` (or `trayUrl`) and the key into the hub's connection form. Alone: `mvn -B -q test-compile exec:java
 * -Dexec.classpathScope=test -Dexec.mainClass=com.fendalin.stubs.automationhub.AutomationHubStub -Dhub.stub.key=K -Dhub.stub.port=8093`.
 */
class AutomationHubStub(private val key: String, port: Int = 0) : NanoHTTPD(HOST, port) {

    companion object {
        const val HOST = "127.0.0.1"

        fun launch(key: String, port: Int = 0): AutomationHubStub = AutomationHubStub(key, port).apply {
            addWorker("Bench PC"); addWorker("Line PC")
            addWorkflow("reboot_router.json", "Reboot router"); addWorkflow("collect_logs.json", "Collect logs")
            start(SOCKET_READ_TIMEOUT, true)
        }

        @JvmStatic
        fun main(args: Array<String>) {
            val stub = launch(System.getProperty("hub.stub.key") ?: "hub-key", System.getProperty("hub.stub.port")?.toIntOrNull() ?: 0)
            println("[automation-hub] PHP ${stub.phpUrl} · tray ${stub.trayUrl}")
            CountDownLatch(1).await()
        }
    }

    val phpUrl: String get() = "http://$HOST:$listeningPort/hub/api.php"
    val trayUrl: String get() = "http://$HOST:$listeningPort"

    private val workers = ArrayList<JSONObject>()
    private val workflows = ArrayList<JSONObject>()
    private val commands = ArrayList<JSONObject>()
    private var trayState = "idle"

    fun addWorker(name: String) = synchronized(this) {
        workers.add(JSONObject().put("id", workers.size + 1).put("worker_name", name).put("status", "idle"))
    }

    fun addWorkflow(filename: String, name: String) = synchronized(this) {
        workflows.add(JSONObject().put("filename", filename).put("name", name).put("scope", "workflows"))
    }

    /** Copies of the queued commands, oldest first. */
    fun commands(): List<JSONObject> = synchronized(this) { commands.map { JSONObject(it.toString()) } }

    override fun serve(session: IHTTPSession): Response = try {
        synchronized(this) {
            when {
                session.uri == "/hub/web/test_debug/manifest.php" -> ok(manifest())
                session.uri == "/hub/api.php" ->
                    if (session.headers["x-control-key"] != key) denied() else php(session)
                session.uri.startsWith("/api/") ->
                    if (session.headers["x-nsh-token"] != key) denied() else tray(session)
                else -> reply(Response.Status.NOT_FOUND, JSONObject().put("ok", false).put("error", "Not found"))
            }
        }
    } catch (e: Exception) {
        reply(Response.Status.BAD_REQUEST, JSONObject().put("ok", false).put("error", e.message ?: "Bad request"))
    }

    private fun manifest() = JSONObject().put("actions", JSONArray()
        .put(JSONObject().put("name", "sum").put("label", "Add two numbers")
            .put("parameters", JSONArray().put(JSONObject().put("name", "a").put("default", "1")).put(JSONObject().put("name", "b").put("default", "2"))))
        .put(JSONObject().put("name", "uppercase").put("parameters", JSONArray().put("text")))
        .put("echo"))

    private fun php(session: IHTTPSession): Response {
        fun p(name: String) = session.parameters[name]?.firstOrNull().orEmpty()
        return when (p("action")) {
            "health" -> ok(JSONObject().put("version", "stand-in"))
            "list_workers" -> ok(JSONObject().put("workers", JSONArray(workers)))
            "list_workflows" -> ok(JSONObject().put("workflows", JSONArray(workflows)))
            "list_commands" -> {
                workDue()
                ok(JSONObject().put("commands", JSONArray(commands.filter { it.optString("worker_id") == p("worker_id") }.reversed())))
            }
            "get_command" -> {
                workDue()
                commands.firstOrNull { it.optInt("id") == p("command_id").toIntOrNull() }
                    ?.let { ok(JSONObject().put("command", it)) }
                    ?: reply(Response.Status.NOT_FOUND, JSONObject().put("ok", false).put("error", "No such command"))
            }
            "queue_command" -> if (session.method == Method.POST) queue(JSONObject(readBody(session))) else denied()
            else -> reply(Response.Status.BAD_REQUEST, JSONObject().put("ok", false).put("error", "Unknown action"))
        }
    }

    private fun queue(o: JSONObject): Response {
        val workerId = o.opt("worker_id")?.toString().orEmpty()
        val worker = workers.firstOrNull { it.getInt("id").toString() == workerId }
            ?: return reply(Response.Status.NOT_FOUND, JSONObject().put("ok", false).put("error", "Unknown worker"))
        val type = o.optString("command_type")
        val command = JSONObject().put("id", commands.size + 1).put("worker_id", workerId).put("command_type", type)
            .put("payload", o.optJSONObject("payload") ?: JSONObject()).put("status", "queued")
        when (type) {
            "start" -> {
                commands.filter { it.optString("worker_id") == workerId && it.optString("status") == "running" }
                    .forEach { it.put("status", "stopped") }
                command.put("status", "running"); worker.put("status", "running")
            }
            "stop_workflow" -> {
                val running = commands.filter { it.optString("worker_id") == workerId && it.optString("status") == "running" }
                if (running.isEmpty()) return ok(JSONObject().put("ok", false).put("error", "No workflow running"))
                running.forEach { it.put("status", "stopped") }
                command.put("status", "completed"); worker.put("status", "idle")
            }
            "execute_test_action" -> Unit
            else -> return reply(Response.Status.BAD_REQUEST, JSONObject().put("ok", false).put("error", "Unknown command_type"))
        }
        commands.add(command)
        return ok(JSONObject().put("command_id", command.getInt("id")))
    }

    /** The workers pick up queued test actions and complete them. */
    private fun workDue() {
        commands.filter { it.optString("status") == "queued" }.forEach { c ->
            val payload = c.getJSONObject("payload")
            val params = payload.optJSONObject("parameters") ?: JSONObject()
            val result: Any? = when (payload.optString("action_name")) {
                "echo" -> params
                "sum" -> runCatching { params.getString("a").trim().toDouble() + params.getString("b").trim().toDouble() }.getOrNull()
                "uppercase" -> params.optString("text").uppercase()
                else -> null
            }
            if (result == null) c.put("status", "failed").put("result", JSONObject().put("error", "Cannot run ${payload.optString("action_name")} with $params"))
            else c.put("status", "completed").put("result", JSONObject().put("value", result))
        }
    }

    private fun tray(session: IHTTPSession): Response = when (session.uri) {
        "/api/health" -> ok(JSONObject())
        "/api/status" -> ok(JSONObject().put("state", trayState))
        "/api/run-workflow" -> {
            val wf = JSONObject(readBody(session)).optString("workflow")
            if (wf.isBlank()) ok(JSONObject().put("ok", false).put("error", "workflow required"))
            else { trayState = "running $wf"; ok(JSONObject()) }
        }
        "/api/stop-workflow" -> { readBody(session); trayState = "idle"; ok(JSONObject()) }
        else -> reply(Response.Status.NOT_FOUND, JSONObject().put("ok", false).put("error", "Not found"))
    }

    private fun ok(body: JSONObject) = reply(Response.Status.OK, body.apply { if (!has("ok")) put("ok", true) })
    private fun denied() = reply(Response.Status.FORBIDDEN, JSONObject().put("ok", false).put("error", "Invalid control key"))

    private fun readBody(session: IHTTPSession): String = StubHttp.text(session)

    private fun reply(status: Response.Status, body: JSONObject): Response = StubHttp.json(status, body)
}
