/*
 * Polls one command until it reaches a finished status, formats its result as text and hands it to
 * a UI update on the main thread. It shows a timeout message if the time limit passes, or the
 * error if something throws. The network calls run in the caller's context.
 */
package com.fendalin.captureapp.ui.automationhub

import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

internal class PollTestResultCoroutine(
    private val client: AutomationApiClient,
    private val commandId: Int,
    private val activity: AutomationHubActivity,
) {
    suspend fun run() {
        try {
            // Poll the command every 2 seconds for up to 90 seconds
            var elapsed = 0
            // The delay comes before each request and elapsed grows before the request, so at most
            // 45 requests go out, the first after 2 seconds. Time spent inside getCommand is not
            // counted.
            while (elapsed < 90) {
                delay(2000)
                elapsed += 2
                val result = client.getCommand(commandId)
                val data = result.data
                // A failed or empty response still uses up its 2 seconds toward the limit.
                if (!result.ok || data == null) continue
                val cmd = data.optJSONObject("command") ?: data
                val status = cmd.optString("status", "").lowercase(Locale.ROOT)
                // Because the status is lowercased first, "Done" matches here. Any other status,
                // including an empty one, keeps polling.
                if (status in listOf("completed", "done", "failed", "error")) {
                    // Without a result or output field, the whole command is shown
                    val resultObj = cmd.opt("result") ?: cmd.opt("output") ?: cmd
                    val text = when (resultObj) {
                        is JSONObject -> resultObj.toString(2)
                        is JSONArray -> resultObj.toString(2)
                        else -> resultObj.toString()
                    }
                    withContext(Dispatchers.Main) {
                        PollTestResultUpdate(activity, text, status).run()
                    }
                    return
                }
            }
            withContext(Dispatchers.Main) {
                PollTimeoutUpdate(activity).run()
            }
        } catch (e: Exception) {
            withContext(Dispatchers.Main) {
                PollTestResultErrorUpdate(activity, e).run()
            }
        }
    }
}
