package com.fendalin.stubs.workercontrol

import com.fendalin.stubs.http.StubHttp
import fi.iki.elonen.NanoHTTPD
import org.json.JSONArray
import org.json.JSONObject
import java.util.concurrent.CountDownLatch

/**
 * STAND-IN for the Worker Control API (not the real one, which can't be had): a NanoHTTPD server on
 * 127.0.0.1 answering what data/remote/WorkerControlApiClient calls, written from what that client
 * sends and parses. It keeps its workers in memory and changes them by the commands it is sent:
 *
 *   GET  /api/workers/list.php      -> {"workers":[{worker_id,status,extra:{step,mouse,token_version,restarts}}]}
 *   POST /api/workers/command.php   {worker_id,action,step_id?} -> {"ok":true,"worker":{…}} or {"ok":false,"error"}
 *
 * Actions: start (stopped → running), stop, pause (running → paused), resume (paused → running),
 * restart (running again, restarts+1), kill (killed; only start revives it), go_to_step (needs step_id;
 * running or paused), rotate_token (token_version+1), start_mouse / stop_mouse. An action the state
 * does not allow answers {"ok":false,"error":"…"}; an unknown worker 404; a wrong bearer token 401.
 * In tests: `val w = WorkerControlStub.launch("tok", "w1", "w2"); settings_prefs worker_control_api_url = w.baseUrl; … w.stop()`.
 * Alone: `mvn -B -q test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=com.fendalin.stubs.workercontrol.WorkerControlStub
 * -Dworkercontrol.stub.token=T -Dworkercontrol.stub.port=8092` (workers "worker-1", "worker-2").
 */
class WorkerControlStub(private val token: String, port: Int = 0) : NanoHTTPD(HOST, port) {

    companion object {
        const val HOST = "127.0.0.1"

        fun launch(token: String, vararg workerIds: String, port: Int = 0): WorkerControlStub =
            WorkerControlStub(token, port).apply {
                workerIds.forEach { addWorker(it) }
                start(SOCKET_READ_TIMEOUT, true)
            }

        @JvmStatic
        fun main(args: Array<String>) {
            val stub = launch(System.getProperty("workercontrol.stub.token") ?: "worker-token", "worker-1", "worker-2",
                port = System.getProperty("workercontrol.stub.port")?.toIntOrNull() ?: 0)
            println("[worker-control] listening at ${stub.baseUrl}")
            CountDownLatch(1).await()
        }
    }

    /** The URL to store as the app's Worker Control API URL (settings_prefs worker_control_api_url). */
    val baseUrl: String get() = "http://$HOST:$listeningPort/api"

    private val workers = LinkedHashMap<String, JSONObject>()

    /** A worker that registered with the server; it starts stopped. */
    fun addWorker(id: String) = synchronized(this) {
        workers[id] = JSONObject().put("worker_id", id).put("status", "stopped")
            .put("extra", JSONObject().put("step", "").put("mouse", false).put("token_version", 1).put("restarts", 0))
    }

    /** Copy of one worker, or null. */
    fun worker(id: String): JSONObject? = synchronized(this) { workers[id]?.let { JSONObject(it.toString()) } }

    override fun serve(session: IHTTPSession): Response = try {
        when {
            session.headers["authorization"] != "Bearer $token" -> reply(Response.Status.UNAUTHORIZED, JSONObject().put("error", "Invalid token"))
            session.uri == "/api/workers/list.php" && session.method == Method.GET ->
                synchronized(this) { reply(Response.Status.OK, JSONObject().put("workers", JSONArray(workers.values))) }
            session.uri == "/api/workers/command.php" && session.method == Method.POST -> command(JSONObject(readBody(session)))
            else -> reply(Response.Status.NOT_FOUND, JSONObject().put("error", "Not found"))
        }
    } catch (e: Exception) {
        reply(Response.Status.BAD_REQUEST, JSONObject().put("error", e.message ?: "Bad request"))
    }

    private fun command(o: JSONObject): Response = synchronized(this) {
        val w = workers[o.optString("worker_id")] ?: return reply(Response.Status.NOT_FOUND, JSONObject().put("error", "Unknown worker"))
        val status = w.getString("status")
        val extra = w.getJSONObject("extra")
        fun need(vararg states: String): String? =
            if (status in states) null else "Worker is $status"
        val action = o.optString("action")
        val refusal: String? = when (action) {
            "start" -> need("stopped", "killed") ?: run { w.put("status", "running"); null }
            "stop" -> need("running", "paused") ?: run { w.put("status", "stopped"); null }
            "pause" -> need("running") ?: run { w.put("status", "paused"); null }
            "resume" -> need("paused") ?: run { w.put("status", "running"); null }
            "restart" -> need("running", "paused", "stopped") ?: run {
                w.put("status", "running"); extra.put("restarts", extra.getInt("restarts") + 1); null
            }
            "kill" -> need("running", "paused", "stopped") ?: run { w.put("status", "killed"); extra.put("mouse", false); null }
            "go_to_step" -> need("running", "paused") ?: o.optString("step_id").takeIf { it.isBlank() }?.let { "step_id required" }
                ?: run { extra.put("step", o.getString("step_id")); null }
            "rotate_token" -> { extra.put("token_version", extra.getInt("token_version") + 1); null }
            "start_mouse" -> need("running") ?: run { extra.put("mouse", true); null }
            "stop_mouse" -> { extra.put("mouse", false); null }
            else -> "Unknown action $action"
        }
        return if (refusal != null) reply(Response.Status.OK, JSONObject().put("ok", false).put("error", refusal))
        else reply(Response.Status.OK, JSONObject().put("ok", true).put("worker", w))
    }

    private fun readBody(session: IHTTPSession): String = StubHttp.text(session)

    private fun reply(status: Response.Status, body: JSONObject): Response = StubHttp.json(status, body)
}
