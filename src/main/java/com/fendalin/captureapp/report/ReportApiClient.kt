/*
 * Submits reports to an HTTP backend and fetches the current user's earlier reports, returning
 * every outcome as a ReportResult instead of throwing. Both suspend functions run on the IO
 * dispatcher and refuse to start without a bearer token. Each then follows the same pipeline: open
 * a connection with 15 second timeouts, read the body from the input or error stream depending on
 * the status, reject non-2xx codes and HTML pages, parse JSON and check its "success" flag. Any
 * exception along the way becomes an Error carrying the exception message, or "Network error" when
 * there is none.
 */
package com.fendalin.captureapp.report

import android.util.Log
import java.io.OutputStreamWriter
import java.net.HttpURLConnection
import java.net.URL
import java.nio.charset.StandardCharsets
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

private const val TAG = "ReportApiClient"

/**
 * baseUrl is joined directly with "/submit_report.php" or "/my_reports.php", so a trailing slash
 * in it gives a double slash in the request URL; token is sent as "Bearer <token>" on each
 * request.
 */
class ReportApiClient(
    private val baseUrl: String,
    private val token: String?
) {
    /**
     * Posts type, title and description as a UTF-8 JSON object and returns Success with the
     * server's "id" (0 when absent) or an Error with a reason.
     */
    suspend fun submitReport(type: String, title: String, description: String): ReportResult<Int> = withContext(Dispatchers.IO) {
        // A null or blank token returns before any network work.
        if (token.isNullOrBlank()) return@withContext ReportResult.Error("No API token set")
        try {
            val url = "$baseUrl/submit_report.php"
            Log.d(TAG, "submitReport URL: $url")
            val conn = (URL(url).openConnection() as HttpURLConnection).apply {
                requestMethod = "POST"
                setRequestProperty("Content-Type", "application/json")
                setRequestProperty("Authorization", "Bearer $token")
                doOutput = true
                connectTimeout = 15000
                readTimeout = 15000
            }
            val body = JSONObject().apply {
                put("type", type)
                put("title", title)
                put("description", description)
            }
            // The body has to be written before responseCode is read, because reading the code
            // sends the request and commits the output.
            OutputStreamWriter(conn.outputStream, StandardCharsets.UTF_8).use { it.write(body.toString()) }
            val code = conn.responseCode
            // Non-2xx responses carry their payload on errorStream; either stream may be null,
            // which gives an empty string, so a 500 with no body yields "HTTP 500: ".
            val response = (if (code in 200..299) conn.inputStream else conn.errorStream)
                ?.bufferedReader(StandardCharsets.UTF_8)?.use { it.readText() } ?: ""
            conn.disconnect()
            Log.d(TAG, "submitReport response code=$code body=${response.take(500)}")
            if (code !in 200..299) return@withContext ReportResult.Error("HTTP $code: ${response.take(300)}")
            // Leading whitespace is ignored, so "  <html>..." is reported as an HTML page rather
            // than as a JSON parse failure.
            if (response.trimStart().startsWith("<")) return@withContext ReportResult.Error("Server returned HTML (wrong URL or error page): ${response.take(200)}")
            val json = try {
                JSONObject(response)
            } catch (e: Exception) {
                Log.e(TAG, "submitReport parse error", e)
                return@withContext ReportResult.Error("Invalid JSON: ${response.take(200)}")
            }
            // A 2xx reply whose "success" is false or missing is still an Error, using the
            // server's "message" when present.
            if (json.optBoolean("success", false)) {
                ReportResult.Success(json.optInt("id", 0))
            } else {
                ReportResult.Error(json.optString("message", "Submit failed"))
            }
        } catch (e: Exception) {
            Log.e(TAG, "submitReport", e)
            ReportResult.Error(e.message ?: "Network error")
        }
    }

    /**
     * Loads the list with GET; the same status, HTML, JSON and success checks as submitReport
     * apply before the "reports" array is mapped.
     */
    suspend fun getMyReports(): ReportResult<List<ReportItem>> = withContext(Dispatchers.IO) {
        if (token.isNullOrBlank()) return@withContext ReportResult.Error("No API token set")
        try {
            val url = URL("$baseUrl/my_reports.php")
            Log.d(TAG, "getMyReports URL: $url")
            val conn = (url.openConnection() as HttpURLConnection).apply {
                requestMethod = "GET"
                setRequestProperty("Authorization", "Bearer $token")
                connectTimeout = 15000
                readTimeout = 15000
            }
            val code = conn.responseCode
            val response = (if (code in 200..299) conn.inputStream else conn.errorStream)
                ?.bufferedReader(StandardCharsets.UTF_8)?.use { it.readText() } ?: ""
            conn.disconnect()
            Log.d(TAG, "getMyReports response code=$code body=${response.take(500)}")
            if (code !in 200..299) return@withContext ReportResult.Error("HTTP $code: ${response.take(300)}")
            if (response.trimStart().startsWith("<")) return@withContext ReportResult.Error("Server returned HTML (wrong URL or error page): ${response.take(200)}")
            val json = try {
                JSONObject(response)
            } catch (e: Exception) {
                Log.e(TAG, "getMyReports parse error", e)
                return@withContext ReportResult.Error("Invalid JSON: ${response.take(200)}")
            }
            if (!json.optBoolean("success", false)) {
                return@withContext ReportResult.Error(json.optString("message", "Load failed"))
            }
            // A successful reply without a "reports" array yields an empty list rather than an
            // Error.
            val arr = json.optJSONArray("reports") ?: JSONArray()
            val list = mutableListOf<ReportItem>()
            for (i in 0 until arr.length()) {
                // Entries that are not JSON objects are skipped, so the list can be shorter than
                // the array.
                val o = arr.optJSONObject(i) ?: continue
                // Missing fields get defaults (id 0, type "issue", empty strings), and an empty
                // admin_response or responded_at becomes null, so callers can detect a missing
                // reply by testing for null.
                list.add(
                    ReportItem(
                        id = o.optInt("id", 0),
                        type = o.optString("type", "issue"),
                        title = o.optString("title", ""),
                        description = o.optString("description", ""),
                        createdAt = o.optString("created_at", ""),
                        adminResponse = o.optString("admin_response", "").takeIf { it.isNotEmpty() },
                        respondedAt = o.optString("responded_at", "").takeIf { it.isNotEmpty() }
                    )
                )
            }
            ReportResult.Success(list)
        } catch (e: Exception) {
            Log.e(TAG, "getMyReports", e)
            ReportResult.Error(e.message ?: "Network error")
        }
    }
}
