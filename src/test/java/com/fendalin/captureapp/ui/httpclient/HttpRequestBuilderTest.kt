package com.fendalin.captureapp.ui.httpclient

import okio.Buffer
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HttpRequestBuilderTest {

    private fun bodyText(r: Request): String? = r.body?.let { b -> Buffer().also { b.writeTo(it) }.readUtf8() }

    @Test
    fun bodiesFollowMethodAndType() {
        val b = HttpRequestBuilder
        // GET never carries the typed body.
        assertNull(b.buildRequest("GET", "http://h/x", emptyMap(), b.BODY_JSON, "{}").body)
        // POST with no body type still sends an empty body; DELETE sends none.
        assertEquals("", bodyText(b.buildRequest("POST", "http://h/x", emptyMap(), b.BODY_NONE, "ignored")))
        assertNull(b.buildRequest("DELETE", "http://h/x", emptyMap(), b.BODY_NONE, "").body)

        val json = b.buildRequest("PATCH", "http://h/x", mapOf("X-A" to "1"), b.BODY_JSON, """{"a":1}""")
        assertEquals("PATCH", json.method)
        assertEquals("1", json.header("X-A"))
        assertEquals("application/json; charset=utf-8", json.body?.contentType().toString())
        assertEquals("""{"a":1}""", bodyText(json))

        val form = b.buildRequest("PUT", "http://h/x", emptyMap(), b.BODY_FORM, "a=1 2&b=\nc=x=y\n")
        assertEquals("a=1%202&b=&c=x%3Dy", bodyText(form))
    }

    @Test(expected = IllegalArgumentException::class)
    fun unparsableUrlIsRejected() {
        HttpRequestBuilder.buildRequest("GET", "http://", emptyMap(), HttpRequestBuilder.BODY_NONE, "")
    }

    @Test
    fun urlAndResponseFormatting() {
        assertEquals("http://example.org/a", HttpRequestBuilder.normalizeUrl("  example.org/a "))
        assertEquals("HTTPS://x", HttpRequestBuilder.normalizeUrl("HTTPS://x"))
        assertEquals("", HttpRequestBuilder.normalizeUrl("   "))
        assertEquals("{\n  \"a\": 1\n}", HttpRequestBuilder.prettyBody(" {\"a\":1} "))
        assertEquals("{broken", HttpRequestBuilder.prettyBody("{broken"))
        assertEquals("plain", HttpRequestBuilder.prettyBody("plain"))
    }
}
