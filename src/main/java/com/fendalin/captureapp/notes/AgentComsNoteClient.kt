package com.fendalin.captureapp.notes

import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import com.fendalin.captureapp.console.AppLogger
import java.io.DataOutputStream
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.util.Base64
import org.json.JSONArray
import org.json.JSONObject

/**
 * Sends quick notes to agent-coms via the unified_tasks plugin REST API.
 *
 * Endpoints used:
 *   GET  /api/status
 *   GET  /api/plugins/unified_tasks/items?item_type=project&status=in_progress
 *   GET  /api/plugins/unified_tasks/items?item_type=task&parent_id=...
 *   POST /api/plugins/unified_tasks/items
 *   POST /api/plugins/unified_tasks/items/from-image
 */
object AgentComsNoteClient {

    private const val TAG = "AgentComsNoteClient"
    /**
     * Every callback in this object goes through this handler, so even the early validation
     * failures reach the caller later on the main thread and never run inline during the call.
     */
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Set only by init and null until then. While it is null, the image path fails with "Context
     * not initialized", queueSize returns 0, retryQueue reports (0, 0), sendNote cannot queue, and
     * extractFileName uses the URI's last path segment.
     */
    private var appContext: Context? = null

    /**
     * Sends a quick note WITH images to agent-coms via the from-image endpoint.
     *
     * @param agentComsUrl  Base URL (e.g. "http://192.168.1.50:8000")
     * @param projectId     Parent project item ID
     * @param title         Note title (may be blank — falls back to "Issue" or "Quick Note")
     * @param body          Note body text
     * @param isIssue       When true the task is tagged as an issue
     * @param imageUris     List of image URIs to include
     * @param callback      (success, message) delivered on the main thread
     */
    fun sendNoteWithImages(
        agentComsUrl: String,
        projectId: String,
        title: String,
        body: String,
        isIssue: Boolean,
        imageUris: List<String>,
        callback: (Boolean, String) -> Unit,
    ) {
        // Checked on the calling thread before any thread starts, so a blank URL or project ID
        // fails without touching the network.
        if (agentComsUrl.isBlank() || projectId.isBlank()) {
            mainHandler.post {
                callback(false, "Agent-coms URL or project ID not configured.")
            }
            return
        }

        // An empty list goes to the JSON-only sendNote, which, unlike this method, queues the note
        // for retry when its request throws.
        if (imageUris.isEmpty()) {
            // No images, fall back to regular sendNote
            sendNote(agentComsUrl, projectId, title, body, isIssue, callback)
            return
        }

        Thread {
            try {
                // Read once into a local so that the null check and every later use see the same
                // value for the whole send.
                val context = appContext
                if (context == null) {
                    mainHandler.post { callback(false, "Context not initialized") }
                    return@Thread
                }

                // Ensure persistent permissions for all URIs
                for (uri in imageUris) {
                    // A failure for one URI is only logged. The loop continues and the send still
                    // goes ahead, relying on whatever read access the app already has.
                    try {
                        ensurePersistentPermission(context, uri)
                    } catch (permEx: Exception) {
                        AppLogger.warn(TAG, "Could not ensure persistent permission for $uri: ${permEx.message}")
                    }
                }

                val baseUrl = if (agentComsUrl.startsWith("http")) agentComsUrl else "http://$agentComsUrl"

                // Build title and description
                val category = if (isIssue) "Issue" else "Quick Note"
                // Example: a blank title with isIssue true gives "Quick Note: Issue", and the
                // title "Crash" gives "Quick Note: Crash".
                val itemTitle = "Quick Note: ${title.ifBlank { category }}"
                val description = buildString {
                    // A blank body reuses the title, so a blank title and a blank body together
                    // produce a WHAT line with nothing after the colon.
                    append("WHAT: ${body.ifBlank { title }}")
                    append("\nWHY: User quick note from FTT app")
                    append("\nWHERE: App / Quick Add Note")
                    if (isIssue) append("\nTAGS: issue")
                }

                AppLogger.info(TAG, "Sending ${imageUris.size} images to agent-coms: $itemTitle")

                // Send to agent-coms from-image endpoint with multipart/form-data
                val endpoint = "$baseUrl/api/plugins/unified_tasks/items/from-image"
                // The title and description travel as query parameters and only the images go in
                // the multipart body. This call blocks the worker thread until a response arrives
                // or a timeout throws.
                val (code, responseBody) = postMultipartImages(endpoint, projectId, itemTitle, description, imageUris, context)

                // Any 2xx counts as success. Redirects and 4xx or 5xx codes become a failure
                // message that carries only the code, while the response body goes to the log.
                val success    = code in 200..299
                // The ID is optional. When the response has none of the recognised id fields, the
                // success message simply leaves out the ID suffix.
                val createdId  = if (success) extractCreatedItemId(responseBody) else ""
                val message = if (success) {
                    buildString {
                        append("Note sent to agent-coms with ${imageUris.size} image(s).")
                        if (createdId.isNotBlank()) append(" ID=$createdId")
                    }
                } else {
                    "Agent-coms returned HTTP $code."
                }
                if (!success) {
                    AppLogger.error(TAG, "sendNoteWithImages HTTP $code: $responseBody")
                }
                mainHandler.post { callback(success, message) }
            } catch (e: Exception) {
                // Covers URL parsing, connection, timeout and I/O errors. Nothing is queued on
                // this path, so the note is lost unless the caller retries.
                AppLogger.error(TAG, "sendNoteWithImages exception: ${e.message} (${e.javaClass.simpleName})")
                mainHandler.post { callback(false, e.message ?: "Unknown error") }
            }
        }.start()
    }

