package com.fendalin.captureapp.tabs

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

/** Extension to post features config to server and show the result on main thread. */
internal suspend fun AdminTabController.saveLockedFeaturesConfig(body: JSONObject, token: String) {
    // postAdminConfig runs in the caller's dispatcher; only the toast moves to Main.
    val (ok, code, bodyStr) = (postAdminConfig(body, token))
    withContext(Dispatchers.Main) { (showLockedFeaturesSaveResult(ok, bodyStr, code)) }
}
