package com.fendalin.captureapp.checklist

/** A single to-do line for one visit. [completedAt] holds when the line
 * was completed, or null if it has not been. */
data class ChecklistItem(
    val id: String,
    var label: String,
    var checked: Boolean = false,
    var completedAt: String? = null
)