    /**
     * Creates a subtask under an existing task rather than a task under a project, with the JSON
     * built inline instead of through buildJsonPayload. The title prefix is "Note:", an issue is
     * marked by a leading "[Issue] " in the description instead of a TAGS line, and a thrown
     * exception is reported without queueing.
     */
    fun sendNoteAsSubtask(
        agentComsUrl: String,
        parentTaskId: String,
        title: String,
        body: String,
        isIssue: Boolean,
        callback: (Boolean, String) -> Unit,
    ) {
        if (agentComsUrl.isBlank() || parentTaskId.isBlank()) {
            mainHandler.post {
                callback(false, "Agent-coms URL or parent task ID not configured.")
            }
            return
        }
        Thread {
            try {
                val baseUrl = if (agentComsUrl.startsWith("http")) agentComsUrl else "http://$agentComsUrl"
                val endpoint = "$baseUrl/api/plugins/unified_tasks/items"
                val category = if (isIssue) "Issue" else "Quick Note"
                val itemTitle = "Note: ${title.ifBlank { category }}"
                val description = buildString {
                    if (isIssue) append("[Issue] ")
                    append("WHAT: ${body.ifBlank { title }}")
                    append("\nWHY: User note from FTT app")
                    append("\nWHERE: App / Notes tab")
                }
                // Every interpolated value passes through escapeJson, so quotes, backslashes and
                // line breaks in user text stay inside their JSON strings. item_type is fixed to
                // subtask and status to not_started.
                val json = """{"item_type":"subtask","title":"${escapeJson(itemTitle)}","description":"${escapeJson(description)}","parent_id":"${escapeJson(parentTaskId)}","status":"not_started"}"""
                val (code, responseBody) = post(endpoint, json)
                val success   = code in 200..299
                val createdId = if (success) extractCreatedItemId(responseBody) else ""
                val message = if (success) {
                    buildString {
                        append("Note sent as subtask.")
                        if (createdId.isNotBlank()) append(" ID=$createdId")
                    }
                } else {
                    "Agent-coms returned HTTP $code."
                }
                // The server's error body is logged only, while the callback message carries the
                // status code alone.
                if (!success) AppLogger.error(TAG, "sendNoteAsSubtask HTTP $code: $responseBody")
                mainHandler.post { callback(success, message) }
            } catch (e: Exception) {
                AppLogger.error(TAG, "sendNoteAsSubtask exception: ${e.message}")
                mainHandler.post { callback(false, e.message ?: "Unknown error") }
            }
        }.start()
    }

