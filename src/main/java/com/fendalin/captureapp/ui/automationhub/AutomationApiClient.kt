/*
 * Talks to an automation back end over HTTP in one of two modes chosen by the mode string. "tray"
 * selects the tray helpers, and any other value uses the PHP queue helpers. Each public operation
 * builds its request and hands it to a helper, which opens one HttpURLConnection, sends the key as
 * a header and as a parameter, reads the body, disconnects and wraps the outcome in ApiResult.
 * List operations map JSON arrays into item objects and turn any failure into an empty list, while
 * command operations return the ApiResult itself. Every call blocks on the network, so callers
 * must run it off Android's main thread.
 */
package com.fendalin.captureapp.ui.automationhub

import android.util.Log

import java.io.OutputStreamWriter
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

import org.json.JSONObject

private const val TAG     = "AutomationApiClient"
/**
 * Milliseconds, applied separately to connecting and to reading, so one call can block for longer
 * than 15 s in total.
 */
private const val TIMEOUT = 15_000

/**
 * HTTP client for the Automation Hub, supporting two back-end modes:
 *
 * **PHP mode** – queue API on the server
 *   - POST/GET with `action` parameter + `control_key`
 *   - Endpoints: health, list_workers, list_workflows, list_commands, queue_command, get_command
 *
 * **Tray mode** – local tray HTTP API
 *   - POST/GET with `token` parameter
 *   - Endpoints: /api/health, /api/status, /api/run-workflow, /api/stop-workflow
 */
