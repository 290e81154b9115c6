/*
 * Calls the orchestrator's PHP endpoints for projects and requests over HttpURLConnection and maps
 * each reply into an OrchestratorResult. Each public method moves to the IO dispatcher, checks its
 * inputs, builds a URL from the trimmed base, and hands a parse lambda to executeGet or
 * executePost. Those helpers send the request, read the body from either the success or the error
 * stream, and pass the status and text to the lambda. The lambda logs the reply through
 * logResponse and turns a non-2xx status into an error that carries the server's message when one
 * is present.
 */
package com.fendalin.captureapp.data.remote

import com.fendalin.captureapp.console.AppLogger
import java.io.BufferedReader
import java.io.InputStream
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.nio.charset.StandardCharsets
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

private const val TAG = "OrchestratorApi"

private const val LOG_BODY_MAX = 500

/**
 * HTTP client for the orchestrator API. All calls send a Bearer token; without a token every call returns an error.
 * Use [OrchestratorResult] for success/error, not exceptions.
 */
class OrchestratorApiClient(
    private val baseUrl: String,
    private val token: String?
) {

    /**
     * Strips every trailing slash, so a base ending in "/api//" becomes "/api" before an endpoint
     * path that starts with a slash is appended.
     */
    private fun base(): String = baseUrl.trimEnd('/')

    private fun logResponse(url: String, code: Int, body: String) {
        // A 1200-character body is logged as its first 500 characters followed by "...".
        val bodyPreview = if (body.length > LOG_BODY_MAX) body.take(LOG_BODY_MAX) + "..." else body
        // A 2xx status is logged as info and a 4xx as a warning, while anything else, such as a
        // 3xx or a 5xx, is logged as an error.
        when (code) {
            in 200..299 -> AppLogger.info("OrchestratorApi", "OK $code $url | body: $bodyPreview")
            in 400..499 -> AppLogger.warn("OrchestratorApi", "HTTP $code $url | body: $bodyPreview")
            else -> AppLogger.error("OrchestratorApi", "HTTP $code $url | body: $bodyPreview")
        }
    }

    suspend fun getProjects(): OrchestratorResult<List<ProjectDto>> = withContext(Dispatchers.IO) {
        // The check runs before any connection is opened, and code 0 marks a local failure rather
        // than an HTTP status.
        if (token.isNullOrBlank()) return@withContext OrchestratorResult.Error("No API token set", 0)
        val url = "${base()}/projects/list.php"
        executeGet(url) { code, body ->
            logResponse(url, code, body)
            // The server's "message" field becomes the error text, and if the body is not JSON or
            // lacks that field, the text falls back to something like "HTTP 503".
            if (code !in 200..299) return@executeGet OrchestratorResult.Error(parseMessage(body) ?: "HTTP $code", code)
            // A 2xx body that is not a JSON object throws here, and executeGet catches it and
            // returns an error with code 0.
            val json = JSONObject(body)
            // A missing or non-array "projects" field yields an empty list, not an error.
            val projectsArray = json.optJSONArray("projects") ?: return@executeGet OrchestratorResult.Success(emptyList())
            val list = (0 until projectsArray.length()).mapNotNull { i ->
                val o = projectsArray.optJSONObject(i) ?: return@mapNotNull null
                ProjectDto(
                    projectId = o.optString("project_id", ""),
                    displayName = o.optString("display_name", "").ifBlank { o.optString("project_id", "") }
                )
            }
            OrchestratorResult.Success(list)
        }
    }

    suspend fun getRequests(projectId: String?, status: String?): OrchestratorResult<List<RequestDto>> = withContext(Dispatchers.IO) {
        if (token.isNullOrBlank()) return@withContext OrchestratorResult.Error("No API token set", 0)
        // Only non-blank filters are added, each one URL-encoded, so projectId "a b" with status
        // "open" gives "project_id=a+b&status=open", and with neither filter the URL has no query
        // string.
        val query = buildList {
            if (!projectId.isNullOrBlank()) add("project_id=${URLEncoder.encode(projectId, "UTF-8")}")
            if (!status.isNullOrBlank()) add("status=${URLEncoder.encode(status, "UTF-8")}")
        }.takeIf { it.isNotEmpty() }?.joinToString("&") ?: ""
        val url = "${base()}/requests/list.php" + if (query.isEmpty()) "" else "?$query"
        executeGet(url) { code, body ->
            logResponse(url, code, body)
            if (code !in 200..299) return@executeGet OrchestratorResult.Error(parseMessage(body) ?: "HTTP $code", code)
            val json = JSONObject(body)
            val requestsArray = json.optJSONArray("requests") ?: return@executeGet OrchestratorResult.Success(emptyList())
            val list = (0 until requestsArray.length()).mapNotNull { i ->
                val o = requestsArray.optJSONObject(i) ?: return@mapNotNull null
                // Entries that are not objects, or that have no non-blank request_id, are dropped.
                o.requestFromJson()
            }
            OrchestratorResult.Success(list)
        }
    }

    suspend fun getRequestDetail(requestId: String): OrchestratorResult<RequestDetailDto> = withContext(Dispatchers.IO) {
        if (token.isNullOrBlank()) return@withContext OrchestratorResult.Error("No API token set", 0)
        // A blank id is rejected locally with code 400, so nothing is sent.
        if (requestId.isBlank()) return@withContext OrchestratorResult.Error("request_id required", 400)
        val encoded = URLEncoder.encode(requestId, "UTF-8")
        val url = "${base()}/requests/view.php?request_id=$encoded"
        executeGet(url) { code, body ->
            logResponse(url, code, body)
            if (code !in 200..299) return@executeGet OrchestratorResult.Error(parseMessage(body) ?: "HTTP $code", code)
            val json = JSONObject(body)
            // A 2xx reply without a "request" object is still an error, and it carries that 2xx
            // code.
            val o = json.optJSONObject("request") ?: return@executeGet OrchestratorResult.Error("Missing request in response", code)
            OrchestratorResult.Success(o.detailFromJson())
        }
    }

    suspend fun createRequest(
        projectId: String?,
        title: String?,
        description: String?,
        requestType: String?,
        priority: String?
    ): OrchestratorResult<String> = withContext(Dispatchers.IO) {
        if (token.isNullOrBlank()) return@withContext OrchestratorResult.Error("No API token set", 0)
        val url = "${base()}/requests/create.php"
        // JSONObject.put with a null value stores no key, so null arguments are left out of the
        // payload instead of being sent as JSON null.
        val payload = JSONObject().apply {
            put("project_id", projectId)
            put("title", title)
            put("description", description)
            put("request_type", requestType)
            put("priority", priority)
            put("source_client", "android_app")
        }
        executePost(url, payload) { code, body ->
            logResponse(url, code, body)
            if (code !in 200..299) return@executePost OrchestratorResult.Error(parseMessage(body) ?: "HTTP $code", code)
            val json = JSONObject(body)
            // A missing request_id reads as an empty string and is treated as an error even on a
            // 2xx status.
            val requestId = json.optString("request_id", "")
            if (requestId.isEmpty()) return@executePost OrchestratorResult.Error("Missing request_id in response", code)
            OrchestratorResult.Success(requestId)
        }
    }

    suspend fun createProject(projectId: String?, displayName: String?): OrchestratorResult<String> = withContext(Dispatchers.IO) {
        if (token.isNullOrBlank()) return@withContext OrchestratorResult.Error("No API token set", 0)
        val url = "${base()}/projects/create.php"
        val payload = JSONObject().apply {
            put("project_id", projectId)
            put("display_name", displayName)
        }
        executePost(url, payload) { code, body ->
            logResponse(url, code, body)
            if (code !in 200..299) return@executePost OrchestratorResult.Error(parseMessage(body) ?: "HTTP $code", code)
            val json = JSONObject(body)
            // The id is taken from the response, not from the projectId argument, and an empty one
            // is an error.
            val createdId = json.optString("project_id", "")
            if (createdId.isEmpty()) return@executePost OrchestratorResult.Error("Missing project_id in response", code)
            OrchestratorResult.Success(createdId)
        }
    }

    suspend fun approveRequest(requestId: String?): OrchestratorResult<Unit> = withContext(Dispatchers.IO) {
        if (token.isNullOrBlank()) return@withContext OrchestratorResult.Error("No API token set", 0)
        val url = "${base()}/requests/approve.php"
        val payload = JSONObject().apply { put("request_id", requestId) }
        executePost(url, payload) { code, body ->
            logResponse(url, code, body)
            // Only the status matters here, since any 2xx body is ignored.
            if (code !in 200..299) return@executePost OrchestratorResult.Error(parseMessage(body) ?: "HTTP $code", code)
            OrchestratorResult.Success(Unit)
        }
    }

    suspend fun rejectRequest(requestId: String?, feedback: String?): OrchestratorResult<Unit> = withContext(Dispatchers.IO) {
        if (token.isNullOrBlank()) return@withContext OrchestratorResult.Error("No API token set", 0)
        val url = "${base()}/requests/reject.php"
        val payload = JSONObject().apply {
            put("request_id", requestId)
            // Blank feedback is left out of the payload entirely.
            if (!feedback.isNullOrBlank()) put("feedback", feedback)
        }
        executePost(url, payload) { code, body ->
            logResponse(url, code, body)
            if (code !in 200..299) return@executePost OrchestratorResult.Error(parseMessage(body) ?: "HTTP $code", code)
            OrchestratorResult.Success(Unit)
        }
    }

    /**
     * Uses 15-second connect and read timeouts and disconnects in finally on every path, including
     * when parse throws.
     */
    private fun <T> executeGet(urlString: String, parse: (Int, String) -> OrchestratorResult<T>): OrchestratorResult<T> {
        var conn: HttpURLConnection? = null
        return try {
            val url = URL(urlString)
            conn = url.openConnection() as HttpURLConnection
            conn.requestMethod = "GET"
            conn.setRequestProperty("Authorization", "Bearer $token")
            conn.setRequestProperty("Accept", "application/json")
            conn.connectTimeout = 15000
            conn.readTimeout = 15000
            conn.connect()
            val code = conn.responseCode
            // HttpURLConnection throws from inputStream on error statuses, so non-2xx bodies come
            // from errorStream, and a null errorStream gives an empty body.
            val body = if (code in 200..299) {
                conn.inputStream.readBody()
            } else {
                conn.errorStream?.readBody() ?: ""
            }
            // parse runs inside the try, so a JSON exception thrown while parsing becomes an error
            // with code 0 below.
            parse(code, body)
        } catch (e: Exception) {
            AppLogger.error("OrchestratorApi", "GET failed: $urlString ${e.message}")
            // An exception with no message becomes "Network error".
            OrchestratorResult.Error(e.message ?: "Network error", 0)
        } finally {
            conn?.disconnect()
        }
    }

    /**
     * The flow matches executeGet, except that requesting the output stream opens the connection,
     * so no explicit connect call is made.
     */
    private fun <T> executePost(urlString: String, payload: JSONObject, parse: (Int, String) -> OrchestratorResult<T>): OrchestratorResult<T> {
        var conn: HttpURLConnection? = null
        return try {
            val url = URL(urlString)
            conn = url.openConnection() as HttpURLConnection
            conn.requestMethod = "POST"
            conn.setRequestProperty("Authorization", "Bearer $token")
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8")
            conn.setRequestProperty("Accept", "application/json")
            conn.doOutput = true
            conn.connectTimeout = 15000
            conn.readTimeout = 15000
            // The writer is closed before responseCode is read, so the whole payload has been sent
            // by the time the status is requested.
            OutputStreamWriter(conn.outputStream, StandardCharsets.UTF_8).use { writer ->
                writer.write(payload.toString())
                writer.flush()
            }
            val code = conn.responseCode
            val body = if (code in 200..299) {
                conn.inputStream.readBody()
            } else {
                conn.errorStream?.readBody() ?: ""
            }
            parse(code, body)
        } catch (e: Exception) {
            AppLogger.error("OrchestratorApi", "POST failed: $urlString ${e.message}")
            OrchestratorResult.Error(e.message ?: "Network error", 0)
        } finally {
            conn?.disconnect()
        }
    }

    /**
     * Reads the entire stream into one UTF-8 string.
     */
    private fun InputStream.readBody(): String = BufferedReader(InputStreamReader(this, StandardCharsets.UTF_8), 8192)
        .readText()

    /**
     * Returns null for a non-JSON body or a missing or blank "message", which lets callers fall
     * back to "HTTP <code>".
     */
    private fun parseMessage(body: String): String? = try {
        JSONObject(body).optString("message").takeIf { it.isNotBlank() }
    } catch (_: Exception) { null }

    private fun JSONObject.requestFromJson(): RequestDto? {
        // The id is trimmed, and an empty result drops the entry, so " r1 " is stored as "r1".
        val id = optString("request_id", "").trim().takeIf { it.isNotEmpty() } ?: return null
        return RequestDto(
            requestId = id,
            projectId = optString("project_id", ""),
            title = optString("title", ""),
            status = optString("status", ""),
            requestType = optString("request_type", ""),
            priority = optString("priority", ""),
            createdAt = optString("created_at", "")
        )
    }

    /**
     * Unlike requestFromJson, this never rejects input: a missing request_id becomes an empty
     * string, and description is read as well.
     */
    private fun JSONObject.detailFromJson(): RequestDetailDto = RequestDetailDto(
        requestId = optString("request_id", ""),
        projectId = optString("project_id", ""),
        title = optString("title", ""),
        description = optString("description", ""),
        status = optString("status", ""),
        requestType = optString("request_type", ""),
        priority = optString("priority", ""),
        createdAt = optString("created_at", "")
    )
}
