package com.fendalin.stubs.agentcoms

import com.fendalin.stubs.http.StubHttp
import fi.iki.elonen.NanoHTTPD
import org.json.JSONArray
import org.json.JSONObject
import java.util.concurrent.CountDownLatch

/**
 * STAND-IN for an Agent-Coms server (not the real one, which can't be had): a NanoHTTPD server on
 * 127.0.0.1 answering what notes/AgentComsNoteClient calls, written from what that client sends
 * and parses. It keeps the unified-tasks items it is sent (in memory) and answers from them:
 *
 *   GET  /api/status                                   -> {"status":"ok","items":N}
 *   GET  /api/plugins/unified_tasks/items[?item_type&status&parent_id] -> {"items":[…]}
 *   POST /api/plugins/unified_tasks/items  JSON {item_type,title,description,parent_id,status} -> {"id","item"}
 *   POST /api/plugins/unified_tasks/items/from-image?parent_id&title&description  multipart images -> {"id","item"}
 *   GET  /api/plugins/unified_tasks/ui                 -> HTML page listing the stored items (the Tasks tab's WebView)
 *   GET  /api/plugins/github_chat/chats                -> {"chats":[…]}
 *   POST /api/plugins/github_chat/chats  JSON {title}  -> 201 {"id","chat"}
 *   GET  /api/plugins/github_chat/ui                   -> HTML page listing the chats (the Agent tab's WebView)
 *
 * A parent_id that names no stored item is refused (404), as is an item without title or type (400).
 * In tests: `val ac = AgentComsStub.launch(); prefs("notes_prefs").agent_coms_url = ac.baseUrl; … ac.stop()`.
 * Alone: `mvn -B -q test-compile exec:java -Dexec.classpathScope=test
 * -Dexec.mainClass=com.fendalin.stubs.agentcoms.AgentComsStub -Dagentcoms.stub.port=8000`.
 */
class AgentComsStub(port: Int = 0) : NanoHTTPD(HOST, port) {

    companion object {
        const val HOST = "127.0.0.1"
        private const val ITEMS = "/api/plugins/unified_tasks/items"
        private const val CHATS = "/api/plugins/github_chat/chats"

        fun launch(port: Int = 0): AgentComsStub = AgentComsStub(port).apply { start(SOCKET_READ_TIMEOUT, true) }

        @JvmStatic
        fun main(args: Array<String>) {
            val stub = launch(System.getProperty("agentcoms.stub.port")?.toIntOrNull() ?: 0)
            println("[agent-coms] listening at ${stub.baseUrl}")
            CountDownLatch(1).await()
        }
    }

    /** The URL to store as the app's Agent-Coms URL (notes_prefs agent_coms_url). */
    val baseUrl: String get() = "http://$HOST:$listeningPort"

    private val items = LinkedHashMap<String, JSONObject>()
    private var nextId = 1
    private val chats = ArrayList<JSONObject>()

    /** Copies of the chats made, in order. */
    fun chats(): List<JSONObject> = synchronized(chats) { chats.map { JSONObject(it.toString()) } }

    /** Copies of the stored items, in the order they were made. */
    fun items(): List<JSONObject> = synchronized(items) { items.values.map { JSONObject(it.toString()) } }

    /** Stores an item as the server's own UI would (a project to send notes to); returns its id. */
    fun addItem(itemType: String, title: String, status: String = "in_progress", parentId: String = ""): String =
        synchronized(items) { store(itemType, title, "", parentId, status, 0).getString("id") }

    private fun store(type: String, title: String, description: String, parentId: String, status: String, images: Int): JSONObject {
        val id = "item-${nextId++}"
        val item = JSONObject().put("id", id).put("item_type", type).put("title", title).put("description", description)
            .put("parent_id", parentId).put("status", status).put("images", images)
        items[id] = item
        return item
    }