    /**
     * Sends a quick note to agent-coms as a task record linked to projectId.
     *
     * @param agentComsUrl  Base URL (e.g. "http://192.168.1.50:8000")
     * @param projectId     Parent project item ID
     * @param title         Note title (may be blank — falls back to "Issue" or "Quick Note")
     * @param body          Note body text
     * @param isIssue       When true the task is tagged as an issue
     * @param callback      (success, message) delivered on the main thread
     */
    fun sendNote(
        agentComsUrl: String,
        projectId: String,
        title: String,
        body: String,
        isIssue: Boolean,
        callback: (Boolean, String) -> Unit,
    ) {
        // Same precondition as the image variant. Because sendNoteWithImages delegates here for an
        // empty image list, this check can run twice on that path with the same result.
        if (agentComsUrl.isBlank() || projectId.isBlank()) {
            mainHandler.post { callback(false, "Agent-coms URL or project ID not configured.") }
            return
        }

        Thread {
            try {
                val baseUrl = if (agentComsUrl.startsWith("http")) agentComsUrl else "http://$agentComsUrl"
                val endpoint = "$baseUrl/api/plugins/unified_tasks/items"

                val category = if (isIssue) "Issue" else "Quick Note"
                val itemTitle = "Quick Note: ${title.ifBlank { category }}"
                val description = buildString {
                    append("WHAT: ${body.ifBlank { title }}")
                    append("\nWHY: User quick note from FTT app")
                    append("\nWHERE: App / Quick Add Note")
                    if (isIssue) append("\nTAGS: issue")
                }

                // buildJsonPayload fixes item_type to task and sends projectId as parent_id, so
                // the note becomes a child task of that project.
                val json = buildJsonPayload(itemTitle, description, projectId, "not_started")
                val (code, responseBody) = post(endpoint, json)

                val success    = code in 200..299
                val createdId  = if (success) extractCreatedItemId(responseBody) else ""
                val message = if (success) {
                    buildString {
                        append("Note sent to agent-coms.")
                        if (createdId.isNotBlank()) append(" ID=$createdId")
                    }
                } else {
                    "Agent-coms returned HTTP $code."
                }

                // An HTTP error returns normally from post, so it lands here and is never queued.
                // Only thrown exceptions reach the queueing branch below.
                if (!success) {
                    AppLogger.error(TAG, "sendNote HTTP $code: $responseBody")
                }
                mainHandler.post { callback(success, message) }
            } catch (e: Exception) {
                AppLogger.error(TAG, "sendNote exception: ${e.message}")
                // Queue for retry if context is available
                val ctx = appContext
                // Without init, the note is dropped and only the exception message is reported.
                // With a context, the raw title and body are queued rather than the formatted
                // payload, and retryQueue rebuilds the same title and description from them.
                if (ctx != null) {
                    AgentComsQueue.enqueue(ctx, QueuedNote(agentComsUrl, projectId, title, body, isIssue))
                    mainHandler.post { callback(false, "Agent-coms offline — note queued for retry.") }
                } else {
                    mainHandler.post { callback(false, e.message ?: "Unknown error") }
                }
            }
        }.start()
    }

    /**
     * Fetches all in_progress projects from agent-coms.
     * Calls [callback] with a list of (id, title) pairs on the main thread.
     * List will be empty if the request fails or no projects are found.
     */
    fun fetchProjects(
        agentComsUrl: String,
        callback: (List<Pair<String, String>>, String?) -> Unit,
    ) {
        // A blank URL reports an empty list together with a message. The non-null second argument
        // is how callers tell a failure from a project list that is really empty.
        if (agentComsUrl.isBlank()) {
            mainHandler.post {
                callback(emptyList(), "Agent-coms URL not configured.")
            }
            return
        }
        Thread {
            try {
                val baseUrl = if (agentComsUrl.startsWith("http")) agentComsUrl else "http://$agentComsUrl"
                val endpoint = "$baseUrl/api/plugins/unified_tasks/items?item_type=project&status=in_progress"
                val (code, body) = get(endpoint)
                // A non-2xx code gives an empty list and "HTTP <code>" as the error string, and
                // the response body is not parsed.
                if (code !in 200..299) {
                    mainHandler.post { callback(emptyList(), "HTTP $code") }
                    return@Thread
                }
                // Expected response: { "items": [ {"id": "...", "title": "..."}, ... ] }
                val root = JSONObject(body)
                // A body that is not a JSON object throws on the line before and ends in the
                // catch, which reports the parser's message.
                val items = extractItemsArray(root)
                val result = buildList {
                    for (i in 0 until items.length()) {
                        // Non-object entries and entries with a missing or blank id are skipped,
                        // and a missing title becomes "Untitled", so the result can be shorter
                        // than the array.
                        val obj = items.optJSONObject(i) ?: continue
                        val id = obj.optString("id", "").takeIf { it.isNotBlank() } ?: continue
                        val title = obj.optString("title", "Untitled")
                        add(id to title)
                    }
                }
                mainHandler.post { callback(result, null) }
            } catch (e: Exception) {
                AppLogger.error(TAG, "fetchProjects: ${e.message}")
                mainHandler.post { callback(emptyList(), e.message) }
            }
        }.start()
    }

    /** Tests connectivity to the agent-coms URL by hitting the /api/status endpoint. */
    fun testConnection(
        agentComsUrl: String,
        callback: (Boolean, String) -> Unit,
    ) {
        if (agentComsUrl.isBlank()) {
            mainHandler.post { callback(false, "URL is empty.") }
            return
        }
        Thread {
            try {
                val baseUrl = if (agentComsUrl.startsWith("http")) agentComsUrl else "http://$agentComsUrl"
                // Only the status code matters and the body is discarded. HttpURLConnection
                // follows same-protocol redirects by default, and any final code outside 2xx is
                // reported as not reachable.
                val (code, _) = get("$baseUrl/api/status")
                val ok = code in 200..299
                val msg = if (ok) "Connected (HTTP $code)." else "HTTP $code — not reachable."
                mainHandler.post { callback(ok, msg) }
            } catch (e: Exception) {
                // Unknown host, refused connection and timeouts all end here, with the exception
                // text appended to the message.
                mainHandler.post { callback(false, "Connection failed: ${e.message}") }
            }
        }.start()
    }

