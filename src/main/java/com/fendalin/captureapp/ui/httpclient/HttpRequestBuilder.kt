package com.fendalin.captureapp.ui.httpclient

import okhttp3.FormBody
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody

import org.json.JSONArray
import org.json.JSONObject

/**
 * Request building and response formatting for the HTTP client screen.
 */
object HttpRequestBuilder {
    val METHODS = listOf("GET", "POST", "PUT", "PATCH", "DELETE", "HEAD", "OPTIONS")
    const val BODY_NONE = "none"
    const val BODY_JSON = "json"
    const val BODY_FORM = "form"

    /** Trims the URL and adds "http://" when no scheme is given; blank stays blank. */
    fun normalizeUrl(raw: String): String {
        val u = raw.trim()
        if (u.isEmpty()) return u
        return if (u.startsWith("http://", true) || u.startsWith("https://", true)) u else "http://$u"
    }

    /** True when the text starts (after spaces) like a JSON object or array. */
    fun looksLikeJson(s: String): Boolean = s.trimStart().let { it.startsWith("{") || it.startsWith("[") }

    /**
     * Builds the request. A JSON body is sent as given; a form body is "a=1&b=2" or one
     * "key=value" per line, each pair encoded. Methods that need a body get an empty one when
     * the type is none. Throws IllegalArgumentException for a URL OkHttp cannot parse.
     */
    fun buildRequest(method: String, url: String, headers: Map<String, String>, bodyType: String, body: String): Request {
        val builder = Request.Builder().url(url)
        headers.forEach { (k, v) -> builder.header(k, v) }
        val requestBody: RequestBody? = when {
            method == "GET" || method == "HEAD" -> null
            bodyType == BODY_JSON -> body.toRequestBody("application/json; charset=utf-8".toMediaType())
            bodyType == BODY_FORM -> FormBody.Builder().apply {
                body.split('&', '\n').map { it.trim() }.filter { it.isNotEmpty() }.forEach { pair ->
                    add(pair.substringBefore('='), pair.substringAfter('=', ""))
                }
            }.build()
            // DELETE and OPTIONS may go without a body; POST, PUT and PATCH must have one.
            method == "DELETE" || method == "OPTIONS" -> null
            else -> ByteArray(0).toRequestBody(null)
        }
        return builder.method(method, requestBody).build()
    }

    /** Indents JSON objects and arrays; any other text comes back unchanged. */
    fun prettyBody(body: String): String = try {
        val t = body.trim()
        when {
            t.startsWith("{") -> JSONObject(t).toString(2)
            t.startsWith("[") -> JSONArray(t).toString(2)
            else -> body
        }
    } catch (_: Exception) {
        body
    }
}
