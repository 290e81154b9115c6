/*
 * Maps rows of the Room notes table, keyed by string id, with nullable parent fields and
 * timestamps.
 */
package com.fendalin.taskmanager.data

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "notes")
data class NoteEntity(
    @PrimaryKey val id: String,
    val parentId: String?,
    val parentType: String?,
    val title: String?,
    val content: String?,
    val createdAt: Long,
    val updatedAt: Long
)
