package com.fendalin.captureapp.checklist

/** A single to-do line for one site checklist. */
data class SiteChecklistItem(
    val id: String,
    var label: String,
    var category: String = "Setup",
    var required: Boolean = false,
    var checked: Boolean = false,
    var completedAt: String? = null
)