    /** Creates a project record in agent-coms. Calls callback with (success, itemId, message). */
    fun createProject(
        agentComsUrl: String,
        title: String,
        description: String,
        callback: (Boolean, String, String) -> Unit,
    ) {
        // The title is required here, unlike the note methods, which fill in a default title.
        if (agentComsUrl.isBlank() || title.isBlank()) {
            mainHandler.post { callback(false, "", "URL or title is empty.") }
            return
        }
        Thread {
            try {
                val baseUrl = if (agentComsUrl.startsWith("http")) agentComsUrl else "http://$agentComsUrl"
                val endpoint = "$baseUrl/api/plugins/unified_tasks/items"
                // The description key is added only when non-blank. For example, the title "Alpha"
                // with a blank description gives
                // {"item_type":"project","title":"Alpha","status":"in_progress"}.
                val json = """{"item_type":"project","title":"${escapeJson(title)}","status":"in_progress"${if (description.isNotBlank()) ""","description":"${escapeJson(description)}"""" else ""}}"""
                val (code, body) = post(endpoint, json)
                val success = code in 200..299
                // Only a top-level "id" is read, not the nested forms that extractCreatedItemId
                // accepts. A success body that is not JSON yields an empty ID while success stays
                // true.
                val itemId = if (success) runCatching { JSONObject(body).optString("id", "") }.getOrElse { "" } else ""
                val message = if (success) "Project created." else "Failed: HTTP $code"
                if (!success) AppLogger.error(TAG, "createProject HTTP $code: $body")
                mainHandler.post { callback(success, itemId, message) }
            } catch (e: Exception) {
                AppLogger.error(TAG, "createProject exception: ${e.message}")
                mainHandler.post { callback(false, "", e.message ?: "Unknown error") }
            }
        }.start()
    }

    /** Creates a task record as a child of projectId in agent-coms. */
    fun createTask(
        agentComsUrl: String,
        projectId: String,
        title: String,
        description: String,
        callback: (Boolean, String, String) -> Unit,
    ) {
        // All three values must be non-blank. The callback's middle argument is the new item ID,
        // which is always empty on failure.
        if (agentComsUrl.isBlank() || projectId.isBlank() || title.isBlank()) {
            mainHandler.post { callback(false, "", "URL, project ID, or title is empty.") }
            return
        }
        Thread {
            try {
                val baseUrl = if (agentComsUrl.startsWith("http")) agentComsUrl else "http://$agentComsUrl"
                val endpoint = "$baseUrl/api/plugins/unified_tasks/items"
                // Starts with a comma so it can be appended straight after the status field. It is
                // empty when the description is blank, which leaves the object well formed.
                val descPart = if (description.isNotBlank()) ""","description":"${escapeJson(description)}"""" else ""
                val json = """{"item_type":"task","title":"${escapeJson(title)}","parent_id":"${escapeJson(projectId)}","status":"not_started"$descPart}"""
                val (code, body) = post(endpoint, json)
                val success = code in 200..299
                // Uses the same top-level-only ID lookup as createProject, with an empty string
                // when parsing fails.
                val itemId = if (success) runCatching { JSONObject(body).optString("id", "") }.getOrElse { "" } else ""
                val message = if (success) "Task created." else "Failed: HTTP $code"
                if (!success) AppLogger.error(TAG, "createTask HTTP $code: $body")
                mainHandler.post { callback(success, itemId, message) }
            } catch (e: Exception) {
                AppLogger.error(TAG, "createTask exception: ${e.message}")
                mainHandler.post { callback(false, "", e.message ?: "Unknown error") }
            }
        }.start()
    }

    /** Fetches the task-type items under projectId from agent-coms. */
    fun fetchTasks(
        agentComsUrl: String,
        projectId: String,
        callback: (List<Pair<String, String>>, String?) -> Unit,
    ) {
        if (agentComsUrl.isBlank() || projectId.isBlank()) {
            mainHandler.post { callback(emptyList(), "Agent-coms URL or project ID not configured.") }
            return
        }
        Thread {
            try {
                val baseUrl = if (agentComsUrl.startsWith("http")) agentComsUrl else "http://$agentComsUrl"
                // projectId is URL-encoded because it goes into the query string, so characters
                // such as & or spaces cannot split or alter the other parameters.
                val endpoint = "$baseUrl/api/plugins/unified_tasks/items?item_type=task&parent_id=${URLEncoder.encode(projectId, "UTF-8")}"
                val (code, body) = get(endpoint)
                // Error handling matches fetchProjects: an empty list with "HTTP <code>" and no
                // parsing of the body.
                if (code !in 200..299) { mainHandler.post { callback(emptyList(), "HTTP $code") }; return@Thread }
                val root = JSONObject(body)
                val items = extractItemsArray(root)
                val result = buildList {
                    for (i in 0 until items.length()) {
                        val obj = items.optJSONObject(i) ?: continue
                        // Entries without a non-blank id are skipped, and a missing title becomes
                        // "Untitled".
                        val id = obj.optString("id", "").takeIf { it.isNotBlank() } ?: continue
                        add(id to obj.optString("title", "Untitled"))
                    }
                }
                mainHandler.post { callback(result, null) }
            } catch (e: Exception) {
                AppLogger.error(TAG, "fetchTasks: ${e.message}")
                mainHandler.post { callback(emptyList(), e.message) }
            }
        }.start()
    }

