package com.fendalin.captureapp

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.fendalin.captureapp.config.TabConfigAdapter
import com.fendalin.captureapp.config.TabLaunchRegistry
import com.fendalin.captureapp.notes.NotesPreferences
import com.fendalin.captureapp.ui.automationhub.AutomationPreferences
import com.fendalin.stubs.agentcoms.AgentComsStub
import com.fendalin.stubs.automationhub.AutomationHubStub
import com.fendalin.stubs.fttapi.FttApiStub
import com.fendalin.stubs.orchestrator.OrchestratorStub
import com.fendalin.stubs.workercontrol.WorkerControlStub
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
 * it (its admin token: -Dftt.adminToken, default "ftt-admin"), builds MainActivity, goes back to the menu with the header's Menu button if a startup tab is
 * shown, finds the tab's button in the grid (MainActivity's display list, the grid adapter's
 * positions), taps it as a user would, idles the main looper, writes target/screenshots/<tab>.png
 * and prints the texts on screen. A tool that opens its own screen is started the same way and
 * that screen is the one shown. Without -Dtab it shows what the app opens at start.
 * With -Dscreen=<class> [-Dtab_id=<id>] it starts that screen instead, as the system starts it by
 * its class name, and shows it (target/screenshots/<class>.png).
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
        // The servers for the FTP client, SSH terminal and HTTP client (typed into their screens).
        val ftp = com.fendalin.stubs.clientservers.LocalFtpServer.launch("tech", "s3cret")
        val ssh = com.fendalin.stubs.clientservers.LocalSshServer.launch("tech", "s3cret")
        val echo = com.fendalin.stubs.httpecho.HttpEchoStub.launch()
        println("[start] FTP 127.0.0.1:${ftp.port}, SSH 127.0.0.1:${ssh.port} (user tech, password s3cret; FTP root ${ftp.root}), HTTP echo ${echo.url}")
        // The tool stand-ins, their bearer/control key the admin token; the app's settings point at them.
        val key = System.getProperty("ftt.adminToken")?.takeIf { it.isNotBlank() } ?: "ftt-admin"
        val orchestrator = OrchestratorStub.launch(key)
        val workers = WorkerControlStub.launch(key, "worker-1", "worker-2")
        val hub = AutomationHubStub.launch(key)
        val coms = runCatching { AgentComsStub.launch(8027) }.getOrElse { AgentComsStub.launch() }
        RuntimeEnvironment.getApplication().getSharedPreferences("settings_prefs", android.content.Context.MODE_PRIVATE).edit()
            .putString("orchestrator_api_base", orchestrator.baseUrl).putString("worker_control_api_url", workers.baseUrl).commit()
        AutomationPreferences(RuntimeEnvironment.getApplication()).apply { serverUrl = hub.phpUrl; controlKey = key }
        NotesPreferences(RuntimeEnvironment.getApplication()).agentComsUrl = coms.baseUrl
        println("[start] orchestrator ${orchestrator.baseUrl} · worker control ${workers.baseUrl} · automation hub ${hub.phpUrl} · Agent-Coms ${coms.baseUrl}")
        val screen = System.getProperty("screen")?.takeIf { it.isNotBlank() }
        val activity = if (screen == null) Robolectric.buildActivity(MainActivity::class.java).setup().get() else null
        val main = shadowOf(Looper.getMainLooper())
        main.idle()
        var shown: Activity = activity ?: systemStart(screen!!)
        if (activity != null && tab != "main_menu") {
            val grid = activity.findViewById<RecyclerView>(R.id.tabGridRecyclerView)
            layout(activity.window.decorView)
            if (!grid.isShown) {
                activity.findViewById<View>(R.id.headerNavButton).performClick()
                main.idle()
                layout(activity.window.decorView)
            }
            val button = gridButton(activity, grid, tab)
            if (button == null) {
                println("[start] no grid button for '$tab'")
            } else {
                button.performClick()
                main.idle()
                shown = startedActivity(activity) ?: activity
            }
        }
        val root = shown.window.decorView
        layout(root)
        val bmp = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bmp))
        val out = File("target/screenshots/${screen?.substringAfterLast('.') ?: tab}.png").apply { parentFile?.mkdirs() }
        out.outputStream().use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("[start] ${shown.javaClass.simpleName} -> ${out.path}")
        texts(root).forEach { println("[screen] $it") }
        api.stop(); ftp.stop(); ssh.stop(); echo.stop()
        orchestrator.stop(); workers.stop(); hub.stop(); coms.stop()
    }

    /**
     * The grid cell of the tab whose id or label is [tab]: its position in the display list, scrolled
     * into view. A legacy id (cameraTab, featureXTab, …) has no row of its own: the grid lists the tab
     * it opens, the row whose content view is the same (a tab of the shell before a standalone tool).
     */
    private fun gridButton(activity: MainActivity, grid: RecyclerView, tab: String): View? {
        val list = activity.displayTabList
        var index = list.indexOfFirst { it.id.equals(tab, ignoreCase = true) || it.label.equals(tab, ignoreCase = true) }
        if (index < 0) {
            val view = activity.tabIdToContentView.entries.firstOrNull { it.key.equals(tab, ignoreCase = true) }?.value
            val rows = list.withIndex().filter { view != null && activity.tabIdToContentView[it.value.id] === view }
            index = (rows.firstOrNull { it.value.id !in TabLaunchRegistry.standaloneTabIds } ?: rows.firstOrNull())?.index ?: -1
            if (index >= 0) println("[start] '$tab' opens as ${list[index].id}")
        }
        if (index < 0) return null
        grid.scrollToPosition(index)
        layout(activity.window.decorView)
        val holder = grid.findViewHolderForAdapterPosition(index) as? TabConfigAdapter.ViewHolder ?: return null
        return holder.button
    }

    /**
     * A screen that the system starts by its class name (-Dscreen: the full name, or one relative to
     * the app's package such as .ui.help.KeyboardShortcutsActivity), as `am start -n` does, with the
     * extra tab_id when -Dtab_id is given.
     */
    private fun systemStart(screen: String): Activity {
        val name = if (screen.startsWith(".")) "com.fendalin.captureapp$screen" else screen
        val intent = Intent().setClassName(RuntimeEnvironment.getApplication(), name)
        System.getProperty("tab_id")?.takeIf { it.isNotBlank() }?.let { intent.putExtra("tab_id", it) }
        return build(intent)
    }

    /** A screen the tap started (a standalone tool), built and shown like the system would. */
    private fun startedActivity(activity: MainActivity): Activity? {
        val intent: Intent = shadowOf(activity).nextStartedActivity ?: return null
        return intent.component?.let { build(intent) }
    }

    /** Builds and shows the screen that [intent] names, as the system would. */
    private fun build(intent: Intent): Activity {
        val name = intent.component!!.className
        println("[start] started $name")
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(name) as Class<out Activity>
        val started = Robolectric.buildActivity(cls, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        return started
    }

    private fun layout(root: View) {
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1440, View.MeasureSpec.EXACTLY))
        root.layout(0, 0, 720, 1440)
    }

    private fun texts(v: View): List<String> = when {
        !v.isShown -> emptyList()
        v is TextView -> listOfNotNull(v.text?.toString()?.trim()?.takeIf { it.isNotEmpty() })
        v is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }
}
