/*
 * Holds a project's identifier and display name as plain immutable values.
 */
package com.fendalin.captureapp.data.remote

data class ProjectDto(
    val projectId: String,
    val displayName: String,
)