    // ------------------------------------------------------------------ //
    //  HTTP helpers                                                        //
    // ------------------------------------------------------------------ //

    private fun post(urlStr: String, jsonBody: String): Pair<Int, String> {
        // Opening the connection does no network I/O. The request is sent when the output stream
        // is written and the response code is read.
        val url = URL(urlStr)
        val conn = url.openConnection() as HttpURLConnection
        return try {
            conn.apply {
                requestMethod = "POST"
                setRequestProperty("Content-Type", "application/json; charset=utf-8")
                // Timeouts are in milliseconds: up to 8 seconds to connect and 10 seconds for a
                // blocked read before a SocketTimeoutException reaches the caller's catch.
                connectTimeout = 8_000
                readTimeout    = 10_000
                doOutput       = true
            }
            // use closes the writer, which flushes the body and closes the request stream before
            // the response code is requested.
            OutputStreamWriter(conn.outputStream, Charsets.UTF_8).use { it.write(jsonBody) }
            // Reading responseCode completes the exchange. It throws on connection failure or
            // timeout, and that exception propagates out of this helper.
            val code = conn.responseCode
            // On a non-2xx code the body comes from errorStream, which can be null. A null stream
            // or a failed read gives an empty body rather than an exception, so the status code
            // always reaches the caller.
            val stream = if (code in 200..299) conn.inputStream else conn.errorStream
            val body = runCatching { stream?.let { InputStreamReader(it, Charsets.UTF_8).readText() } ?: "" }
                .getOrDefault("")
            code to body
        } finally {
            // Runs even when writing or reading throws, so the connection is released on every
            // path.
            conn.disconnect()
        }
    }

    /**
     * Same pattern as post, without a request body. The timeouts, the choice of error stream and
     * the empty-body fallback are identical.
     */
    private fun get(urlStr: String): Pair<Int, String> {
        val url = URL(urlStr)
        val conn = url.openConnection() as HttpURLConnection
        return try {
            conn.apply {
                requestMethod   = "GET"
                connectTimeout  = 8_000
                readTimeout     = 10_000
            }
            val code = conn.responseCode
            val stream = if (code in 200..299) conn.inputStream else conn.errorStream
            val body = runCatching { stream?.let { InputStreamReader(it, Charsets.UTF_8).readText() } ?: "" }
                .getOrDefault("")
            code to body
        } finally {
            conn.disconnect()
        }
    }

    // ------------------------------------------------------------------ //
    //  JSON helpers                                                        //
    // ------------------------------------------------------------------ //

    /**
     * Extracts the items array from an agent-coms list response.
     *
     * The server may return `items` as:
     *   - A JSONArray directly: `{"items": [...]}`
     *   - A JSONObject map:     `{"items": {"id": {...}, ...}}`
     *
     * Both formats are handled.
     */
    private fun extractItemsArray(root: JSONObject): JSONArray {
        root.optJSONArray("items")?.let { return it }
        // A missing key, a null or any other non-container value under "items" yields an empty
        // array, so callers report an empty list instead of failing.
        val itemsObj = root.optJSONObject("items") ?: return JSONArray()
        val converted = JSONArray()
        val keys = itemsObj.keys()
        while (keys.hasNext()) {
            // Map keys are discarded and only values that are JSON objects are kept, each item's
            // own "id" field being what callers read.
            val item = itemsObj.opt(keys.next())
            if (item is JSONObject) converted.put(item)
        }
        return converted
    }

    /**
     * Builds the task-creation body shared by sendNote and retryQueue, so a first attempt and a
     * retry send the same field set. item_type is always "task", and every interpolated value,
     * status included, is escaped. For example, a title containing a"b is emitted as a\"b.
     */
    private fun buildJsonPayload(
        title: String,
        description: String,
        projectId: String,
        status: String,
    ): String {
        // Same replacements in the same order as escapeJson; backslash first so the escapes
        // added later are not doubled.
        fun esc(s: String) = s
            .replace("\\", "\\\\")
            .replace("\"", "\\\"")
            .replace("\n", "\\n")
            .replace("\r", "\\r")
            .replace("\t", "\\t")

        // The field order is fixed and every value is written as a JSON string.
        return """{"item_type":"task","title":"${esc(title)}","description":"${esc(description)}","parent_id":"${esc(projectId)}","status":"${esc(status)}"}"""
    }

