/*
 * Each public call first checks the token locally, returning Error with code 0 and making no
 * network call when it is blank, then switches to Dispatchers.IO and hands request a parse lambda.
 * request opens the connection, writes the optional JSON body, reads the success or error stream
 * and passes status and body to that lambda. Code 0 in an Error marks a failure without an HTTP
 * status: a missing token or any exception. parseMessage supplies the server's own error text for
 * non-2xx replies and refused commands.
 */
package com.fendalin.captureapp.data.remote

import com.fendalin.captureapp.console.AppLogger
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.net.HttpURLConnection
import java.net.URL
import java.nio.charset.StandardCharsets
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * HTTP client for the Worker Control API (base from settings "worker_control_api_url"):
 * GET workers/list.php lists the workers, POST workers/command.php sends one action
 * (start, stop, pause, resume, restart, kill, go_to_step with a step id, rotate_token,
 * start_mouse, stop_mouse) to one worker. Every call sends the token as a Bearer header; results
 * are [OrchestratorResult]s, never exceptions.
 */
class WorkerControlApiClient(
    private val baseUrl: String,
    private val token: String?
) {

    /**
     * Strips trailing slashes so a base ending in '/' still gives ".../workers/list.php" without a
     * double slash.
     */
    private fun base(): String = baseUrl.trimEnd('/')

    suspend fun getWorkers(): OrchestratorResult<List<WorkerDto>> = withContext(Dispatchers.IO) {
        if (token.isNullOrBlank()) return@withContext OrchestratorResult.Error("No API token set", 0)
        val url = "${base()}/workers/list.php"
        request("GET", url, null) { code, body ->
            if (code !in 200..299) return@request OrchestratorResult.Error(parseMessage(body) ?: "HTTP $code", code)
            // A JSON reply without "workers" counts as success with an empty list; a non-JSON 2xx
            // body throws here, and request turns that into Error with code 0.
            val arr = JSONObject(body).optJSONArray("workers") ?: return@request OrchestratorResult.Success(emptyList())
            // Rows without an id cannot be commanded, so they are dropped.
            val list = (0 until arr.length()).mapNotNull { i ->
                val o = arr.optJSONObject(i) ?: return@mapNotNull null
                // "worker_id" wins over "id"; e.g. {"id":"w7"} gives workerId "w7", and a row with
                // neither is dropped.
                val id = o.optString("worker_id", o.optString("id", "")).trim()
                if (id.isEmpty()) return@mapNotNull null
                WorkerDto(
                    workerId = id,
                    status = o.optString("status", "unknown"),
                    extra = o.opt("extra")?.takeIf { it != JSONObject.NULL }?.toString()?.takeIf { it.isNotBlank() }
                )
            }
            OrchestratorResult.Success(list)
        }
    }

    suspend fun sendCommand(workerId: String, action: String, stepId: String?): OrchestratorResult<Unit> = withContext(Dispatchers.IO) {
        if (token.isNullOrBlank()) return@withContext OrchestratorResult.Error("No API token set", 0)
        val url = "${base()}/workers/command.php"
        val payload = JSONObject().apply {
            put("worker_id", workerId)
            put("action", action)
            // step_id is sent only with a value (go_to_step).
            if (!stepId.isNullOrBlank()) put("step_id", stepId)
        }
        request("POST", url, payload) { code, body ->
            if (code !in 200..299) return@request OrchestratorResult.Error(parseMessage(body) ?: "HTTP $code", code)
            // A 2xx reply may still refuse the command with "ok": false.
            val json = try { JSONObject(body) } catch (_: Exception) { null }
            // The default of true means a missing "ok" or a non-JSON body counts as accepted; only
            // an explicit false refuses, and it keeps the 2xx code.
            if (json != null && !json.optBoolean("ok", true)) {
                return@request OrchestratorResult.Error(parseMessage(body) ?: "Command refused", code)
            }
            OrchestratorResult.Success(Unit)
        }
    }

    private fun <T> request(
        method: String,
        urlString: String,
        payload: JSONObject?,
        parse: (Int, String) -> OrchestratorResult<T>
    ): OrchestratorResult<T> {
        var conn: HttpURLConnection? = null
        return try {
            conn = (URL(urlString).openConnection() as HttpURLConnection).apply {
                requestMethod = method
                connectTimeout = 15_000
                readTimeout = 20_000
                // Callers have already rejected a blank token, so the header always carries a
                // value.
                setRequestProperty("Authorization", "Bearer $token")
                setRequestProperty("Accept", "application/json")
                if (payload != null) {
                    doOutput = true
                    setRequestProperty("Content-Type", "application/json; charset=utf-8")
                }
            }
            if (payload != null) {
                OutputStreamWriter(conn.outputStream, StandardCharsets.UTF_8).use { it.write(payload.toString()) }
            }
            val code = conn.responseCode
            // The error stream is read for non-2xx codes because the input stream throws for them;
            // it can be null, which gives an empty body.
            val body = (if (code in 200..299) conn.inputStream else conn.errorStream)?.use {
                InputStreamReader(it, StandardCharsets.UTF_8).readText()
            } ?: ""
            if (code in 200..299) AppLogger.info(TAG, "OK $code $method $urlString")
            else AppLogger.warn(TAG, "HTTP $code $method $urlString | ${body.take(LOG_BODY_MAX)}")
            parse(code, body)
        } catch (e: Exception) {
            AppLogger.error(TAG, "$method $urlString: ${e.message}")
            // Also catches exceptions thrown by the parse lambda, since it runs inside this try.
            OrchestratorResult.Error(e.message ?: "Request failed", 0)
        } finally {
            // Wrapped so a failure while disconnecting cannot replace the result already chosen.
            try {
                conn?.disconnect()
            } catch (_: Exception) {
            }
        }
    }

    /** The server's "error" or "message" field, if the body is JSON and has one. */
    private fun parseMessage(body: String): String? = try {
        val o = JSONObject(body)
        // "error" wins over "message"; e.g. {"error":"","message":"busy"} gives "busy", and both
        // blank gives null so callers fall back to "HTTP <code>".
        o.optString("error", "").ifBlank { o.optString("message", "") }.ifBlank { null }
    } catch (_: Exception) {
        null
    }

    companion object {
        private const val TAG = "WorkerControlApi"
        private const val LOG_BODY_MAX = 400
    }
}
