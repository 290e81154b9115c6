package com.fendalin.captureapp.jobs

import android.content.Context
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.fendalin.captureapp.MainActivity
import com.fendalin.stubs.fttapi.FttApiStub
import org.json.JSONObject
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The way into the app: the FTT API stand-in on 127.0.0.1 with the app's apk_base_url
 * pointed at it, MainActivity built as the system would, grid cells tapped, and waits for
 * background work. No device keystore is installed, so the device registration (and with it the
 * server's tab list, whose rows arrive without ids) fails and the grid keeps its default tabs;
 * the news and the admin config (read with the admin token) come from the stand-in.
 */
object FttApiSupport {

    const val ADMIN_TOKEN = "dashboard-admin"
    val app: Context get() = RuntimeEnvironment.getApplication()

    fun launchApi(): FttApiStub {
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "17a17b17c17d17e1")
        val api = FttApiStub.launch(ADMIN_TOKEN)
        pointAt(api.baseUrl)
        return api
    }

    fun pointAt(base: String) {
        app.getSharedPreferences("settings_prefs", Context.MODE_PRIVATE).edit().putString("apk_base_url", base).commit()
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    fun layout(a: android.app.Activity) = ShellSupport.layout(a)

    fun start(): MainActivity = ShellSupport.start()

    fun toMenu(ma: MainActivity) = ShellSupport.toMenu(ma)

    /** Back to the menu, then a tap on the tab's grid cell. */
    fun tapTab(ma: MainActivity, tabId: String) = ShellSupport.tapTab(ma, tabId)

    fun waitUntil(what: String, seconds: Long = 15, check: () -> Boolean) = ApiBaseSupport.waitUntil(what, seconds, check)

    /** A pull on a SwipeRefreshLayout: the spinner shows and the layout's refresh listener runs. */
    fun pull(srl: SwipeRefreshLayout) {
        val field = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        srl.isRefreshing = true
        (field.get(srl) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
    }

    fun texts(v: View): List<String> = when (v) {
        is TextView -> listOf(v.text.toString())
        is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    /** The dashboard side of the stand-in (admin token), as an admin changes what the app is served. */
    fun adminPost(api: FttApiStub, script: String, body: JSONObject): JSONObject = ShellSupport.adminPost(api, ADMIN_TOKEN, script, body).second
}
