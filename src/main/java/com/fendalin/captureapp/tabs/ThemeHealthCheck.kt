/*
 * Checks the connection using the stored base URL and stored token, then writes a general success
 * or error message into the given view. A null view still runs the request but drops the message.
 */
package com.fendalin.captureapp.tabs

import android.widget.TextView
import com.fendalin.captureapp.theme.ThemeManagerApiClient
import com.fendalin.captureapp.theme.ThemeManagerPreferences
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun ThemeManagerPreferences.checkThemeHealth(themeTestResult: TextView?) {
    // The request runs on the IO dispatcher, and the view update happens after resuming on the
    // caller's context.
    val result = withContext(Dispatchers.IO) {
        ThemeManagerApiClient.getHealth(
            getBaseUrl(),
            getTokenForRequest().takeIf { it.isNotEmpty() }
        )
    }
    themeTestResult?.text = when (result) {
        is ThemeManagerApiClient.HealthResult.Success -> "OK – Connection successful."
        is ThemeManagerApiClient.HealthResult.Error -> "Error: ${result.message}"
    }
}
