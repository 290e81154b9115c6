package com.fendalin.stubs.webhook

import com.fendalin.stubs.http.StubHttp
import fi.iki.elonen.NanoHTTPD
import org.json.JSONArray
import org.json.JSONObject

/**
 * STAND-IN for a chat webhook receiver (Discord / Slack / Teams / generic; not the real service,
 * which can't be had): a small NanoHTTPD server on 127.0.0.1 that stores every POST it is sent
 * (path, content type, body bytes) and answers 204. GET on any path answers the stored posts as a
 * JSON array (path, contentType, size, filenames of multipart parts), so a client can read back
 * what reached it.
 *
 *     val hook = WebhookStub.launch()
 *     CameraOptionsPreferences(ctx).webhookUrl = hook.url       // …/hook
 *     … hook.posts …
 *     hook.stop()
 */
class WebhookStub private constructor() : NanoHTTPD("127.0.0.1", 0) {

    class Post(val path: String, val contentType: String, val body: ByteArray) {
        /** File names of the multipart parts (filename="…"), in order. */
        val filenames: List<String>
            get() = Regex("filename=\"([^\"]*)\"").findAll(String(body, Charsets.ISO_8859_1)).map { it.groupValues[1] }.toList()
    }

    private val stored = mutableListOf<Post>()

    val posts: List<Post> get() = synchronized(stored) { stored.toList() }
    val url: String get() = "http://127.0.0.1:$listeningPort/hook"

    override fun serve(session: IHTTPSession): Response {
        if (session.method == Method.POST) {
            val body = StubHttp.body(session)
            synchronized(stored) { stored.add(Post(session.uri, session.headers["content-type"] ?: "", body)) }
            return newFixedLengthResponse(Response.Status.NO_CONTENT, "text/plain", "")
        }
        val arr = JSONArray()
        posts.forEach { p ->
            arr.put(JSONObject().put("path", p.path).put("contentType", p.contentType).put("size", p.body.size)
                .put("filenames", JSONArray(p.filenames)))
        }
        return newFixedLengthResponse(Response.Status.OK, "application/json", arr.toString())
    }

    companion object {
        fun launch(): WebhookStub = WebhookStub().apply { start(SOCKET_READ_TIMEOUT, false) }
    }
}
