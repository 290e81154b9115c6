/*
 * Shows a toast for a features-config save: a short success toast and a log on success, otherwise
 * a long error toast.
 */
package com.fendalin.captureapp.tabs

import android.widget.Toast
import org.json.JSONObject

/** Extension to show toast for server save result (parse body, toast on main thread). */
internal fun AdminTabController.showLockedFeaturesSaveResult(ok: Boolean, bodyStr: String, code: Int) {
    if (ok) {
        Toast.makeText(host.activity, "Features saved to server", Toast.LENGTH_SHORT).show()
        host.sendLog("Admin: features config saved to server", "info")
    } else {
        // A body that fails to parse, or has no message, yields an empty string.
        val msg = try { JSONObject(bodyStr).optString("message", "").trim() } catch (_: Exception) { "" }
        // Checked in order: the database message, then any message cut to 80 characters, then the
        // HTTP code.
        val shortMsg = when {
            msg.contains("Database not configured", ignoreCase = true) -> "Server: Database not configured."
            msg.isNotEmpty() -> "Server: ${msg.take(80)}"
            // A negative code, e.g. -1, skips this branch and falls to the fallback text.
            code >= 0 -> "Save failed (HTTP $code). Check token/API."
            else -> "Saved locally; server save failed"
        }
        Toast.makeText(host.activity, shortMsg, Toast.LENGTH_LONG).show()
    }
}
