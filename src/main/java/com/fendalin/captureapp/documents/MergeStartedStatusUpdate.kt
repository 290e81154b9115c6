/*
 * Sets the status label to the in-progress text, skipping a null label.
 */
package com.fendalin.captureapp.documents

import android.widget.TextView

internal class MergeStartedStatusUpdate(
    private val statusText: TextView?
) {
    suspend fun execute() {
        statusText?.text = "Merging…"
    }
}
