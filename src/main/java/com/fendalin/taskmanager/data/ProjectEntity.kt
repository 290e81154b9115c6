/*
 * Room entity for the projects table; its id is the parent key that tasks.projectId references.
 */
package com.fendalin.taskmanager.data

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "projects")
data class ProjectEntity(
    @PrimaryKey val id: String,
    val name: String,
    val description: String?,
    val color: String?,
    val createdAt: Long,
    val updatedAt: Long
)
