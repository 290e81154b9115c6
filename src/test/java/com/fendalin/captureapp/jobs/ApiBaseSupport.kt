package com.fendalin.captureapp.jobs

import android.app.Activity
import android.content.Context
import android.os.Looper
import android.provider.Settings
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

/** The way into the app: MainActivity started as the system would, grid cells tapped, background work awaited. */
object ApiBaseSupport {

    val app: android.app.Application get() = RuntimeEnvironment.getApplication()

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    fun layout(a: android.app.Activity) = ShellSupport.layout(a)

    /**
     * The device's id (null under Robolectric) and the app's API base pointed at a closed port of
     * 127.0.0.1: with the server's tab config the grid folds into one cell (its rows' ids are read
     * with an emptied key, see ServerShellTest), so the app starts with its default grid and
     * the test points the base at a stand-in ([pointAt]) once the tab is open.
     */
    fun device() {
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "16a1b2c3d4e5f607")
        val closed = java.net.ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress()).use { it.localPort }
        pointAt("http://127.0.0.1:$closed/api")
    }

    fun pointAt(apiBase: String) {
        app.getSharedPreferences("settings_prefs", Context.MODE_PRIVATE).edit().putString("apk_base_url", apiBase).commit()
    }

    fun start(): MainActivity = ShellSupport.start()

    /** Back to the menu with the header's Menu button, then a tap on the tab's grid cell. */
    fun tapTab(ma: MainActivity, tabId: String) = ShellSupport.tapTab(ma, tabId)

    /** Idles the main looper until [check] holds (background work posts back to it). */
    fun waitUntil(what: String, seconds: Long = 15, check: () -> Boolean) {
        val deadline = System.currentTimeMillis() + seconds * 1000
        while (!check()) {
            if (System.currentTimeMillis() > deadline) throw AssertionError("timed out waiting for: $what")
            idle()
            Thread.sleep(20)
        }
        idle()
    }

    fun texts(v: View): List<String> = when (v) {
        is TextView -> listOf(v.text.toString())
        is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    /** Every view of [cls] under [v], in layout order. */
    fun <T : View> all(v: View, cls: Class<T>): List<T> = when {
        cls.isInstance(v) -> listOf(cls.cast(v)!!)
        v is ViewGroup -> (0 until v.childCount).flatMap { all(v.getChildAt(it), cls) }
        else -> emptyList()
    }

    /** Focus leaving a field, as when the user taps elsewhere (the code saves on focus loss). */
    fun leave(field: android.widget.EditText) = field.onFocusChangeListener.onFocusChange(field, false)
}
