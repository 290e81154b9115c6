/*
 * Defines a note row that always belongs to a project and may also point at a request. It stores
 * author, type and body, plus created and updated times as text.
 */
package com.fendalin.captureapp.data.local

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * Only project_id has a foreign key, declared to cascade on project delete. request_id is just
 * indexed for lookups, so null or any string is accepted there.
 */
@Entity(
    tableName = "orchestrator_notes",
    foreignKeys = [ForeignKey(
        entity = ProjectEntity::class,
        parentColumns = ["project_id"],
        childColumns = ["project_id"],
        onDelete = ForeignKey.CASCADE
    )],
    indices = [Index("request_id"), Index("project_id")]
)
data class OrchestratorNoteEntity(
    @PrimaryKey @ColumnInfo(name = "note_id") val noteId: String,
    @ColumnInfo(name = "project_id") val projectId: String,
    @ColumnInfo(name = "request_id") val requestId: String?,
    @ColumnInfo(name = "created_by") val createdBy: String,
    @ColumnInfo(name = "note_type") val noteType: String,
    @ColumnInfo(name = "body") val body: String,
    @ColumnInfo(name = "created_at") val createdAt: String,
    @ColumnInfo(name = "updated_at") val updatedAt: String
)
