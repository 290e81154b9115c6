package com.fendalin.captureapp.jobs

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.fendalin.captureapp.MainActivity
import com.fendalin.captureapp.R
import com.fendalin.captureapp.config.TabConfigAdapter
import com.fendalin.stubs.fttapi.FttApiStub
import java.io.IOException
import java.net.HttpURLConnection
import java.net.InetSocketAddress
import java.net.Proxy
import java.net.ProxySelector
import java.net.ServerSocket
import java.net.SocketAddress
import java.net.URI
import java.net.URL
import java.time.Duration
import org.json.JSONObject
import org.junit.Assert.assertNotNull
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/**
 * The way into the app: MainActivity built as the system would, the grid cell of a tab
 * tapped, a started tool screen built from its intent, and a wait for background work.
 * The public services the code names by host (ipify, ipapi.co, dns.google, rdap.org) have no
 * setting; [LoopbackOnly] sends every non-loopback connection to a closed port on 127.0.0.1, so
 * the code meets a refused connection and shows its own error state, and nothing leaves the host.
 */
object ShellSupport {

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    fun layout(a: Activity) {
        val root = a.window.decorView
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1440, View.MeasureSpec.EXACTLY))
        root.layout(0, 0, 720, 1440)
    }

    fun start(): MainActivity {
        val ma = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
        layout(ma)
        return ma
    }

    /** Back to the menu with the header's Menu button. */
    fun toMenu(ma: MainActivity) {
        if (ma.tabManager.isAnyTabVisible()) ma.findViewById<View>(R.id.headerNavButton).performClick()
        idle()
        layout(ma)
    }

    /** Back to the menu, then the grid button of [tabId] as it is shown (label and badge). */
    fun gridButton(ma: MainActivity, tabId: String): TextView {
        toMenu(ma)
        val grid = ma.findViewById<RecyclerView>(R.id.tabGridRecyclerView)
        val index = ma.displayTabList.indexOfFirst { it.id == tabId }
        check(index >= 0) { "$tabId not in the grid: ${ma.displayTabList.map { it.id }}" }
        grid.scrollToPosition(index)
        layout(ma)
        return (grid.findViewHolderForAdapterPosition(index) as TabConfigAdapter.ViewHolder).button
    }

    /** Back to the menu, then a tap on the tab's grid cell. */
    fun tapTab(ma: MainActivity, tabId: String) {
        gridButton(ma, tabId).performClick()
        idle()
        layout(ma)
    }

    /**
     * The dashboard side of the FTT API stand-in, as an admin changes what the app is served:
     * [body] POSTed to [script] with the admin [token]; the HTTP status and the JSON reply.
     */
    fun adminPost(api: FttApiStub, token: String, script: String, body: JSONObject): Pair<Int, JSONObject> {
        val conn = URL("${api.baseUrl}/$script").openConnection() as HttpURLConnection
        conn.requestMethod = "POST"
        conn.setRequestProperty("Authorization", "Bearer $token")
        conn.setRequestProperty("Content-Type", "application/json")
        conn.doOutput = true
        conn.outputStream.use { it.write(body.toString().toByteArray()) }
        val text = (if (conn.responseCode < 400) conn.inputStream else conn.errorStream).bufferedReader().use { it.readText() }
        return conn.responseCode to JSONObject(text)
    }

    /** Taps a tool's grid cell and builds the screen it started. */
    fun <T : Activity> openTool(ma: MainActivity, tabId: String, cls: Class<T>): T {
        tapTab(ma, tabId)
        val intent: Intent? = shadowOf(ma).nextStartedActivity
        assertNotNull("$tabId started no screen", intent)
        check(intent!!.component?.className == cls.name) { "started ${intent.component}" }
        val tool = Robolectric.buildActivity(cls, intent).setup().get()
        idle()
        layout(tool)
        return tool
    }

    /**
     * Runs the main looper until [done] holds or [timeoutMs] of real time pass. With [advanceMs],
     * each step also moves the looper's clock on (for the code's own delays); without, the clock
     * stands, so the code's timeouts cannot fire before the background work ends.
     */
    fun waitFor(timeoutMs: Long = 15_000, advanceMs: Long = 0, done: () -> Boolean): Boolean {
        val deadline = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < deadline) {
            if (advanceMs > 0) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(advanceMs)) else idle()
            if (done()) return true
            Thread.sleep(20)
        }
        return done()
    }

    object LoopbackOnly {
        private var saved: ProxySelector? = null

        fun install() {
            saved = ProxySelector.getDefault()
            val closed = ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress()).use { it.localPort }
            val refused = Proxy(Proxy.Type.HTTP, InetSocketAddress("127.0.0.1", closed))
            ProxySelector.setDefault(object : ProxySelector() {
                override fun select(uri: URI): List<Proxy> =
                    if (uri.host == "127.0.0.1" || uri.host == "localhost") listOf(Proxy.NO_PROXY) else listOf(refused)
                override fun connectFailed(uri: URI?, sa: SocketAddress?, ioe: IOException?) {}
            })
        }

        fun remove() = ProxySelector.setDefault(saved)
    }
}
