/*
 * After a fixed 1.2-second pause, shows a note pointing to the main Refresh button and re-enables
 * the tab config button on the main thread.
 */
package com.fendalin.captureapp.tabs

import android.widget.Button
import android.widget.TextView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

internal suspend fun showTabConfigRefreshNote(tabConfigBtn: Button, resultText: TextView) {
    delay(1200)
    withContext(Dispatchers.Main) {
        setTestResult(resultText, "Tab config refresh: use the main Refresh button to reload config.")
        tabConfigBtn.isEnabled = true
    }
}
