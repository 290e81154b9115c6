package com.fendalin.captureapp.tabs

import android.widget.Button
import android.widget.TextView

/**
 * Restores the button label and re-enables it so the test can be retried.
 */
internal fun reportTestFailure(e: Exception, btn: Button, resultText: TextView) {
    setTestResult(resultText, "Test failed: ${e.message}")
    btn.apply {
        text = "Test Server Connection"
        isEnabled = true
    }
}
