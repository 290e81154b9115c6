package com.fendalin.captureapp.checklist

/** Reusable checklist template: a name plus the item labels it holds. */
data class ChecklistPreset(
    val name: String,
    val labels: List<String>
)
