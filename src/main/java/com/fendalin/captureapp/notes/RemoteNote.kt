package com.fendalin.captureapp.notes

/**
 * A note held on the remote side.
 */
data class RemoteNote(
    val id: String,
    val parentId: String?,   // null = top-level note; non-null = sub-note of that parent
    val typeId: String,
    val statusId: String,
    val title: String,
    val body: String,
    val createdAt: String,
    val updatedAt: String
)
