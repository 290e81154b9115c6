/*
 * Writes the exception's message into the status label, doing nothing when the label is null.
 */
package com.fendalin.captureapp.documents

import android.widget.TextView

internal class MergeFailedStatusUpdate(
    private val statusText: TextView?,
    private val e: Exception
) {
    suspend fun execute() {
        statusText?.text = "Merge failed: ${e.message}"
    }
}
