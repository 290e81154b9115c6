/*
 * Drives the HTTP client screen against a local echo server and checks what that server received
 * against what the screen shows. A shared echo is started before each test and stopped after it.
 * The loopback rule is installed around each test as well. The first test goes through one path:
 * build a request, send it, wait, read the status and body, then check the history rows. The
 * second test sends to a port nothing listens on. The third test works on the history repository
 * alone and checks its cap, its body cut and how it recovers from a damaged file.
 */
package com.fendalin.captureapp.jobs

import android.view.View
import android.widget.EditText
import android.widget.RadioButton
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.fendalin.captureapp.R
import com.fendalin.captureapp.jobs.ToolDialogSupport.answerLatestDialog
import com.fendalin.captureapp.jobs.ToolDialogSupport.boundRow
import com.fendalin.captureapp.jobs.ToolDialogSupport.layout
import com.fendalin.captureapp.jobs.ToolDialogSupport.toast
import com.fendalin.captureapp.jobs.ShellSupport.idle
import com.fendalin.captureapp.jobs.ShellSupport.openTool
import com.fendalin.captureapp.jobs.ShellSupport.start
import com.fendalin.captureapp.jobs.ShellSupport.waitFor
import com.fendalin.captureapp.ui.httpclient.HttpClientActivity
import com.fendalin.captureapp.ui.httpclient.HttpClientRepository
import com.fendalin.captureapp.ui.httpclient.HttpRequestRecord
import com.fendalin.stubs.httpecho.HttpEchoStub
import java.io.File
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The HTTP client against the HTTP echo stand-in (stubs/http-echo): a request built
 * on screen (method, URL, a header, a JSON body), sent, its status and body read back, the
 * history list and a request loaded from it. Then the history's storage rules and the error path.
 */
@RunWith(RobolectricTestRunner::class)
class HttpClientTest {

    /**
     * A new echo server for each test; its received list grows by one entry per request it gets,
     * and send() relies on that count.
     */
    private lateinit var echo: HttpEchoStub

    /**
     * The echo must be listening before openTool or send is called, since its port and URL feed
     * the URL field.
     */
    @Before fun startEcho() { echo = HttpEchoStub.launch() }
    @After fun stopEcho() = echo.stop()

    /** Nothing leaves the host: the app's own calls to public hosts meet a refused connection. */
    @org.junit.Before fun loopbackOnly() = ShellSupport.LoopbackOnly.install()
    /**
     * Removed after every test so the next test class starts without the loopback rule.
     */
    @org.junit.After fun restoreProxy() = ShellSupport.LoopbackOnly.remove()

    private fun HttpClientActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun HttpClientActivity.history(): List<String> =
        ToolDialogSupport.rows(findViewById<RecyclerView>(R.id.http_history_recycler)) { vh: RecyclerView.ViewHolder ->
            listOf(R.id.history_method_badge, R.id.history_url, R.id.history_status)
                .joinToString(" ") { vh.itemView.findViewById<TextView>(it).text.toString() }
        }

    /**
     * Returns only after the button is enabled again and the echo has counted one more request. A
     * request that never reaches the echo would make the wait fail, so a refused connection can't
     * use this helper.
     */
    private fun HttpClientActivity.send(): String {
        // Taken before the click, so that requests from earlier steps don't satisfy the wait.
        val before = echo.received.size
        findViewById<View>(R.id.http_send_btn).performClick()
        assertTrue(waitFor { findViewById<View>(R.id.http_send_btn).isEnabled && echo.received.size > before })
        return text(R.id.http_response_code)
    }

