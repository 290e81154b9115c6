package com.fendalin.captureapp.control

import android.app.Activity
import android.content.Context
import android.util.Log
import android.view.WindowManager
import android.widget.Toast
import com.fendalin.captureapp.console.AppLogger
import com.fendalin.captureapp.integration.TabNavigator
import com.fendalin.captureapp.settings.SettingsPreferences
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * Remote app control: fetches queued commands for this device from the FTT API
 * (app_control.php, authorised by the dashboard key), runs them and posts each result back.
 * The embedded HTTP server ([AppControlService]) runs the same commands through
 * [executeForEmbeddedServer].
 *
 * Commands: ping, get_state, navigate_tab (tab_id), show_toast (message), keep_screen_on (enabled).
 */
class AppControlHandler(context: Context) {

    companion object {
        private const val TAG = "AppControl"
        private const val TIMEOUT_MS = 10000

        /** Commands of a poll reply: {"commands":[{"id","action","params"}]}; entries without an action are skipped. */
        internal fun parseCommands(body: String): List<Command> {
            val arr = try { JSONObject(body).optJSONArray("commands") } catch (_: Exception) { null } ?: return emptyList()
            return (0 until arr.length()).mapNotNull { i ->
                val o = arr.optJSONObject(i) ?: return@mapNotNull null
                val action = o.optString("action", "").trim()
                if (action.isEmpty()) null else Command(o.optString("id", ""), action, o.optJSONObject("params") ?: JSONObject())
            }
        }
    }

    data class Command(val id: String, val action: String, val params: JSONObject)

    private val appContext = context.applicationContext

    /** Set while a poll runs, so a slow poll is never overlapped by the next one. */
    private val polling = AtomicBoolean(false)

    /**
     * Called on the main thread. The state is read here, the network work runs on IO and each
     * command runs back on the main thread.
     */
    fun pollAndExecute(
        baseUrl: String,
        dashKey: String,
        deviceId: String,
        activity: Activity,
        scope: CoroutineScope,
        onNavigateTab: (String) -> Unit,
        getStateJson: () -> JSONObject,
    ) {
        if (!polling.compareAndSet(false, true)) return
        val state = getStateJson()
        scope.launch {
            try {
                val reply = withContext(Dispatchers.IO) {
                    post(baseUrl, JSONObject().put("action", "poll").put("device_id", deviceId).put("dash_key", dashKey).put("state", state))
                } ?: return@launch
                for (cmd in parseCommands(reply)) {
                    val result = execute(activity, cmd.action, cmd.params, onNavigateTab, getStateJson)
                    withContext(Dispatchers.IO) {
                        post(baseUrl, JSONObject().put("action", "result").put("device_id", deviceId).put("dash_key", dashKey)
                            .put("command_id", cmd.id).put("result", result))
                    }
                }
            } catch (e: Exception) {
                Log.w(TAG, "pollAndExecute: ${e.message}")
                AppLogger.warn(TAG, "poll failed: ${e.message}")
            } finally {
                polling.set(false)
            }
        }
    }

    /**
     * Runs one command for the embedded server, which calls from its own request thread: UI work
     * is handed to the main thread and awaited.
     */
    fun executeForEmbeddedServer(activity: Activity, action: String, params: JSONObject): JSONObject {
        var result = JSONObject().put("ok", false).put("error", "timeout")
        val done = CountDownLatch(1)
        activity.runOnUiThread {
            try {
                result = execute(activity, action, params, { (activity as? TabNavigator)?.navigateToTabId(it) }, null)
            } finally {
                done.countDown()
            }
        }
        done.await(TIMEOUT_MS.toLong(), TimeUnit.MILLISECONDS)
        return result
    }

    /** Main thread only. Unknown actions and missing parameters give ok=false with an error. */
    internal fun execute(
        activity: Activity,
        action: String,
        params: JSONObject,
        onNavigateTab: (String) -> Unit,
        getStateJson: (() -> JSONObject)?,
    ): JSONObject {
        return try {
            when (action) {
                "ping" -> ok().put("pong", System.currentTimeMillis())
                "get_state" -> getStateJson?.let { ok().put("state", it()) } ?: error("unsupported")
                "navigate_tab" -> {
                    val tabId = params.optString("tab_id", "").trim()
                    if (tabId.isEmpty()) error("missing tab_id") else { onNavigateTab(tabId); ok() }
                }
                "show_toast" -> {
                    val message = params.optString("message", "").trim()
                    if (message.isEmpty()) error("missing message") else {
                        Toast.makeText(activity, message, Toast.LENGTH_LONG).show()
                        ok()
                    }
                }
                "keep_screen_on" -> {
                    val on = params.optBoolean("enabled", false)
                    SettingsPreferences(appContext).setKeepScreenOn(on)
                    if (on) activity.window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
                    else activity.window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
                    ok()
                }
                else -> error("unknown_action")
            }.also { AppLogger.info(TAG, "Executed $action: ${it.optBoolean("ok")}") }
        } catch (e: Exception) {
            Log.e(TAG, "execute $action: ${e.message}", e)
            error(e.message ?: "execute_failed")
        }
    }

    private fun ok() = JSONObject().put("ok", true)

    private fun error(message: String) = JSONObject().put("ok", false).put("error", message)

    /** POSTs [payload] to app_control.php; returns the body of a 2xx reply, else null. */
    private fun post(baseUrl: String, payload: JSONObject): String? {
        var conn: HttpURLConnection? = null
        return try {
            conn = URL("${baseUrl.trimEnd('/')}/app_control.php").openConnection() as HttpURLConnection
            conn.requestMethod = "POST"
            conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8")
            conn.connectTimeout = TIMEOUT_MS
            conn.readTimeout = TIMEOUT_MS
            conn.doOutput = true
            conn.outputStream.use { it.write(payload.toString().toByteArray(Charsets.UTF_8)) }
            if (conn.responseCode in 200..299) conn.inputStream.bufferedReader().use { it.readText() } else null
        } catch (e: Exception) {
            Log.w(TAG, "post ${payload.optString("action")}: ${e.message}")
            null
        } finally {
            conn?.disconnect()
        }
    }
}
