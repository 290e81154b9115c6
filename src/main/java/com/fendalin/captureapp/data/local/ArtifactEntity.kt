/*
 * Describes one artifact row tied to a request and its project. It has a nullable path or URL,
 * nullable inline text, type and storage-mode strings, and a text creation time.
 */
package com.fendalin.captureapp.data.local

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * Each request_id must match a requests row, and rows are declared to be deleted with their
 * request. The index serves the per-request queries and that cascade.
 */
@Entity(
    tableName = "artifacts",
    foreignKeys = [ForeignKey(
        entity = RequestEntity::class,
        parentColumns = ["request_id"],
        childColumns = ["request_id"],
        onDelete = ForeignKey.CASCADE
    )],
    indices = [Index("request_id")]
)
/**
 * createdAt is text, so ORDER BY created_at compares strings. Timestamps need a fixed-width,
 * sortable format to come out in time order.
 */
data class ArtifactEntity(
    @PrimaryKey @ColumnInfo(name = "artifact_id") val artifactId: String,
    @ColumnInfo(name = "request_id") val requestId: String,
    @ColumnInfo(name = "project_id") val projectId: String,
    @ColumnInfo(name = "artifact_type") val artifactType: String,
    @ColumnInfo(name = "storage_mode") val storageMode: String,
    @ColumnInfo(name = "path_or_url") val pathOrUrl: String?,
    @ColumnInfo(name = "content_longtext") val contentLongtext: String?,
    @ColumnInfo(name = "created_at") val createdAt: String
)
