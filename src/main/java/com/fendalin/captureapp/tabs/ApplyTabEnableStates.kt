package com.fendalin.captureapp.tabs

import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.Switch
import android.widget.TextView
import com.fendalin.captureapp.R
import com.fendalin.captureapp.console.AppLogger
import org.json.JSONObject

internal fun AdminTabController.applyTabEnableStates(
    refreshBtn: Button,
    result: Pair<Int, String>,
    statusView: TextView,
    listContainer: LinearLayout,
    saveBtn: Button,
    view: View
) {
    try {
        // Re-enabled before any early return so a failed load can still be retried.
        refreshBtn.isEnabled = true
        val code = result.first
        val respBody = result.second

        // The error body is ignored here; the status shows only the code, e.g. "Load failed (HTTP
        // 401)", or -1 when the request threw.
        if (code !in 200..299 || respBody.isEmpty()) {
            statusView.text = "Load failed (HTTP $code)"
            return
        }

        val json = JSONObject(respBody)
        if (!json.optBoolean("success", false)) {
            statusView.text = "Server: ${json.optString("message", "error")}"
            return
        }

        // Clearing both keeps the switch map in step with the visible list, so reloading never
        // duplicates switches.
        listContainer.removeAllViews()
        tabEnableSwitches.clear()

        for ((label, key) in AdminTabController.TAB_ENABLE_KEYS) {
            // A key absent from the response is shown as enabled.
            val enabled = json.optBoolean(key, true)
            val sw = Switch(host.activity).apply {
                text = label
                isChecked = enabled
                textSize = 13f
                setPadding(0, 20, 0, 20)
                tag = key
            }
            tabEnableSwitches[key] = sw
            listContainer.addView(sw)
        }

        statusView.text = "Synced from server"

        // Replaces any earlier listener, so repeated loads never stack saves.
        saveBtn.setOnClickListener {
            saveTabEnableStates(view)
        }

    } catch (ex: Exception) {
        AppLogger.error("AdminTabController", "loadTabEnableStates parse: ${ex.message}")
        val errView = view.findViewById<TextView>(R.id.adminTabSyncStatus)
        // Trimmed to 60 characters to fit the status line.
        errView?.text = "Parse error: ${ex.message?.take(60)}"
    }
}
