/*
 * Talks to a notes HTTP API using a bearer token and turns each call into an ApiResult. Every
 * public method moves to the IO dispatcher and returns an auth-flagged Error before any request if
 * the token is null or blank. It then builds a GET query URL or a JSON POST body carrying an
 * action field and hands a parser lambda to executeGet or executePost. Those helpers own the
 * connection, read the response, log it through DevDebugManager, map 401 and other non-2xx codes
 * to Error, and turn exceptions into Error with code 0. unwrap then converts a null parse result
 * into Error.
 */
package com.fendalin.captureapp.notes

import android.util.Log
import com.fendalin.captureapp.debug.DevDebugManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject
import java.io.OutputStreamWriter
import java.net.HttpURLConnection
import java.net.URL
import java.nio.charset.StandardCharsets

private const val DEFAULT_BASE_URL = "https://app.example/tools/notes/api.php"
private const val TAG = "NotesApiClient"

/**
 * A Success holding null becomes Error("Unexpected null response", 0, false). For example, when
 * getNote parses a body with no id, it reports an error even though its declared type allows a
 * null note.
 */
internal fun <T> ApiResult<out T>.unwrap(): ApiResult<T> = when (this) {
    is ApiResult.Success -> data?.let { ApiResult.Success(it) } ?: ApiResult.Error("Unexpected null response", 0, false)
    is ApiResult.Error -> this
}

/**
 * Client for the notes manager API (api.php).
 * All calls use Bearer token auth. Run on IO dispatcher only.
 *
 * Endpoints (unified controller style, action in body or query for GET):
 * - status, profile, notes_list, note_get: GET ?action=...
 * - note_create: POST body { action, ... }
 * - note_update, note_delete: POST body { action, id, ... }
 */
