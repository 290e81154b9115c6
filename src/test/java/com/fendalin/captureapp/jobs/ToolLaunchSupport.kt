package com.fendalin.captureapp.jobs

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.fendalin.captureapp.MainActivity
import com.fendalin.captureapp.R
import com.fendalin.captureapp.config.TabConfigAdapter
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast

/** Grid driving, tool-screen starting and waiting for background work. */
object ToolLaunchSupport {

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    fun prefs(name: String) = RuntimeEnvironment.getApplication().getSharedPreferences(name, android.content.Context.MODE_PRIVATE)

    fun start(): MainActivity = ShellSupport.start()

    fun layout(a: android.app.Activity) = ShellSupport.layout(a)

    /** Back to the menu with the header's button, then a tap on the tab's grid cell. */
    fun tapTab(ma: MainActivity, tabId: String) = ShellSupport.tapTab(ma, tabId)

    /** Starts the screen [from] asked for last (its next started intent), as the system would. */
    fun <T : Activity> follow(from: Activity, cls: Class<T>): ActivityController<T> {
        val intent: Intent = shadowOf(from).nextStartedActivity ?: error("${from.javaClass.simpleName} started nothing")
        check(intent.component?.className == cls.name) { "started ${intent.component?.className}, not ${cls.name}" }
        return Robolectric.buildActivity(cls, intent).setup().also { idle(); layout(it.get()) }
    }

    /** Idles the main looper until [done] holds (background threads post their results there). */
    fun waitFor(what: String, timeoutMs: Long = 10_000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            idle()
            if (done()) return
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            Thread.sleep(20)
        }
    }

    fun toast(): String? = ShadowToast.getTextOfLatestToast()?.toString()

    /** The texts of a list's rows as laid out on screen (one string per row, its TextViews joined by " | "). */
    fun rows(list: RecyclerView): List<String> {
        // Twice: a layout may change the data (a spinner's selection), the second shows it.
        repeat(2) {
            idle()
            val root = list.rootView
            root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1440, View.MeasureSpec.EXACTLY))
            root.layout(0, 0, 720, 1440)
        }
        return (0 until list.childCount).map { texts(list.getChildAt(it)).joinToString(" | ") }
    }

    fun texts(v: View): List<String> = when (v) {
        is TextView -> listOf(v.text.toString())
        is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    fun findEdit(v: View): android.widget.EditText = when (v) {
        is android.widget.EditText -> v
        is ViewGroup -> (0 until v.childCount).firstNotNullOf { runCatching { findEdit(v.getChildAt(it)) }.getOrNull() }
        else -> error("no EditText")
    }

    /**
     * Keeps the Agent tab's LAN discovery on this machine: the names it probes (agent-coms, dds, …)
     * resolve to nothing without asking a DNS server (a negative entry in the JVM's own lookup
     * cache), and a socket to any non-loopback address is sent to a closed port on 127.0.0.1 (a SOCKS
     * proxy that refuses), so only 127.0.0.1 and localhost are really probed.
     */
    object LoopbackDiscovery {
        private var saved: java.net.ProxySelector? = null
        private val names = listOf("agent-coms", "dds", "tstp-dds", "deployment-system", "agent-coms.local", "coms", "tstp-coms")

        private val unsafe: sun.misc.Unsafe by lazy {
            sun.misc.Unsafe::class.java.getDeclaredField("theUnsafe").apply { isAccessible = true }.get(null) as sun.misc.Unsafe
        }

        @Suppress("UNCHECKED_CAST")
        private fun cache(): java.util.concurrent.ConcurrentMap<String, Any> {
            val f = java.net.InetAddress::class.java.getDeclaredField("cache")
            return unsafe.getObject(unsafe.staticFieldBase(f), unsafe.staticFieldOffset(f)) as java.util.concurrent.ConcurrentMap<String, Any>
        }

        fun install() {
            val cached = Class.forName("java.net.InetAddress\$CachedAddresses")
            names.forEach { name ->
                // host set, addresses null (UnknownHostException on lookup), never expiring.
                val entry = unsafe.allocateInstance(cached)
                unsafe.putObject(entry, unsafe.objectFieldOffset(cached.getDeclaredField("host")), name)
                unsafe.putLong(entry, unsafe.objectFieldOffset(cached.getDeclaredField("expiryTime")), Long.MAX_VALUE)
                cache()[name] = entry
            }
            saved = java.net.ProxySelector.getDefault()
            val closed = java.net.ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress()).use { it.localPort }
            val refusedSocks = java.net.Proxy(java.net.Proxy.Type.SOCKS, java.net.InetSocketAddress("127.0.0.1", closed))
            val refusedHttp = java.net.Proxy(java.net.Proxy.Type.HTTP, java.net.InetSocketAddress("127.0.0.1", closed))
            java.net.ProxySelector.setDefault(object : java.net.ProxySelector() {
                override fun select(uri: java.net.URI): List<java.net.Proxy> = when {
                    uri.host == "127.0.0.1" || uri.host == "localhost" -> listOf(java.net.Proxy.NO_PROXY)
                    uri.scheme == "socket" -> listOf(refusedSocks)
                    else -> listOf(refusedHttp)
                }
                override fun connectFailed(uri: java.net.URI?, sa: java.net.SocketAddress?, ioe: java.io.IOException?) {}
            })
        }

        fun remove() {
            java.net.ProxySelector.setDefault(saved)
            names.forEach { cache().remove(it) }
        }
    }
}