    @Test
    fun buildsSendsAndShowsTheResponse_andKeepsHistory() {
        val a = openTool(start(), "httpClientTab", HttpClientActivity::class.java)
        val url = a.findViewById<EditText>(R.id.http_url_input)

        // The harmless mistake: no URL.
        a.findViewById<View>(R.id.http_send_btn).performClick()
        // Checked before anything is typed: with an empty URL field the send is refused with a
        // toast.
        assertEquals("Enter a URL", toast())

        // POST with a header and a JSON body; the scheme is added to a bare host:port.
        a.findViewById<Spinner>(R.id.http_method_spinner).setSelection(1)
        idle()
        url.setText("127.0.0.1:${echo.listeningPort}/items?site=7")
        a.findViewById<View>(R.id.http_add_header_btn).performClick()
        // Lays out the activity so that the new header row exists as child 0 of the headers list.
        layout(a)
        val headerRow = a.findViewById<RecyclerView>(R.id.http_headers_recycler).getChildAt(0)
        val key = headerRow.findViewById<EditText>(R.id.header_key_input)
        val value = headerRow.findViewById<EditText>(R.id.header_value_input)
        // Each field takes focus before its text is set, as a user typing into it would.
        key.requestFocus(); key.setText("X-Token")
        value.requestFocus(); value.setText("abc")
        // Choosing JSON is what makes the body field visible; the next line checks this before the
        // body is typed.
        a.findViewById<RadioButton>(R.id.http_body_type_json).isChecked = true
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.http_body_input_layout).visibility)
        a.findViewById<EditText>(R.id.http_body_input).setText("""{"asset":"AP-12"}""")
        assertEquals("HTTP 200", a.send())

        // The echo's answer, indented: what the server received.
        val shown = JSONObject(a.text(R.id.http_response_body))
        assertEquals("POST", shown.getString("method"))
        assertEquals("/items", shown.getString("path"))
        assertEquals("site=7", shown.getString("query"))
        // Sent as "X-Token", the header is read back under "x-token", so the echo's header map
        // uses lower-case keys.
        assertEquals("abc", shown.getJSONObject("headers").getString("x-token"))
        assertEquals("""{"asset":"AP-12"}""", shown.getString("body"))
        // The pretty-printing is checked by its text: a newline and a two-space indent before the
        // first field.
        assertTrue(a.text(R.id.http_response_body).contains("\n  \"method\": \"POST\""))
        assertTrue(a.text(R.id.http_response_time).endsWith("ms"))

        // A GET that the server answers 404: no body is sent, the status is shown.
        a.findViewById<Spinner>(R.id.http_method_spinner).setSelection(0)
        idle()
        assertEquals(View.GONE, a.findViewById<View>(R.id.http_body_input_layout).visibility)
        url.setText("${echo.url}/status/404")
        assertEquals("HTTP 404", a.send())
        // The JSON body typed earlier is still in the field, yet the echo got an empty body for
        // the GET.
        assertEquals("", echo.received.last().getString("body"))

        // History: newest first; a tap loads the request and its stored answer back.
        val base = "http://127.0.0.1:${echo.listeningPort}"
        // The newest request is first, and each row carries the status the server returned (404,
        // then 200).
        assertEquals(listOf("GET $base/status/404 404", "POST $base/items?site=7 200"), a.history())
        // Row 1 is the older POST; tapping it fills method, URL and body, and shows the stored
        // status without sending again.
        boundRow(a.findViewById(R.id.http_history_recycler), 1).performClick()
        idle()
        assertEquals("POST", a.findViewById<Spinner>(R.id.http_method_spinner).selectedItem)
        assertEquals("$base/items?site=7", url.text.toString())
        assertEquals("""{"asset":"AP-12"}""", a.text(R.id.http_body_input))
        assertEquals("HTTP 200", a.text(R.id.http_response_code))

        // Clear history, confirmed.
        a.findViewById<View>(R.id.http_clear_history_btn).performClick()
        // The clear is confirmed through a dialog; the list and the empty-state view are checked
        // only after the answer.
        answerLatestDialog()
        assertEquals(emptyList<String>(), a.history())
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.http_history_empty).visibility)
    }

    @Test
    fun refusedConnectionIsShownAndKept() {
        val a = openTool(start(), "httpClientTab", HttpClientActivity::class.java)
        // The OS picks a free port and `use` closes the socket at once, so nothing listens on the
        // port when the request is sent.
        val closed = java.net.ServerSocket(0).use { it.localPort }
        a.findViewById<EditText>(R.id.http_url_input).setText("http://127.0.0.1:$closed/")
        a.findViewById<View>(R.id.http_send_btn).performClick()
        // Waits on the shown status instead of calling send(), because the echo never sees this
        // request.
        assertTrue(waitFor { a.text(R.id.http_response_code) == "No response" })
        assertTrue(a.text(R.id.http_response_body), a.text(R.id.http_response_body).startsWith("Request failed:"))
        // The failed request is still added to history, with a status of 0.
        assertEquals(listOf("GET http://127.0.0.1:$closed/ 0"), a.history())
    }

    @Test
    fun historyKeepsTheTwentyNewest_cutsLongBodies_andSurvivesABadFile() {
        val ctx = RuntimeEnvironment.getApplication()
        val repo = HttpClientRepository(ctx)
        (1..21).forEach { repo.save(HttpRequestRecord("GET", "http://h/$it", mapOf("A" to "$it"), "", 200, "x".repeat(5000), 1, it.toLong())) }
        val list = repo.load()
        // Only 20 records are kept: the newest, h/21, comes first and the oldest kept is h/2, so
        // h/1 is dropped.
        assertEquals(20, list.size)
        assertEquals("http://h/21", list.first().url)
        assertEquals("http://h/2", list.last().url)
        assertEquals(mapOf("A" to "21"), list.first().headers)
        // Each stored response body is cut from 5000 to 4000 characters.
        assertEquals(4000, list.first().responseBody.length)

        // The history file is overwritten with text that isn't JSON.
        File(ctx.filesDir, "http_client_history.json").writeText("not json")
        // A file that can't be parsed loads as an empty history, with no exception.
        assertEquals(emptyList<HttpRequestRecord>(), repo.load())
        repo.save(HttpRequestRecord("PUT", "http://h/new", emptyMap(), "b", 201, "", 1, 1))
        // Saving over the damaged file starts a new list that holds only the new record.
        assertEquals(listOf("http://h/new"), repo.load().map { it.url })
        repo.clear()
        assertEquals(emptyList<HttpRequestRecord>(), repo.load())
    }
}