    /**
     * The backslash pass must run first. Otherwise the backslash added in front of a quote would
     * itself be doubled, turning a"b into a\\"b, which ends the JSON string early. Only backslash,
     * double quote, newline, carriage return and tab are rewritten.
     */
    private fun escapeJson(s: String) = s
        .replace("\\", "\\\\")
        .replace("\"", "\\\"")
        .replace("\n", "\\n")
        .replace("\r", "\\r")
        .replace("\t", "\\t")

    /**
     * Checks keys in a fixed order: a top-level "id", then the id inside "item", "task" or
     * "record". Only the first key present is used, so a blank top-level "id" wins over a filled
     * nested one. A missing key, non-JSON text or a non-object under the chosen key gives an empty
     * string, which callers read as "no ID to show".
     */
    private fun extractCreatedItemId(responseBody: String): String {
        return try {
            val root = JSONObject(responseBody)
            when {
                root.has("id")   -> root.optString("id", "").trim()
                // optJSONObject returns null when "item" is not an object, and orEmpty turns that
                // into an empty string.
                root.has("item") -> root.optJSONObject("item")?.optString("id", "")?.trim().orEmpty()
                root.has("task") -> root.optJSONObject("task")?.optString("id", "")?.trim().orEmpty()
                root.has("record") -> root.optJSONObject("record")?.optString("id", "")?.trim().orEmpty()
                else -> ""
            }
        } catch (_: Exception) { "" }
    }

    /**
     * Sends a multipart/form-data POST request with multiple image files.
     */
    private fun postMultipartImages(
        urlStr: String,
        projectId: String,
        title: String,
        description: String,
        imageUris: List<String>,
        context: Context,
    ): Pair<Int, String> {
        // The boundary must not occur inside the payload. A millisecond timestamp after a fixed
        // prefix makes each request's boundary different, and the same string is used in the
        // header, in every part and in the closing line.
        val boundary = "----WebKitFormBoundary${System.currentTimeMillis()}"

        // Append query params to URL for form data that goes in the query string
        val urlWithParams = buildString {
            append(urlStr)
            // Each field is form-encoded with UTF-8, so a space becomes "+" and a newline in the
            // description becomes "%0A".
            append("?parent_id=").append(URLEncoder.encode(projectId, "UTF-8"))
            append("&title=").append(URLEncoder.encode(title, "UTF-8"))
            append("&description=").append(URLEncoder.encode(description, "UTF-8"))
        }
        AppLogger.info(TAG, "postMultipartImages: URL=$urlWithParams")
        AppLogger.info(TAG, "postMultipartImages: Processing ${imageUris.size} image URIs: $imageUris")

        val url = URL(urlWithParams)
        val conn = url.openConnection() as HttpURLConnection

        return try {
            conn.apply {
                requestMethod = "POST"
                setRequestProperty("Content-Type", "multipart/form-data; boundary=$boundary")
                connectTimeout = 8_000
                readTimeout = 10_000
                doOutput = true
            }
            // writeBytes emits only the low eight bits of each character, which is why the
            // boundary and header text are written with it while image bytes go through write.
            val output = DataOutputStream(conn.outputStream)

            var filesWritten = 0
            var totalBytesWritten: Long = 0

            // Write each image as a file field
            for (imageUri in imageUris) {
                // Errors are caught per image, so an unreadable URI is skipped and the rest are
                // still sent. If none can be read, the request still goes out containing only the
                // closing boundary.
                try {
                    val fileName = extractFileName(imageUri)
                    AppLogger.info(TAG, "postMultipartImages: Reading image $fileName from URI: $imageUri")
                    val imageData = readImageAsBytes(imageUri, context)
                    if (imageData != null) {
                        AppLogger.info(TAG, "postMultipartImages: Read ${imageData.size} bytes from $fileName")
                        // Every part uses the field name "files", so the server receives the
                        // images as a repeated field in list order.
                        writeFormFile(output, "files", fileName, imageData, boundary)
                        filesWritten++
                        totalBytesWritten += imageData.size
                        AppLogger.info(TAG, "postMultipartImages: Wrote file $filesWritten: $fileName (${imageData.size} bytes)")
                    } else {
                        AppLogger.error(TAG, "postMultipartImages: readImageAsBytes returned null for $imageUri")
                    }
                } catch (e: Exception) {
                    AppLogger.error(TAG, "postMultipartImages: Exception reading/writing image $imageUri: ${e.message} (${e.javaClass.simpleName})")
                    e.printStackTrace()
                }
            }

            AppLogger.info(TAG, "postMultipartImages: Wrote $filesWritten of ${imageUris.size} files ($totalBytesWritten total bytes) with boundary=$boundary")

            // Close the multipart body
            output.writeBytes("--$boundary--\r\n")
            // The closing boundary, with its trailing "--", must follow the last part. Flushing
            // and closing then finish the body before the response code is requested.
            output.flush()
            output.close()

            AppLogger.info(TAG, "postMultipartImages: Request body sent, reading response...")

            // Response handling matches post: 2xx reads inputStream, anything else reads
            // errorStream, and a read failure gives an empty body.
            val code = conn.responseCode
            val stream = if (code in 200..299) conn.inputStream else conn.errorStream
            val body = runCatching { stream?.let { InputStreamReader(it, Charsets.UTF_8).readText() } ?: "" }
                .getOrDefault("")
            AppLogger.info(TAG, "postMultipartImages response: HTTP $code")
            // Only the first 500 characters are logged, while the full body is returned to the
            // caller.
            AppLogger.info(TAG, "postMultipartImages response body: ${body.take(500)}")
            code to body
        } finally {
            // Runs even when building the body or reading the response throws, so the connection
            // is released on every path.
            conn.disconnect()
        }
    }

