package com.fendalin.captureapp.tabs

import android.widget.Button
import android.widget.TextView
import com.fendalin.captureapp.config.FttApiBase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun SettingsTabController.runTestServerConnection(btn: Button, resultText: TextView) {
    try {
        val baseUrl: String = FttApiBase.getApiBaseUrl(getCtx().applicationContext)
        val token = featureLockPreferences.lastValidToken
        withContext(Dispatchers.IO) {
            fetchAdminConfig(baseUrl, token, btn, resultText)
        }
    } catch (e: Exception) {
        // Any failure, including a network error thrown inside the IO block, lands here and is
        // shown on the main thread.
        withContext(Dispatchers.Main) {
            reportTestFailure(e, btn, resultText)
        }
    }
}