class NotesApiClient(
    private val baseUrl: String = "https://notes-api.example/tools/notes/api.php",
    var token: String?
) {
    /** GET status. Returns Error with isAuthError true on 401. */
    suspend fun getStatus(): ApiResult<StatusResponse> = withContext(Dispatchers.IO) {
        val t = token
        // Code 0 with isAuthError true lets callers handle a missing token the same way as a 401,
        // with no network call made.
        if (t.isNullOrBlank()) return@withContext ApiResult.Error("No API token set", 0, isAuthError = true)
        val url = "$baseUrl?action=status"
        // Fields missing from the body fall back to zero, false or empty, and a blank last_call
        // becomes null.
        executeGet(url) { c, body ->
            val o = JSONObject(body)
            StatusResponse(
                status = o.optString("status", ""),
                connected = o.optBoolean("connected", false),
                totalCalls = o.optInt("total_calls", 0),
                lastCall = o.optString("last_call", "").ifBlank { null },
                callsToday = o.optInt("calls_today", 0),
                callsLastHour = o.optInt("calls_last_hour", 0)
            )
        }.unwrap()
    }

    /** GET profile. Returns Error with isAuthError true on 401. */
    suspend fun getProfile(): ApiResult<ProfileResponse> = withContext(Dispatchers.IO) {
        val t = token
        if (t.isNullOrBlank()) return@withContext ApiResult.Error("No API token set", 0, isAuthError = true)
        val url = "$baseUrl?action=profile"
        executeGet(url) { c, body ->
            val data = JSONObject(body)
            // The profile may be nested under "profile" or sit at the top level; the code reads
            // whichever is present.
            val obj = data.optJSONObject("profile") ?: data
            ProfileResponse(
                id = obj.optString("id", ""),
                email = obj.optString("email", ""),
                name = obj.optString("name", "Example User")
            )
        }.unwrap()
    }

    /** GET notes list. parentId can be null or blank to omit the parent filter. */
    suspend fun getNotesList(parentId: String? = null): ApiResult<List<RemoteNote>> = withContext(Dispatchers.IO) {
        val t = token
        if (t.isNullOrBlank()) return@withContext ApiResult.Error("No API token set", 0, isAuthError = true)
        // A blank parentId is treated like null. A real one is URL-encoded so characters such as &
        // cannot split the query.
        val url = if (parentId.isNullOrBlank()) {
            "$baseUrl?action=notes_list"
        } else {
            "$baseUrl?action=notes_list&parent_id=${java.net.URLEncoder.encode(parentId, "UTF-8")}"
        }
        executeGet(url) { c, body ->
            val data = JSONObject(body)
            // A body without a "notes" array is a successful empty list. Entries that are not
            // objects, or have no id, are dropped by mapNotNull.
            val arr = data.optJSONArray("notes") ?: return@executeGet emptyList<RemoteNote>()
            (0 until arr.length()).mapNotNull { i -> arr.optJSONObject(i)?.let { remoteNoteFromJson(it) } }
        }.unwrap()
    }

    /** GET single note. includeChildren defaults false. */
    suspend fun getNote(id: String, includeChildren: Boolean = false): ApiResult<RemoteNote?> = withContext(Dispatchers.IO) {
        val t = token
        if (t.isNullOrBlank()) return@withContext ApiResult.Error("No API token set", 0, isAuthError = true)
        // A blank id is rejected locally with a 400-style error, and no request is sent.
        if (id.isBlank()) return@withContext ApiResult.Error("id is required", 400, false)
        val enc = java.net.URLEncoder.encode(id, "UTF-8")
        // includeChildren is written into the query as the literal text true or false.
        val url = "$baseUrl?action=note_get&id=$enc&include_children=$includeChildren"
        executeGet(url) { c, body ->
            remoteNoteFromJson(JSONObject(body))
        }.unwrap()
    }

    /** POST note_create. */
    suspend fun createNote(
        title: String,
        body: String,
        typeId: String = "note",
        statusId: String = "draft",
        parentId: String? = null
    ): ApiResult<NoteCreateResponse> = withContext(Dispatchers.IO) {
        val t = token
        if (t.isNullOrBlank()) return@withContext ApiResult.Error("No API token set", 0, isAuthError = true)
        // At least one of title or body must be non-blank. A blank title is then sent as
        // "Untitled", so title "  " with body "x" creates a note titled Untitled.
        if (title.isBlank() && body.isBlank()) return@withContext ApiResult.Error("title or body is required", 400, false)
        val payload = JSONObject().apply {
            put("action", "note_create")
            put("title", title.trim().ifBlank { "Untitled" })
            put("body", body)
            put("type_id", typeId)
            put("status_id", statusId)
            // parent_id is left out entirely when null or blank.
            if (!parentId.isNullOrBlank()) put("parent_id", parentId)
        }
        executePost(payload) { c, responseBody ->
            val o = JSONObject(responseBody)
            // If the server omits id, this is still Success, with an empty id.
            NoteCreateResponse(id = o.optString("id", ""))
        }.unwrap()
    }

    /** POST note_update. Only non-null fields are sent. */
    suspend fun updateNote(
        id: String,
        title: String? = null,
        body: String? = null,
        typeId: String? = null,
        statusId: String? = null
    ): ApiResult<Unit> = withContext(Dispatchers.IO) {
        val t = token
        if (t.isNullOrBlank()) return@withContext ApiResult.Error("No API token set", 0, isAuthError = true)
        if (id.isBlank()) return@withContext ApiResult.Error("id is required", 400, false)
        // Null arguments are left out of the payload, while an empty string is sent as-is. Title
        // is trimmed and body is not.
        val payload = JSONObject().apply {
            put("action", "note_update")
            put("id", id)
            title?.let { put("title", it.trim()) }
            body?.let { put("body", it) }
            typeId?.let { put("type_id", it) }
            statusId?.let { put("status_id", it) }
        }
        // The response body is ignored, so any 2xx counts as success.
        executePost(payload) { _, _ -> Unit }.unwrap()
    }

    /** POST note_delete. */
    suspend fun deleteNote(id: String): ApiResult<Unit> = withContext(Dispatchers.IO) {
        val t = token
        if (t.isNullOrBlank()) return@withContext ApiResult.Error("No API token set", 0, isAuthError = true)
        if (id.isBlank()) return@withContext ApiResult.Error("id is required", 400, false)
        val payload = JSONObject().apply {
            put("action", "note_delete")
            put("id", id)
        }
        executePost(payload) { _, _ -> Unit }.unwrap()
    }

    /**
     * Shared GET path; it performs blocking I/O on the calling thread, so it is called only from
     * inside the withContext blocks.
     */
    private fun <T> executeGet(urlString: String, parse: (HttpURLConnection, String) -> T): ApiResult<T> {
        var conn: HttpURLConnection? = null
        val startMs = System.currentTimeMillis()
        return try {
            conn = (URL(urlString).openConnection() as HttpURLConnection).apply {
                requestMethod = "GET"
                setRequestProperty("Authorization", "Bearer $token")
                setRequestProperty("Accept", "application/json")
                // Connecting and reading each get their own 15-second limit, in milliseconds.
                connectTimeout = 15_000
                readTimeout = 15_000
            }
            val code = conn!!.responseCode
            val durationMs = System.currentTimeMillis() - startMs
            // Non-2xx bodies come from errorStream, which can be null; in that case the body
            // becomes "".
            val body = if (code in 200..299) {
                conn!!.inputStream.bufferedReader(StandardCharsets.UTF_8).readText()
            } else {
                (conn!!.errorStream)?.bufferedReader(StandardCharsets.UTF_8)?.readText() ?: ""
            }
            // Logging happens before the status checks, so error responses are recorded too.
            DevDebugManager.logHttp(
                method = "GET",
                url = urlString,
                requestSummary = null,
                responseSummary = DevDebugManager.summarize(body),
                statusCode = code,
                durationMs = durationMs
            )
            // On 401, the server's message is used when parseError finds one, and the result is
            // flagged as an auth error.
            if (code == 401) {
                val msg = parseError(body) ?: "Invalid or expired token"
                Log.w("NotesApiClient", "Auth failure: $msg")
                return ApiResult.Error(msg, code, true)
            }
            if (code !in 200..299) {
                return ApiResult.Error(parseError(body) ?: "HTTP $code", code, false)
            }
            // parse runs inside the try, so a malformed 2xx body that makes JSONObject throw
            // becomes Error with code 0 instead of crashing.
            ApiResult.Success(parse(conn!!, body))
        } catch (e: Exception) {
            val durationMs = System.currentTimeMillis() - startMs
            Log.e("NotesApiClient", "executeGet failed: ${e.message}", e)
            // Failures are logged with status -1 but returned with code 0.
            DevDebugManager.logHttp("GET", urlString, null, e.message, -1, durationMs)
            ApiResult.Error(e.message ?: "Network error", 0, false)
        } finally {
            // Runs on every path, including the early returns above.
            conn?.disconnect()
        }
    }

    /**
     * Every POST goes to baseUrl. The action is read from the payload only to label the log entry,
     * with "post" used when it is missing.
     */
    private fun <T> executePost(payload: JSONObject, parse: (HttpURLConnection, String) -> T): ApiResult<T> {
        var conn: HttpURLConnection? = null
        val startMs = System.currentTimeMillis()
        val action = payload.optString("action", "post")
        return try {
            conn = (URL(baseUrl).openConnection() as HttpURLConnection).apply {
                requestMethod = "POST"
                setRequestProperty("Authorization", "Bearer $token")
                setRequestProperty("Content-Type", "application/json; charset=utf-8")
                setRequestProperty("Accept", "application/json")
                doOutput = true
                connectTimeout = 15_000
                readTimeout = 15_000
            }
            // The body must be fully written and the writer closed before responseCode is read,
            // since reading the code sends the request.
            OutputStreamWriter(conn!!.outputStream, StandardCharsets.UTF_8).use { writer ->
                writer.write(payload.toString())
                writer.flush()
            }
            val code = conn!!.responseCode
            val durationMs = System.currentTimeMillis() - startMs
            val body = if (code in 200..299) {
                conn!!.inputStream.bufferedReader(StandardCharsets.UTF_8).readText()
            } else {
                (conn!!.errorStream)?.bufferedReader(StandardCharsets.UTF_8)?.readText() ?: ""
            }
            DevDebugManager.logHttp(
                method = "POST",
                url = "$baseUrl?action=$action",
                requestSummary = DevDebugManager.summarize(payload.toString(), 128),
                responseSummary = DevDebugManager.summarize(body),
                statusCode = code,
                durationMs = durationMs
            )
            // Same status mapping as executeGet, but a 401 here is not written to Log.w.
            if (code == 401) return ApiResult.Error(parseError(body) ?: "Invalid or expired token", code, true)
            if (code !in 200..299) return ApiResult.Error(parseError(body) ?: "HTTP $code", code, false)
            ApiResult.Success(parse(conn!!, body))
        } catch (e: Exception) {
            val durationMs = System.currentTimeMillis() - startMs
            Log.e("NotesApiClient", "executePost failed: ${e.message}", e)
            DevDebugManager.logHttp("POST", "$baseUrl?action=$action", null, e.message, -1, durationMs)
            ApiResult.Error(e.message ?: "Network error", 0, false)
        } finally {
            conn?.disconnect()
        }
    }

    /**
     * Returns a message only when the body is JSON with error set to true; for example,
     * {"error":true,"message":"Bad id"} gives "Bad id". A non-JSON body, or one with error false,
     * gives null, and callers then fall back to "HTTP <code>".
     */
    private fun parseError(body: String): String? = try {
        JSONObject(body).takeIf { it.optBoolean("error", false) }?.optString("message", null)
    } catch (_: Exception) { null }

    /**
     * Returns null when the trimmed id is empty. The isNull check is needed because optString on a
     * JSON null would produce the text "null" instead of a missing parent.
     */
    private fun remoteNoteFromJson(obj: JSONObject): RemoteNote? {
        val id = obj.optString("id", "").trim()
        if (id.isEmpty()) return null
        return RemoteNote(
            id = id,
            parentId = if (obj.isNull("parent_id")) null else obj.optString("parent_id", "").ifBlank { null },
            typeId = obj.optString("type_id", "note"),
            statusId = obj.optString("status_id", "draft"),
            title = obj.optString("title", ""),
            body = obj.optString("body", ""),
            createdAt = obj.optString("created_at", ""),
            updatedAt = obj.optString("updated_at", "")
        )
    }
}
