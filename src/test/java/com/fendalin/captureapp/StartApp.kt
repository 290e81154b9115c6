package com.fendalin.captureapp

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.fendalin.stubs.fttapi.FttApiStub
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The app's start under Robolectric, its host (not a test: surefire runs it only when named):
 *   mvn -B -q test -Dtest=StartApp [-Dtab=<tab id or label>] [-Dftt.adminToken=<token>]
 * Starts the FTT API stand-in (stubs/ftt-api) on 127.0.0.1 and points the app's apk_base_url at
 * it (its admin token: -Dftt.adminToken, default "ftt-admin"), builds MainActivity, taps the
 * tab's grid button as a user would (default: stay on the menu), idles the main looper, writes
 * target/screenshots/<tab>.png and prints the texts on screen.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @Test
    fun start() {
        val tab = System.getProperty("tab")?.takeIf { it.isNotBlank() } ?: "main_menu"
        val api = FttApiStub.launch(System.getProperty("ftt.adminToken")?.takeIf { it.isNotBlank() } ?: "ftt-admin")
        RuntimeEnvironment.getApplication().getSharedPreferences("settings_prefs", android.content.Context.MODE_PRIVATE)
            .edit().putString("apk_base_url", api.baseUrl).commit()
        println("[start] FTT API stand-in at ${api.baseUrl}")
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val main = shadowOf(Looper.getMainLooper())
        main.idle()
        val root = activity.window.decorView
        if (tab != "main_menu") {
            val gridId = activity.resources.getIdentifier("tabGridRecyclerView", "id", activity.packageName)
            val grid = if (gridId != 0) activity.findViewById<RecyclerView>(gridId) else null
            layout(root)
            val button = grid?.let { g -> (0 until g.childCount).map { g.getChildAt(it) }.firstOrNull { matches(it, tab) } }
            if (button == null) println("[start] no grid button for '$tab'") else button.performClick()
            main.idle()
        }
        layout(root)
        val bmp = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bmp))
        val out = File("target/screenshots/$tab.png").apply { parentFile?.mkdirs() }
        out.outputStream().use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("[start] ${activity.javaClass.simpleName} -> ${out.path}")
        texts(root).forEach { println("[screen] $it") }
        api.stop()
    }

    private fun layout(root: View) {
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1440, View.MeasureSpec.EXACTLY))
        root.layout(0, 0, 720, 1440)
    }

    private fun matches(v: View, tab: String): Boolean =
        v.tag == tab || texts(v).any { it.equals(tab, ignoreCase = true) }

    private fun texts(v: View): List<String> = when {
        !v.isShown -> emptyList()
        v is TextView -> listOfNotNull(v.text?.toString()?.trim()?.takeIf { it.isNotEmpty() })
        v is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }
}