    /**
     * Writes a file field in multipart/form-data format.
     */
    private fun writeFormFile(
        output: DataOutputStream,
        name: String,
        fileName: String,
        fileData: ByteArray,
        boundary: String,
    ) {
        // Determine content type based on file extension
        val contentType = detectContentType(fileName)

        // Each part is a "--boundary" line, the disposition and type headers, an empty line, the
        // raw bytes and a final CRLF. The next part's boundary or the closing boundary follows
        // directly.
        output.writeBytes("--$boundary\r\n")
        output.writeBytes("Content-Disposition: form-data; name=\"$name\"; filename=\"$fileName\"\r\n")
        output.writeBytes("Content-Type: $contentType\r\n")
        output.writeBytes("\r\n")
        output.write(fileData)
        output.writeBytes("\r\n")
    }

    /**
     * Detects MIME type based on file extension.
     */
    private fun detectContentType(fileName: String): String {
        // Matching uses the suffix only and ignores case. A name with no known extension falls to
        // image/jpeg, so "photo.HEIC", or a bare numeric name taken from a URI path, is labelled
        // image/jpeg.
        return when {
            fileName.endsWith(".png", ignoreCase = true) -> "image/png"
            fileName.endsWith(".jpg", ignoreCase = true) || fileName.endsWith(".jpeg", ignoreCase = true) -> "image/jpeg"
            fileName.endsWith(".gif", ignoreCase = true) -> "image/gif"
            fileName.endsWith(".webp", ignoreCase = true) -> "image/webp"
            fileName.endsWith(".svg", ignoreCase = true) -> "image/svg+xml"
            else -> "image/jpeg" // default fallback
        }
    }

    /**
     * Reads image file from URI and returns raw bytes.
     */
    private fun readImageAsBytes(uri: String, context: Context): ByteArray? {
        // Loads the whole image into memory at once, and postMultipartImages writes that array
        // into the request body.
        return try {
            val androidUri = Uri.parse(uri)
            AppLogger.info(TAG, "readImageAsBytes: opening $uri")
            // openInputStream can return null or throw. Both cases end with null, which the caller
            // logs before skipping the image.
            val inputStream = context.contentResolver.openInputStream(androidUri)
            if (inputStream == null) {
                AppLogger.error(TAG, "openInputStream returned null for $uri - permission denied or URI invalid")
                return null
            }
            val bytes = inputStream.readBytes()
            inputStream.close()
            AppLogger.info(TAG, "readImageAsBytes: successfully read ${bytes.size} bytes from $uri")
            bytes
        } catch (e: Exception) {
            AppLogger.error(TAG, "Failed to read image bytes from $uri: ${e.message} (${e.javaClass.simpleName})")
            // null is the only failure signal. postMultipartImages logs it and continues with the
            // next URI.
            null
        }
    }

    /** Wire up app context so callers that don't have one can still check queue status and retry. */
    fun init(context: Context) {
        // Stores the context as given, and a later call replaces it. Calling init before any image
        // send or queue operation is required for those paths to work.
        appContext = context
    }

    /** Number of notes currently waiting in the retry queue. */
    fun queueSize(): Int {
        // Returns 0 without a context, the same as an empty queue, so the two cases cannot be told
        // apart here.
        val ctx = appContext ?: return 0
        return AgentComsQueue.size(ctx)
    }

