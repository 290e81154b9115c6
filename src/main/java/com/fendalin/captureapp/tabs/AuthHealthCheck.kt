/*
 * Runs a health request with the stored base URL and a caller-supplied token, then writes an
 * auth-specific pass or fail message into the given view. A null view still runs the request but
 * drops the message.
 */
package com.fendalin.captureapp.tabs

import android.widget.TextView
import com.fendalin.captureapp.theme.ThemeManagerApiClient
import com.fendalin.captureapp.theme.ThemeManagerPreferences
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun ThemeManagerPreferences.checkAuthHealth(authTestResult: TextView?, token: String) {
    // The request runs on the IO dispatcher, and withContext resumes on the caller's context, so
    // callers must start this on the main thread before the view is set.
    val result = withContext(Dispatchers.IO) {
        ThemeManagerApiClient.getHealth(getBaseUrl(), token)
    }
    authTestResult?.text = when (result) {
        is ThemeManagerApiClient.HealthResult.Success -> "Auth OK – Token accepted."
        is ThemeManagerApiClient.HealthResult.Error -> "Auth error: ${result.message}"
    }
}
