package com.fendalin.captureapp.checklist

/**
 * Visit-scoped field task entry.
 *
 * These tasks belong to a specific visit/site and are stored per site JSON file.
 */
data class VisitTaskEntry(
    val id: String,
    val description: String,
    val priority: String = "Medium",
    val dueTime: String = "",
    val done: Boolean = false,
    val createdAt: String = ""
)
