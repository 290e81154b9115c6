package com.fendalin.captureapp.jobs

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.fendalin.captureapp.MainActivity
import com.fendalin.captureapp.R
import com.fendalin.captureapp.config.TabConfigAdapter
import fi.iki.elonen.NanoHTTPD
import java.net.HttpURLConnection
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.net.SocketAddress
import java.net.URL
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/**
 * Server test helpers: the shell's grid, a browser-like HTTP client, and the loopback rule for the
 * app's own servers. The app binds its NanoHTTPD servers to every interface (a LAN server);
 * tests must listen on 127.0.0.1 only, so test classes run with [LoopbackNanoHttpd] as a shadow
 * (NanoHTTPD's package instrumented): every NanoHTTPD's server socket binds the loopback
 * address, on the port the app asked for.
 */
object LocalServerSupport {

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Idles the main looper until [check] holds (background threads post their results). */
    fun waitUntil(what: String, seconds: Long = 10, check: () -> Boolean) {
        val end = System.currentTimeMillis() + seconds * 1000
        while (true) {
            idle()
            if (check()) return
            if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for: $what")
            Thread.sleep(20)
        }
    }

    fun start(): MainActivity = ShellSupport.start()

    fun layout(a: android.app.Activity) = ShellSupport.layout(a)

    /** Back to the menu with the header's button, then a tap on the tab's grid cell. */
    fun tapTab(ma: MainActivity, tabId: String) = ShellSupport.tapTab(ma, tabId)

    /** A port nothing listens on now (the OS picks it), for the app's port settings. */
    fun freePort(): Int = ServerSocket(0, 1, InetAddress.getLoopbackAddress()).use { it.localPort }

    class Reply(val code: Int, val body: String, val headers: Map<String, List<String>>)

    /** What a browser on this device gets for [path] at 127.0.0.1:[port] (redirects not followed). */
    fun http(port: Int, path: String, post: String? = null, contentType: String = "application/x-www-form-urlencoded"): Reply {
        val c = URL("http://127.0.0.1:$port$path").openConnection() as HttpURLConnection
        c.instanceFollowRedirects = false
        c.connectTimeout = 5000
        c.readTimeout = 5000
        if (post != null) {
            c.requestMethod = "POST"
            c.doOutput = true
            c.setRequestProperty("Content-Type", contentType)
            c.outputStream.use { it.write(post.toByteArray()) }
        }
        val code = c.responseCode
        val body = (if (code < 400) c.inputStream else c.errorStream)?.bufferedReader()?.use { it.readText() }.orEmpty()
        return Reply(code, body, c.headerFields.filterKeys { it != null })
    }

    /** Every text shown under [v], in order. */
    fun texts(v: View): List<String> = when (v) {
        is TextView -> listOf(v.text.toString())
        is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    /** The row count that [adapter]'s notifications have told its list view, as it changes. */
    fun notifiedCount(adapter: RecyclerView.Adapter<*>): () -> Int {
        var told = adapter.itemCount
        adapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() { told = adapter.itemCount }
            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) { told += itemCount }
            override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) { told -= itemCount }
        })
        return { told }
    }
}

/** A server socket that binds 127.0.0.1 where it is asked for the wildcard address. */
class LoopbackServerSocket : ServerSocket() {
    override fun bind(endpoint: SocketAddress?, backlog: Int) {
        val asked = endpoint as? InetSocketAddress
        val addr = if (asked == null || asked.address == null || asked.address.isAnyLocalAddress) {
            InetSocketAddress(InetAddress.getLoopbackAddress(), asked?.port ?: 0)
        } else asked
        super.bind(addr, backlog)
        synchronized(bound) { bound += addr.port }
    }

    companion object {
        /** Ports bound through this class, so a test can check its server went through it. */
        val bound = mutableListOf<Int>()
    }
}

/** Shadow of NanoHTTPD (tests only): its server sockets bind the loopback address. */
@Implements(NanoHTTPD::class)
class LoopbackNanoHttpd {
    @Implementation
    fun getServerSocketFactory(): NanoHTTPD.ServerSocketFactory = NanoHTTPD.ServerSocketFactory { LoopbackServerSocket() }
}
