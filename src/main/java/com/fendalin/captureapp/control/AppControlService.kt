/*
 * Starts itself in the foreground, then creates at most one ControlServer per service instance,
 * reading the port once and giving the server a lambda that reads lastValidToken on every request.
 * The server reads the two companion hooks per request, so the host can install or replace them
 * while it runs. With no state hook, GET /state still answers 200 with {"error":"no_state"}; with
 * no command hook, POST /command answers 503. onDestroy stops and clears the server.
 */
package com.fendalin.captureapp.control

import android.app.Notification
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder
import android.util.Log
import com.fendalin.captureapp.console.AppLogger
import com.fendalin.captureapp.settings.FeatureLockPreferences
import com.fendalin.captureapp.settings.SettingsPreferences
import com.fendalin.captureapp.util.ForegroundNotifications
import fi.iki.elonen.NanoHTTPD
import org.json.JSONObject

/**
 * Foreground service running the embedded app control HTTP server on the port from
 * [SettingsPreferences.getAppControlServerPort]. Requests need "Authorization: Bearer <admin token>"
 * (the last validated token); without a stored token every request is refused.
 *
 * GET /state answers [stateProvider]; POST /command with the JSON body {"action","params"}
 * (Content-Type: application/json) answers [commandCallback]. The host installs both before
 * starting the service.
 */
class AppControlService : Service() {

    companion object {
        private const val TAG = "AppControlService"
        private const val CHANNEL_ID = "ftt_app_control"
        private const val NOTIFICATION_ID = 27182

        @Volatile
        var stateProvider: (() -> JSONObject)? = null

        @Volatile
        var commandCallback: ((String, JSONObject) -> JSONObject)? = null
    }

    /** The HTTP side, kept apart from the service so it can be run on its own. */
    internal class ControlServer(port: Int, private val tokenProvider: () -> String?) : NanoHTTPD(port) {

        /**
         * Runs on NanoHTTPD's request threads; the token check comes before routing, so
         * unauthorised callers get 401 even for unknown paths.
         */
        override fun serve(session: IHTTPSession): Response {
            val token = tokenProvider()
            // NanoHTTPD keeps header names lower-cased, hence the key "authorization"; the
            // comparison below is exact, so "bearer X" or an extra space is refused.
            val auth = session.headers["authorization"].orEmpty()
            // A blank stored token refuses every request rather than matching an empty "Bearer "
            // header.
            if (token.isNullOrBlank() || auth != "Bearer $token") {
                return json(Response.Status.UNAUTHORIZED, JSONObject().put("ok", false).put("error", "unauthorized"))
            }
            return try {
                when {
                    session.method == Method.GET && session.uri == "/state" ->
                        json(Response.Status.OK, stateProvider?.invoke() ?: JSONObject().put("error", "no_state"))
                    session.method == Method.POST && session.uri == "/command" -> {
                        val files = HashMap<String, String>()
                        // For a non-form body, parseBody puts the raw text under "postData"; an
                        // empty body becomes "{}" and so reaches the missing-action check as a
                        // 400.
                        session.parseBody(files)
                        val body = JSONObject(files["postData"].orEmpty().ifBlank { "{}" })
                        val action = body.optString("action", "").trim()
                        // Read once into a local so the null check and the call use the same hook
                        // even if it is replaced meanwhile.
                        val callback = commandCallback
                        when {
                            action.isEmpty() -> json(Response.Status.BAD_REQUEST, JSONObject().put("ok", false).put("error", "missing action"))
                            callback == null -> json(Response.Status.SERVICE_UNAVAILABLE, JSONObject().put("ok", false).put("error", "no_handler"))
                            else -> json(Response.Status.OK, callback(action, body.optJSONObject("params") ?: JSONObject()))
                        }
                    }
                    else -> json(Response.Status.NOT_FOUND, JSONObject().put("ok", false).put("error", "not_found"))
                }
            } catch (e: Exception) {
                // Malformed JSON in the body and exceptions thrown by either hook end here as a
                // 500 carrying the exception message.
                Log.e(TAG, "serve ${session.uri}: ${e.message}", e)
                json(Response.Status.INTERNAL_ERROR, JSONObject().put("ok", false).put("error", e.message ?: "error"))
            }
        }

        private fun json(status: Response.Status, body: JSONObject): Response =
            newFixedLengthResponse(status, "application/json", body.toString())
    }

    /**
     * Set only after a successful start; keeps repeated start commands from opening a second
     * server on the same port.
     */
    private var server: ControlServer? = null

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Called on every start command, repeats included, before the server is created.
        startForeground(NOTIFICATION_ID, buildNotification())
        // A running server is reused, so a port changed in settings takes effect only after the
        // service is destroyed and started again.
        if (server == null) {
            val port = SettingsPreferences(this).getAppControlServerPort()
            val lockPrefs = FeatureLockPreferences(applicationContext)
            try {
                // The second argument is NanoHTTPD's daemon flag; false runs the listener on a
                // non-daemon thread. A port already in use throws here.
                server = ControlServer(port) { lockPrefs.lastValidToken }.also { it.start(NanoHTTPD.SOCKET_READ_TIMEOUT, false) }
                AppLogger.info(TAG, "Embedded app control server on port $port")
            } catch (e: Exception) {
                Log.e(TAG, "start server on $port: ${e.message}", e)
                AppLogger.error(TAG, "start server on $port: ${e.message}")
                // The server stays null after a failed start, and the service stops itself instead
                // of running without it.
                stopSelf()
            }
        }
        // If the system kills and restarts the service, this method runs again and rebuilds the
        // server from settings.
        return START_STICKY
    }

    override fun onDestroy() {
        server?.stop()
        server = null
        super.onDestroy()
    }

    private fun buildNotification(): Notification = ForegroundNotifications.build(
        this, CHANNEL_ID, "App control", android.R.drawable.stat_notify_sync, "FTT app control", "Remote control server running",
    )
}
