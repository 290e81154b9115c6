package com.fendalin.captureapp.tabs

import com.fendalin.captureapp.console.AppLogger
import org.json.JSONObject

internal fun AdminTabController.applyServerConfig(result: Pair<Int, String>) {
    try {
        val code = result.first
        val configRespBody = result.second
        // Non-2xx, an empty body or a missing "success" key leaves the checkboxes untouched; parse
        // errors are only logged.
        if (code !in 200..299 || configRespBody.isEmpty()) return
        val json = JSONObject(configRespBody)
        if (!json.optBoolean("success", false)) return
        wireUIVisibilityCheckboxes(json)
    } catch (ex: Exception) {
        AppLogger.error("AdminTabController", "loadServerConfig parse: " + ex.message)
    }
}