    /**
     * Retries all queued notes against their queued URL (falls back to the given agentComsUrl).
     * Failed notes remain queued. Successful notes are removed.
     * Callback receives (successCount, failCount) on the main thread.
     */
    fun retryQueue(agentComsUrl: String, callback: (Int, Int) -> Unit) {
        val ctx = appContext
        // Without a context nothing is read or sent, and the callback reports zero sent and zero
        // failed.
        if (ctx == null) { mainHandler.post { callback(0, 0) }; return }
        // The notes are taken with dequeueAll before any request. Failures are enqueued again only
        // after the loop, once every note has been attempted.
        val notes = AgentComsQueue.dequeueAll(ctx)
        if (notes.isEmpty()) { mainHandler.post { callback(0, 0) }; return }

        Thread {
            var sent = 0
            var failed = 0
            val stillQueued = mutableListOf<QueuedNote>()
            for (note in notes) {
                try {
                    val url = note.agentComsUrl.ifBlank { agentComsUrl }
                    val baseUrl = if (url.startsWith("http")) url else "http://$url"
                    val category = if (note.isIssue) "Issue" else "Quick Note"
                    // The title and description are rebuilt with the same format as sendNote, so a
                    // retried note creates the same item that a first attempt would have.
                    val itemTitle = "Quick Note: ${note.title.ifBlank { category }}"
                    val description = buildString {
                        append("WHAT: ${note.body.ifBlank { note.title }}")
                        append("\nWHY: User quick note from FTT app")
                        append("\nWHERE: App / Quick Add Note")
                        if (note.isIssue) append("\nTAGS: issue")
                    }
                    val json = buildJsonPayload(itemTitle, description, note.projectId, "not_started")
                    val (code, _) = post("$baseUrl/api/plugins/unified_tasks/items", json)
                    // Non-2xx responses and thrown exceptions both count as failures, and both
                    // keep the note for the next retry.
                    if (code in 200..299) { sent++ } else { failed++; stillQueued.add(note) }
                } catch (_: Exception) { failed++; stillQueued.add(note) }
            }
            // Re-enqueue anything that still failed
            for (note in stillQueued) AgentComsQueue.enqueue(ctx, note)
            // Logs only when at least one note went through, so a run where everything fails is
            // silent in the log.
            if (sent > 0) AppLogger.info(TAG, "retryQueue: sent=$sent failed=$failed")
            // The two counts always add up to notes.size. For example, 3 queued notes with 1
            // accepted and 2 refused give callback(1, 2), and the 2 refused notes are enqueued
            // again.
            mainHandler.post { callback(sent, failed) }
        }.start()
    }

    /**
     * Ensures persistent permissions exist for the given image URI.
     * Attempts to take persistent permission if needed.
     */
    private fun ensurePersistentPermission(context: Context, uriStr: String) {
        try {
            val uri = Uri.parse(uriStr)
            // Persistable grants exist only for content URIs, so file and other schemes are left
            // untouched.
            if (uri.scheme == "content") {
                // Try to take persistable permission - this may fail if not originally granted persistable
                val takeFlags = Intent.FLAG_GRANT_READ_URI_PERMISSION
                // Throws SecurityException when the original grant was not persistable. The catch
                // below logs it and the read then depends on the existing one-time grant.
                context.contentResolver.takePersistableUriPermission(uri, takeFlags)
                AppLogger.info(TAG, "ensurePersistentPermission: took persistable permission for $uri")
            }
        } catch (e: Exception) {
            // If the URI was not originally granted persistable, we'll rely on one-shot access
            AppLogger.warn(TAG, "ensurePersistentPermission: ${e.message}")
        }
    }

    /**
     * Reads a content:// image URI and returns it as a base64-encoded string.
     */
    private fun readImageAsBase64(uri: String): String? {
        return try {
            val context = appContext ?: run {
                AppLogger.error(TAG, "appContext not initialized")
                return null
            }
            val androidUri = Uri.parse(uri)
            val inputStream = context.contentResolver.openInputStream(androidUri) ?: return null
            val imageBytes = inputStream.readBytes()
            inputStream.close()
            // Uses the standard Base64 alphabet with no line breaks. It returns null when the
            // context is unset, the stream cannot be opened or the read fails.
            Base64.getEncoder().encodeToString(imageBytes)
        } catch (e: Exception) {
            AppLogger.error(TAG, "Failed to read image $uri: ${e.message}")
            null
        }
    }

    /**
     * Extracts a file name from a content:// URI using ContentResolver.
     */
    private fun extractFileName(uri: String): String {
        return try {
            val context = appContext ?: return uri.substringAfterLast('/')
            val androidUri = Uri.parse(uri)
            var displayName: String? = null
            // Asks only for the display name column. A null cursor, an empty result or a missing
            // column (index -1) all lead to the path-segment fallback.
            val cursor = context.contentResolver.query(androidUri, arrayOf(MediaStore.MediaColumns.DISPLAY_NAME), null, null, null)
            cursor?.use { c: Cursor ->
                if (c.moveToFirst()) {
                    val index: Int = c.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME)
                    if (index >= 0) {
                        displayName = c.getString(index)
                    }
                }
            }
            // Any exception from the query gives the fixed name "image.jpg" instead of the path
            // segment.
            displayName ?: uri.substringAfterLast('/')
        } catch (e: Exception) {
            AppLogger.warn(TAG, "Failed to extract filename: ${e.message}")
            "image.jpg"
        }
    }
}