    override fun serve(session: IHTTPSession): Response = try {
        val path = session.uri.trimEnd('/')
        when {
            path == "/api/status" && session.method == Method.GET ->
                reply(Response.Status.OK, JSONObject().put("status", "ok").put("items", synchronized(items) { items.size }))
            path == ITEMS && session.method == Method.GET -> list(session)
            path == ITEMS && session.method == Method.POST -> create(readBody(session))
            path == "$ITEMS/from-image" && session.method == Method.POST -> fromImage(session)
            path == "/api/plugins/unified_tasks/ui" && session.method == Method.GET ->
                page("Unified tasks", items().map { "${it.optString("title")} (${it.optString("status")})" })
            path == CHATS && session.method == Method.GET -> reply(Response.Status.OK, JSONObject().put("chats", JSONArray(chats())))
            path == CHATS && session.method == Method.POST -> createChat(readBody(session))
            path == "/api/plugins/github_chat/ui" && session.method == Method.GET -> page("Chats", chats().map { it.optString("title") })
            else -> reply(Response.Status.NOT_FOUND, JSONObject().put("detail", "Not found"))
        }
    } catch (e: Exception) {
        reply(Response.Status.INTERNAL_ERROR, JSONObject().put("detail", e.message ?: "error"))
    }

    private fun list(session: IHTTPSession): Response {
        fun p(name: String) = session.parameters[name]?.firstOrNull()?.takeIf { it.isNotBlank() }
        val type = p("item_type"); val status = p("status"); val parent = p("parent_id")
        val found = items().filter {
            (type == null || it.optString("item_type") == type) && (status == null || it.optString("status") == status) &&
                (parent == null || it.optString("parent_id") == parent)
        }
        return reply(Response.Status.OK, JSONObject().put("items", JSONArray(found)))
    }

    private fun create(body: String): Response {
        // As a strict JSON parser does, a control character left raw inside a string is refused.
        val o = try { require(!rawControlInString(body)); JSONObject(body) } catch (_: Exception) {
            return reply(Response.Status.BAD_REQUEST, JSONObject().put("detail", "Invalid JSON"))
        }
        return make(o.optString("item_type"), o.optString("title"), o.optString("description"),
            o.optString("parent_id"), o.optString("status", "not_started"), 0)
    }

    private fun rawControlInString(json: String): Boolean {
        var inString = false
        var escaped = false
        for (c in json) when {
            escaped -> escaped = false
            inString && c == '\\' -> escaped = true
            c == '"' -> inString = !inString
            inString && c < ' ' -> return true
        }
        return false
    }

    private fun fromImage(session: IHTTPSession): Response {
        val files = HashMap<String, String>()
        session.parseBody(files)
        fun p(name: String) = session.parameters[name]?.firstOrNull().orEmpty()
        if (files.isEmpty()) return reply(Response.Status.BAD_REQUEST, JSONObject().put("detail", "No images"))
        return make("task", p("title"), p("description"), p("parent_id"), "not_started", files.size)
    }

    private fun make(type: String, title: String, description: String, parentId: String, status: String, images: Int): Response {
        if (type.isBlank() || title.isBlank()) return reply(Response.Status.BAD_REQUEST, JSONObject().put("detail", "item_type and title are required"))
        val item = synchronized(items) {
            if (parentId.isNotBlank() && !items.containsKey(parentId)) null
            else store(type, title, description, parentId, status, images)
        } ?: return reply(Response.Status.NOT_FOUND, JSONObject().put("detail", "parent_id not found"))
        return reply(Response.Status.CREATED, JSONObject().put("id", item.getString("id")).put("item", item))
    }

    private fun createChat(body: String): Response {
        val title = try { JSONObject(body).optString("title") } catch (_: Exception) { "" }
        if (title.isBlank()) return reply(Response.Status.BAD_REQUEST, JSONObject().put("detail", "title is required"))
        val chat = synchronized(chats) {
            JSONObject().put("id", "chat-${chats.size + 1}").put("title", title).put("messages", JSONArray()).also { chats.add(it) }
        }
        return reply(Response.Status.CREATED, JSONObject().put("id", chat.getString("id")).put("chat", chat))
    }

    /** A plain HTML page listing [rows], as the plugin UIs show their data. */
    private fun page(title: String, rows: List<String>): Response {
        fun esc(s: String) = s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
        val html = "<!doctype html><html><head><title>${esc(title)}</title></head><body><h1>${esc(title)}</h1><ul>" +
            rows.joinToString("") { "<li>${esc(it)}</li>" } + "</ul></body></html>"
        return newFixedLengthResponse(Response.Status.OK, "text/html; charset=utf-8", html)
    }

    private fun readBody(session: IHTTPSession): String = StubHttp.text(session)

    private fun reply(status: Response.Status, body: JSONObject): Response = StubHttp.json(status, body)
}
