/*
 * Room row for the tasks table; projectId optionally points at a projects row, becomes null when
 * that project is deleted, and is indexed so that lookup needs no full scan.
 */
package com.fendalin.taskmanager.data

import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey

@Entity(
    tableName = "tasks",
    foreignKeys = [ForeignKey(
        entity = ProjectEntity::class,
        parentColumns = ["id"],
        childColumns = ["projectId"],
        onDelete = ForeignKey.SET_NULL
    )],
    indices = [Index("projectId")]
)
data class TaskEntity(
    @PrimaryKey val id: String,
    val title: String,
    val description: String?,
    val status: String,
    val priority: Int,
    val projectId: String?,
    val dueDate: Long?,
    val createdAt: Long,
    val updatedAt: Long,
    val orderIndex: Int
)
