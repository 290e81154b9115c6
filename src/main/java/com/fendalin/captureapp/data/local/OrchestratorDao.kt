/*
 * Exposes projects and requests as Room Flows that emit again whenever their tables change. It
 * also offers bulk upsert and wipe calls for both tables.
 */
package com.fendalin.captureapp.data.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface OrchestratorDao {
    /**
     * Sorts with SQLite's default binary collation, so uppercase names come before lowercase ones.
     */
    @Query("SELECT * FROM projects ORDER BY display_name ASC")
    fun observeProjects(): Flow<List<ProjectEntity>>

    /**
     * A null projectId means all projects.
     */
    @Query("SELECT * FROM requests WHERE (:projectId IS NULL OR project_id = :projectId) ORDER BY created_at DESC")
    fun observeRequests(projectId: String?): Flow<List<RequestEntity>>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertProjects(projects: List<ProjectEntity>)

    /**
     * Requests carry a foreign key to projects, so insert the projects before the requests that
     * point at them.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertRequests(requests: List<RequestEntity>)

    @Query("DELETE FROM projects")
    suspend fun deleteAllProjects()

    /**
     * The request rows are removed regardless of project, leaving projects untouched.
     */
    @Query("DELETE FROM requests")
    suspend fun deleteAllRequests()
}
