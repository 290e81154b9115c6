package com.fendalin.stubs.orchestrator

import com.fendalin.stubs.http.StubHttp
import fi.iki.elonen.NanoHTTPD
import org.json.JSONArray
import org.json.JSONObject
import java.util.concurrent.CountDownLatch

/**
 * STAND-IN for the notes orchestrator API (not the real one, which can't be had): a NanoHTTPD server
 * on 127.0.0.1 answering what data/remote/OrchestratorApiClient calls, written from what that client
 * sends and parses. It keeps projects and requests in memory and answers from them:
 *
 *   GET  /api/projects/list.php                          -> {"projects":[{project_id,display_name}]}
 *   POST /api/projects/create.php   {project_id,display_name} -> {"project_id"}
 *   GET  /api/requests/list.php[?project_id&status]      -> {"requests":[…]}
 *   GET  /api/requests/view.php?request_id=              -> {"request":{…, description}}
 *   POST /api/requests/create.php   {project_id,title,description,request_type,priority,source_client} -> {"request_id"}
 *   POST /api/requests/approve.php  {request_id}         -> status "approved"
 *   POST /api/requests/reject.php   {request_id,feedback?} -> status "rejected"
 *
 * Every call needs "Authorization: Bearer <token>" with the token it was started with (401 otherwise).
 * Unknown ids answer 404, a duplicate project 409, missing fields 400, each with {"message"}.
 * In tests: `val o = OrchestratorStub.launch("tok"); settings_prefs orchestrator_api_base = o.baseUrl;
 * notes_prefs api token = "tok"; … o.stop()`. Alone: `mvn -B -q test-compile exec:java -Dexec.classpathScope=test
 * -Dexec.mainClass=com.fendalin.stubs.orchestrator.OrchestratorStub -Dorchestrator.stub.token=T -Dorchestrator.stub.port=8091`.
 */
class OrchestratorStub(private val token: String, port: Int = 0) : NanoHTTPD(HOST, port) {

    companion object {
        const val HOST = "127.0.0.1"

        fun launch(token: String, port: Int = 0): OrchestratorStub =
            OrchestratorStub(token, port).apply { start(SOCKET_READ_TIMEOUT, true) }

        @JvmStatic
        fun main(args: Array<String>) {
            val stub = launch(System.getProperty("orchestrator.stub.token") ?: "orchestrator-token",
                System.getProperty("orchestrator.stub.port")?.toIntOrNull() ?: 0)
            println("[orchestrator] listening at ${stub.baseUrl}")
            CountDownLatch(1).await()
        }
    }

    /** The URL to store as the app's orchestrator base (settings_prefs orchestrator_api_base). */
    val baseUrl: String get() = "http://$HOST:$listeningPort/api"

    private val projects = LinkedHashMap<String, JSONObject>()
    private val requests = LinkedHashMap<String, JSONObject>()
    private var nextRequest = 1

    /** Stores a project as another client of the server would (through its own create call). */
    fun addProject(id: String, name: String) = synchronized(this) { createProject(JSONObject().put("project_id", id).put("display_name", name)) }

    /** Stores a request as another client of the server would; returns its id. */
    fun addRequest(projectId: String, title: String, description: String): String = synchronized(this) {
        createRequest(JSONObject().put("project_id", projectId).put("title", title).put("description", description))
        "req-${nextRequest - 1}"
    }

    /** Copy of one stored request, or null. */
    fun request(id: String): JSONObject? = synchronized(this) { requests[id]?.let { JSONObject(it.toString()) } }

    override fun serve(session: IHTTPSession): Response = try {
        if (session.headers["authorization"] != "Bearer $token") {
            reply(Response.Status.UNAUTHORIZED, JSONObject().put("message", "Invalid token"))
        } else synchronized(this) {
            val get = session.method == Method.GET
            when (session.uri.removePrefix("/api")) {
                "/projects/list.php" -> if (get) reply(Response.Status.OK, JSONObject().put("projects", JSONArray(projects.values))) else notFound()
                "/projects/create.php" -> createProject(JSONObject(readBody(session)))
                "/requests/list.php" -> if (get) listRequests(session) else notFound()
                "/requests/view.php" -> requests[param(session, "request_id")]
                    ?.let { reply(Response.Status.OK, JSONObject().put("request", it)) } ?: notFound()
                "/requests/create.php" -> createRequest(JSONObject(readBody(session)))
                "/requests/approve.php" -> decide(JSONObject(readBody(session)), "approved")
                "/requests/reject.php" -> decide(JSONObject(readBody(session)), "rejected")
                else -> notFound()
            }
        }
    } catch (e: Exception) {
        reply(Response.Status.BAD_REQUEST, JSONObject().put("message", e.message ?: "Bad request"))
    }

    private fun createProject(o: JSONObject): Response {
        val id = o.optString("project_id").trim()
        if (id.isEmpty()) return reply(Response.Status.BAD_REQUEST, JSONObject().put("message", "project_id required"))
        if (projects.containsKey(id)) return reply(Response.Status.CONFLICT, JSONObject().put("message", "Project exists"))
        projects[id] = JSONObject().put("project_id", id).put("display_name", o.optString("display_name"))
        return reply(Response.Status.OK, JSONObject().put("success", true).put("project_id", id))
    }

    private fun listRequests(session: IHTTPSession): Response {
        val project = param(session, "project_id"); val status = param(session, "status")
        val found = requests.values.filter {
            (project.isEmpty() || it.optString("project_id") == project) && (status.isEmpty() || it.optString("status") == status)
        }.map { JSONObject(it.toString()).apply { remove("description") } }
        return reply(Response.Status.OK, JSONObject().put("requests", JSONArray(found)))
    }

    private fun createRequest(o: JSONObject): Response {
        val project = o.optString("project_id")
        if (!projects.containsKey(project)) return reply(Response.Status.NOT_FOUND, JSONObject().put("message", "Unknown project"))
        if (o.optString("title").isBlank()) return reply(Response.Status.BAD_REQUEST, JSONObject().put("message", "title required"))
        val id = "req-${nextRequest++}"
        requests[id] = JSONObject().put("request_id", id).put("project_id", project).put("title", o.optString("title"))
            .put("description", o.optString("description")).put("request_type", o.optString("request_type", "note"))
            .put("priority", o.optString("priority", "normal")).put("status", "pending")
            .put("created_at", "2026-01-0${(nextRequest - 1) % 9 + 1} 10:00:00")
        return reply(Response.Status.OK, JSONObject().put("success", true).put("request_id", id))
    }

    private fun decide(o: JSONObject, status: String): Response {
        val request = requests[o.optString("request_id")] ?: return notFound()
        if (request.optString("status") != "pending") {
            return reply(Response.Status.CONFLICT, JSONObject().put("message", "Request already ${request.optString("status")}"))
        }
        request.put("status", status)
        if (o.has("feedback")) request.put("feedback", o.optString("feedback"))
        return reply(Response.Status.OK, JSONObject().put("success", true).put("status", status))
    }

    private fun param(session: IHTTPSession, name: String) = session.parameters[name]?.firstOrNull()?.trim().orEmpty()

    private fun notFound() = reply(Response.Status.NOT_FOUND, JSONObject().put("message", "Not found"))

    private fun readBody(session: IHTTPSession): String = StubHttp.text(session)

    private fun reply(status: Response.Status, body: JSONObject): Response = StubHttp.json(status, body)
}
