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

private const val TAG = "TasksAdminApi"

/**
 * POST JSON to [apiBaseUrl]/tasks_admin.php with key + action.
 */
class TasksAdminApiClient(
    private val apiBaseUrl: String,
    private val dashboardKey: String,
) {
    /**
     * Trailing slashes are trimmed to avoid a double slash before the script name.
     */
    private val tasksUrl: String
        get() = apiBaseUrl.trimEnd('/') + "/tasks_admin.php"

    suspend fun post(action: String, extra: JSONObject? = null): TasksAdminResult = withContext(Dispatchers.IO) {
        val key = dashboardKey.trim()
        // A blank key fails before any request is made, with code 0 as for transport failures.
        if (key.isEmpty()) return@withContext TasksAdminResult.Error("No dashboard / Notes token. Set token in Settings.", 0)
        val body = JSONObject().put("key", key).put("action", action)
        if (extra != null) {
            // Extra entries are copied after key and action, so an extra entry with the same name
            // replaces them.
            for (k in extra.keys()) {
                body.put(k, extra.get(k))
            }
        }
        var conn: HttpURLConnection? = null
        return@withContext try {
            conn = (URL(tasksUrl).openConnection() as HttpURLConnection).apply {
                requestMethod = "POST"
                connectTimeout = 25_000
                readTimeout = 25_000
                doOutput = true
                setRequestProperty("Content-Type", "application/json; charset=utf-8")
            }
            OutputStreamWriter(conn.outputStream, StandardCharsets.UTF_8).use { w ->
                w.write(body.toString())
            }
            val code = conn.responseCode
            // Non-2xx responses are read from the error stream, which may be null; a missing body
            // becomes an empty string.
            val text = (if (code in 200..299) conn.inputStream else conn.errorStream)?.use {
                InputStreamReader(it, StandardCharsets.UTF_8).readText()
            } ?: ""
            if (code in 200..299) {
                AppLogger.info(TAG, "OK $code tasks_admin action=$action")
                TasksAdminResult.Success(code, text)
            } else {
                AppLogger.warn(TAG, "HTTP $code tasks_admin action=$action | ${text.take(400)}")
                TasksAdminResult.Error("HTTP $code: ${text.take(500)}", code)
            }
        } catch (e: Exception) {
            AppLogger.error(TAG, "tasks_admin $action: ${e.message}")
            TasksAdminResult.Error(e.message ?: "Request failed", 0)
        } finally {
            // Errors while disconnecting are dropped so they cannot replace the result already
            // produced.
            try {
                conn?.disconnect()
            } catch (_: Exception) {
            }
        }
    }
}
