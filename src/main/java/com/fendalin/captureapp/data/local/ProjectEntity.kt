/*
 * Maps one project: a string primary key that requests and notes reference, and the display name
 * that lists sort by.
 */
package com.fendalin.captureapp.data.local

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "projects")
data class ProjectEntity(
    @PrimaryKey @ColumnInfo(name = "project_id") val projectId: String,
    @ColumnInfo(name = "display_name") val displayName: String
)
