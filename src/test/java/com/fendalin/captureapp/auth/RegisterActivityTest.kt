/*
 * Checks RegisterActivity's form validation and its submit call against a NanoHTTPD server on
 * 127.0.0.1. The server keeps the JSON body of each request in received and answers with whatever
 * status and body reply holds at that moment. A test therefore sets reply before calling submit
 * and reads received afterwards.
 */
package com.fendalin.captureapp.auth

import fi.iki.elonen.NanoHTTPD
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.json.JSONObject
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RegisterActivityTest {

    private var received: JSONObject? = null
    private var reply: Pair<NanoHTTPD.Response.Status, String> = NanoHTTPD.Response.Status.OK to """{"success":true,"message":"Welcome"}"""
    /**
     * Port 0 lets the system pick a free port, which base reads back through listeningPort.
     * NanoHTTPD's parseBody puts a raw, non-form body under the "postData" key, so the JSON is
     * parsed from there. An empty body becomes an empty string, on which JSONObject throws.
     */
    private val server = object : NanoHTTPD("127.0.0.1", 0) {
        override fun serve(session: IHTTPSession): Response {
            val files = HashMap<String, String>()
            session.parseBody(files)
            received = JSONObject(files["postData"].orEmpty())
            return newFixedLengthResponse(reply.first, "application/json", reply.second)
        }
    }.also { it.start(NanoHTTPD.SOCKET_READ_TIMEOUT, true) }

    /**
     * submit gets only this base, ending in "/api/", and builds the rest of the address itself.
     */
    private val base get() = "http://127.0.0.1:${server.listeningPort}/api/"

    @After
    fun stop() = server.stop()

    @Test
    fun formNeedsNameEmailAndPassword() {
        // A name of only spaces counts as missing, and each faulty field gets its own message; a
        // null result means the form may be sent.
        assertEquals("Enter your name", RegisterActivity.validate(" ", "a@b.c", "pw"))
        assertEquals("Enter a valid e-mail address", RegisterActivity.validate("Ann", "ann.example", "pw"))
        assertEquals("Enter a password", RegisterActivity.validate("Ann", "a@b.c", ""))
        assertNull(RegisterActivity.validate("Ann", "a@b.c", "pw"))
    }

    @Test
    fun submitPostsTheFormAndReadsTheServerMessage() {
        val (ok, message) = RegisterActivity.submit(base, "Ann", "a@b.c", "pw", "dev-1")
        assertTrue(ok)
        assertEquals("Welcome", message)
        // The posted JSON carries the e-mail and the device id under the keys "email" and
        // "device_id".
        assertEquals("a@b.c", received!!.getString("email"))
        assertEquals("dev-1", received!!.getString("device_id"))
    }

    @Test
    fun refusalOrErrorStatusIsAFailure() {
        reply = NanoHTTPD.Response.Status.OK to """{"success":false,"message":"E-mail taken"}"""
        assertEquals(false to "E-mail taken", RegisterActivity.submit(base, "Ann", "a@b.c", "pw", "d"))
        // An HTTP 500 with a non-JSON body gives a message naming the status code instead of the
        // body text.
        reply = NanoHTTPD.Response.Status.INTERNAL_ERROR to "oops"
        val (ok, message) = RegisterActivity.submit(base, "Ann", "a@b.c", "pw", "d")
        assertFalse(ok)
        assertEquals("Registration failed (HTTP 500)", message)
    }
}
