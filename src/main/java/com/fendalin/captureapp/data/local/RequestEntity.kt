/*
 * Holds one request row under a project, with title, status, type and priority kept as free
 * strings and a text creation time.
 */
package com.fendalin.captureapp.data.local

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * project_id must exist in projects, and deleting a project is declared to cascade to its
 * requests. The project_id index serves the per-project queries.
 */
@Entity(
    tableName = "requests",
    foreignKeys = [ForeignKey(
        entity = ProjectEntity::class,
        parentColumns = ["project_id"],
        childColumns = ["project_id"],
        onDelete = ForeignKey.CASCADE
    )],
    indices = [Index("project_id")]
)
/**
 * createdAt is text, so newest-first ordering compares strings. A fixed-width sortable format
 * keeps that order matching real time.
 */
data class RequestEntity(
    @PrimaryKey @ColumnInfo(name = "request_id") val requestId: String,
    @ColumnInfo(name = "project_id") val projectId: String,
    @ColumnInfo(name = "title") val title: String,
    @ColumnInfo(name = "status") val status: String,
    @ColumnInfo(name = "request_type") val requestType: String,
    @ColumnInfo(name = "priority") val priority: String,
    @ColumnInfo(name = "created_at") val createdAt: String
)
