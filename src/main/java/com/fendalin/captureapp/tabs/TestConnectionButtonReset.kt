/*
 * Shows the collected connection-test text without its trailing whitespace, and restores the
 * button's label and enabled state on the main thread.
 */
package com.fendalin.captureapp.tabs

import android.widget.Button
import android.widget.TextView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun finishTestConnection(sb: StringBuilder, btn: Button, resultText: TextView) {
    withContext(Dispatchers.Main) {
        setTestResult(resultText, sb.toString().trimEnd())
        btn.text = "Test Server Connection"
        btn.isEnabled = true
    }
}
