/*
 * Gives blocking access to orchestrator_notes: single upserts and two read paths, one per request
 * and one per project, each oldest first.
 */
package com.fendalin.captureapp.data.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface OrchestratorNoteDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(note: OrchestratorNoteEntity)

    @Query("SELECT * FROM orchestrator_notes WHERE request_id = :requestId ORDER BY created_at ASC")
    fun getByRequestId(requestId: String): List<OrchestratorNoteEntity>

    /**
     * Returns every note of the project, including ones that also carry a request_id, since that
     * column is not filtered here.
     */
    @Query("SELECT * FROM orchestrator_notes WHERE project_id = :projectId ORDER BY created_at ASC")
    fun getByProjectId(projectId: String): List<OrchestratorNoteEntity>
}