class AutomationApiClient(
    private val serverUrl: String,
    private val controlKey: String,
    private val mode: String = "php"
) {
    /**
     * ok takes the body's "ok" field when it is present, and otherwise code == 200. data is the
     * parsed body, or {"raw": body} for non-JSON, and is null only after an exception. error is
     * "HTTP <code>" for non-200 responses, or the exception message. Example: a 500 with body
     * {"ok":false} gives ok=false, data={"ok":false}, error="HTTP 500".
     */
    data class ApiResult(val ok: Boolean, val data: JSONObject?, val error: String)

    // ── PHP mode helpers ────────────────────────────────────────

    private fun phpGet(action: String, extraParams: String = ""): ApiResult {
        return try {
            // extraParams is appended raw after "&", so callers must encode values themselves:
            // listCommands encodes its worker id, and getCommand passes an Int.
            val sep = if (extraParams.isEmpty()) "" else "&$extraParams"
            val fullUrl = "$serverUrl?action=$action&control_key=${urlEncode(controlKey)}$sep"
            val conn = URL(fullUrl).openConnection() as HttpURLConnection
            conn.requestMethod = "GET"
            conn.setRequestProperty("X-Control-Key", controlKey)
            conn.connectTimeout = TIMEOUT
            conn.readTimeout = TIMEOUT
            // The finally block disconnects even when reading throws; the exception then reaches
            // the outer catch. On a non-200 response the error stream is read if there is one, and
            // otherwise the text "HTTP <code>" becomes the body, which later lands in {"raw":
            // ...}.
            val (code, body) = try {
                val c = conn.responseCode
                c to (if (c == 200) conn.inputStream.bufferedReader().readText()
                else conn.errorStream?.bufferedReader()?.readText() ?: "HTTP $c")
            } finally {
                conn.disconnect()
            }
            val json = try { JSONObject(body) } catch (e: Exception) { JSONObject().put("raw", body) }
            // Example: 200 with {"workers":[]} gives ok=true; 200 with {"ok":false} gives ok=false
            // with error ""; 403 with a non-JSON body gives ok=false and error "HTTP 403".
            ApiResult(json.optBoolean("ok", code == 200), json, if (code != 200) "HTTP $code" else "")
        } catch (e: Exception) {
            Log.e("AutomationApiClient", "phpGet $action: ${e.message}", e)
            ApiResult(false, null, e.message ?: "Unknown error")
        }
    }

    private fun phpPost(action: String, body: JSONObject): ApiResult {
        return try {
            // Only the action goes in the URL; the key travels in the header and in the JSON body.
            val conn = URL("$serverUrl?action=$action").openConnection() as HttpURLConnection
            conn.requestMethod = "POST"
            conn.setRequestProperty("Content-Type", "application/json")
            conn.setRequestProperty("X-Control-Key", controlKey)
            conn.doOutput = true
            conn.connectTimeout = TIMEOUT
            conn.readTimeout = TIMEOUT
            // This adds control_key to the caller's object itself. The callers shown build a fresh
            // object for each call.
            body.put("control_key", controlKey)
            val (code, resp) = try {
                // The body must be written and the writer closed before responseCode is read,
                // because reading the code sends the request and fetches the reply.
                OutputStreamWriter(conn.outputStream).use { it.write(body.toString()) }
                val c = conn.responseCode
                c to (if (c == 200) conn.inputStream.bufferedReader().readText()
                else conn.errorStream?.bufferedReader()?.readText() ?: "HTTP $c")
            } finally {
                conn.disconnect()
            }
            val json = try { JSONObject(resp) } catch (e: Exception) { JSONObject().put("raw", resp) }
            ApiResult(json.optBoolean("ok", code == 200), json, if (code != 200) "HTTP $code" else "")
        } catch (e: Exception) {
            Log.e("AutomationApiClient", "phpPost $action: ${e.message}", e)
            ApiResult(false, null, e.message ?: "Unknown error")
        }
    }

    // ── Tray mode helpers ───────────────────────────────────────

    private fun trayGet(path: String): ApiResult {
        return try {
            // path is appended directly to serverUrl, so in tray mode serverUrl must be the base
            // address with no path. The key goes as the "token" query parameter and the
            // X-NSH-Token header.
            val fullUrl = "$serverUrl$path?token=${urlEncode(controlKey)}"
            val conn = URL(fullUrl).openConnection() as HttpURLConnection
            conn.requestMethod = "GET"
            conn.setRequestProperty("X-NSH-Token", controlKey)
            conn.connectTimeout = TIMEOUT
            conn.readTimeout = TIMEOUT
            val (code, body) = try {
                val c = conn.responseCode
                c to (if (c == 200) conn.inputStream.bufferedReader().readText()
                else conn.errorStream?.bufferedReader()?.readText() ?: "HTTP $c")
            } finally {
                conn.disconnect()
            }
            val json = try { JSONObject(body) } catch (e: Exception) { JSONObject().put("raw", body) }
            ApiResult(json.optBoolean("ok", code == 200), json, if (code != 200) "HTTP $code" else "")
        } catch (e: Exception) {
            Log.e("AutomationApiClient", "trayGet $path: ${e.message}", e)
            ApiResult(false, null, e.message ?: "Unknown error")
        }
    }

    private fun trayPost(path: String, body: JSONObject): ApiResult {
        return try {
            // Unlike the GET helper, the URL carries no token; trayPost adds it to the JSON body
            // instead.
            val conn = URL("$serverUrl$path").openConnection() as HttpURLConnection
            conn.requestMethod = "POST"
            conn.setRequestProperty("Content-Type", "application/json")
            conn.setRequestProperty("X-NSH-Token", controlKey)
            conn.doOutput = true
            conn.connectTimeout = TIMEOUT
            conn.readTimeout = TIMEOUT
            body.put("token", controlKey)
            val (code, resp) = try {
                OutputStreamWriter(conn.outputStream).use { it.write(body.toString()) }
                val c = conn.responseCode
                c to (if (c == 200) conn.inputStream.bufferedReader().readText()
                else conn.errorStream?.bufferedReader()?.readText() ?: "HTTP $c")
            } finally {
                conn.disconnect()
            }
            val json = try { JSONObject(resp) } catch (e: Exception) { JSONObject().put("raw", resp) }
            ApiResult(json.optBoolean("ok", code == 200), json, if (code != 200) "HTTP $code" else "")
        } catch (e: Exception) {
            Log.e("AutomationApiClient", "trayPost $path: ${e.message}", e)
            ApiResult(false, null, e.message ?: "Unknown error")
        }
    }

    // ── Unified operations ──────────────────────────────────────

    fun health(): ApiResult {
        // Any mode other than "tray" falls through to the PHP health action.
        return if (mode == "tray") {
            trayGet("/api/health")
        } else {
            phpGet("health")
        }
    }

    /**
     * List workers (or equivalent in tray mode).
     * In tray mode, this returns a single "Local Tray" synthetic entry.
     */
    fun listWorkers(): List<WorkerStatusItem> {
        return try {
            if (mode == "tray") {
                // Tray mode reports exactly one synthetic worker, with id "local", whose status is
                // the "state" field of /api/status. A failed or empty response gives an empty
                // list.
                val result = trayGet("/api/status")
                if (!result.ok) return emptyList()
                val d = result.data ?: return emptyList()
                listOf(WorkerStatusItem(
                    id = "local",
                    name = "Local Tray",
                    status = d.optString("state", "unknown")
                ))
            } else {
                val result = phpGet("list_workers")
                if (!result.ok) return emptyList()
                // A missing or non-numeric id falls back to the array index. The name tries
                // worker_name, then name, then "Worker i". Example: {"name":"A"} at index 2
                // becomes id "2", name "A", status "unknown". An array element that is not an
                // object throws, and the catch then empties the whole list.
                val arr = result.data?.optJSONArray("workers") ?: return emptyList()
                (0 until arr.length()).map { i ->
                    val w = arr.getJSONObject(i)
                    WorkerStatusItem(
                        id = w.optInt("id", i).toString(),
                        name = w.optString("worker_name", w.optString("name", "Worker $i")),
                        status = w.optString("status", "unknown")
                    )
                }
            }
        } catch (e: Exception) {
            Log.e("AutomationApiClient", "listWorkers: ${e.message}", e)
            emptyList()
        }
    }

    /**
     * List workflows available on the server (empty in tray mode).
     */
    fun listWorkflows(): List<WorkflowItem> {
        return try {
            // No request is sent in tray mode.
            if (mode == "tray") {
                // Tray mode: workflow listing is not supported — return empty.
                emptyList()
            } else {
                val result = phpGet("list_workflows")
                if (!result.ok) return emptyList()
                val arr = result.data?.optJSONArray("workflows") ?: return emptyList()
                (0 until arr.length()).map { i ->
                    val w = arr.getJSONObject(i)
                    // The display name falls back to the filename, and scope defaults to
                    // "workflows".
                    WorkflowItem(
                        filename = w.optString("filename", ""),
                        name = w.optString("name", w.optString("filename", "")),
                        scope = w.optString("scope", "workflows")
                    )
                }
            }
        } catch (e: Exception) {
            Log.e("AutomationApiClient", "listWorkflows: ${e.message}", e)
            emptyList()
        }
    }

    /**
     * Run a workflow on a specific worker.
     * @param workerId target worker (ignored in tray mode)
     * @param workflowFilename workflow filename
     * @param scope workflow scope
     * @param contextJson optional context JSON for the workflow
     */
    fun runWorkflow(
        workerId: String,
        workflowFilename: String,
        scope: String = "workflows",
        contextJson: JSONObject? = null
    ): ApiResult {
        return try {
            if (mode == "tray") {
                // The tray body carries only the filename and the optional context; workerId and
                // scope are not sent.
                val body = JSONObject()
                    .put("workflow", workflowFilename)
                if (contextJson != null) body.put("context", contextJson)
                trayPost("/api/run-workflow", body)
            } else {
                // Build workflow_path from scope and filename
                val workflowPath = if (workflowFilename.startsWith("workflows/")) {
                    workflowFilename
                } else {
                    "workflows/$scope/$workflowFilename"
                }
                val payload = JSONObject()
                    .put("workflow_path", workflowPath)
                    .put("start_step", 1)
                if (contextJson != null) payload.put("context", contextJson)
                // worker_id is sent as a JSON number when workerId parses as an Int, and as a
                // string otherwise. start_step is always 1.
                phpPost("queue_command", JSONObject()
                    .put("worker_id", workerId.toIntOrNull() ?: workerId)
                    .put("command_type", "start")
                    .put("payload", payload)
                )
            }
        } catch (e: Exception) {
            Log.e("AutomationApiClient", "runWorkflow: ${e.message}", e)
            ApiResult(false, null, e.message ?: "Unknown")
        }
    }

    /**
     * Execute a test action on a specific worker.
     * Queues an `execute_test_action` command.
     * @param workerId target worker
     * @param actionName the test action name
     * @param parameters additional parameters for the test action
     */
    fun executeTestAction(
        workerId: String,
        actionName: String,
        parameters: Map<String, String>
    ): ApiResult {
        return try {
            // There is no tray branch here: this always posts the PHP queue_command, whatever the
            // mode. Parameter values are all sent as JSON strings.
            val paramsObj = JSONObject()
            for ((k, v) in parameters) {
                paramsObj.put(k, v)
            }
            phpPost("queue_command", JSONObject()
                .put("worker_id", workerId.toIntOrNull() ?: workerId)
                .put("command_type", "execute_test_action")
                .put("payload", JSONObject()
                    .put("action_name", actionName)
                    .put("parameters", paramsObj)
                )
            )
        } catch (e: Exception) {
            Log.e("AutomationApiClient", "executeTestAction: ${e.message}", e)
            ApiResult(false, null, e.message ?: "Unknown")
        }
    }

    /**
     * Get details of a specific command.
     */
    fun getCommand(commandId: Int): ApiResult {
        return try {
            // Always PHP mode; an Int command id needs no URL encoding.
            phpGet("get_command", "command_id=$commandId")
        } catch (e: Exception) {
            Log.e("AutomationApiClient", "getCommand: ${e.message}", e)
            ApiResult(false, null, e.message ?: "Unknown")
        }
    }

    /**
     * Fetch the manifest.php endpoint as JSON.
     * @param manifestUrl full URL to manifest.php
     */
    fun fetchManifest(manifestUrl: String): ApiResult {
        return try {
            // This request sends neither the control key nor the token. ok depends only on code ==
            // 200 and ignores any "ok" field in the body, unlike the other helpers.
            val conn = URL(manifestUrl).openConnection() as HttpURLConnection
            conn.requestMethod = "GET"
            conn.setRequestProperty("Accept", "application/json")
            conn.setRequestProperty("User-Agent", "FTT-Android/1.0")
            conn.connectTimeout = TIMEOUT
            conn.readTimeout = TIMEOUT
            val (code, body) = try {
                val c = conn.responseCode
                c to (if (c == 200) conn.inputStream.bufferedReader().readText()
                else conn.errorStream?.bufferedReader()?.readText() ?: "HTTP $c")
            } finally {
                conn.disconnect()
            }
            val json = try { JSONObject(body) } catch (e: Exception) { JSONObject().put("raw", body) }
            ApiResult(code == 200, json, if (code != 200) "HTTP $code" else "")
        } catch (e: Exception) {
            Log.e("AutomationApiClient", "fetchManifest: ${e.message}", e)
            ApiResult(false, null, e.message ?: "Unknown")
        }
    }

    /**
     * Build the manifest.php URL based on the server URL.
     * Replaces the api.php path (or else the last path segment) with web/test_debug/manifest.php.
     */
    fun manifestUrl(): String {
        // substringBefore cuts at the first "/api.php". Example: "host/x/api.php?a=1" becomes
        // "host/x/web/test_debug/manifest.php". Without "/api.php", everything after the last "/"
        // is replaced, so "host/x/index" also becomes "host/x/web/test_debug/manifest.php".
        return if (serverUrl.contains("/api.php")) {
            serverUrl.substringBefore("/api.php") + "/web/test_debug/manifest.php"
        } else {
            serverUrl.substringBeforeLast("/") + "/web/test_debug/manifest.php"
        }
    }

    /**
     * Stop the currently running workflow.
     * @param workerId target worker (ignored in tray mode)
     */
    fun stopWorkflow(workerId: String): ApiResult {
        return try {
            if (mode == "tray") {
                // The tray stop body is empty apart from the token that trayPost adds.
                trayPost("/api/stop-workflow", JSONObject())
            } else {
                val obj = JSONObject()
                // worker_id is sent as the given string, and the command carries no payload.
                obj.put("worker_id", workerId)
                obj.put("command_type", "stop_workflow")
                phpPost("queue_command", obj)
            }
        } catch (e: Exception) {
            Log.e("AutomationApiClient", "stopWorkflow: ${e.message}", e)
            ApiResult(false, null, e.message ?: "Unknown")
        }
    }

    /**
     * List recent commands for a worker (PHP mode only).
     */
    fun listCommands(workerId: String): List<CommandItem> {
        return try {
            // Tray mode returns an empty list without sending a request.
            if (mode == "tray") return emptyList()
            val result = phpGet("list_commands", "worker_id=${urlEncode(workerId)}")
            if (!result.ok) return emptyList()
            val arr = result.data?.optJSONArray("commands") ?: return emptyList()
            (0 until arr.length()).map { i ->
                val c = arr.getJSONObject(i)
                // Every field is read as a string, so a numeric id comes back as its decimal text.
                CommandItem(
                    id = c.optString("id", ""),
                    workerId = c.optString("worker_id", ""),
                    type = c.optString("command_type", ""),
                    status = c.optString("status", "")
                )
            }
        } catch (e: Exception) {
            Log.e("AutomationApiClient", "listCommands: ${e.message}", e)
            emptyList()
        }
    }

    private fun urlEncode(s: String): String {
        // Form-style UTF-8 encoding, so a space becomes "+" and "&" becomes "%26". This keeps the
        // key and the worker id from breaking the query string.
        return URLEncoder.encode(s, "UTF-8")
    }
}
