/*
 * Reads requests newest first, for one project or for all, as Flows that emit again on table
 * changes. It also supports bulk upsert and full delete.
 */
package com.fendalin.captureapp.data.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface RequestDao {
    /**
     * Gives the same rows as OrchestratorDao.observeRequests with a non-null id. An unknown id
     * just emits an empty list.
     */
    @Query("SELECT * FROM requests WHERE project_id = :projectId ORDER BY created_at DESC")
    fun observeByProject(projectId: String): Flow<List<RequestEntity>>

    @Query("SELECT * FROM requests ORDER BY created_at DESC")
    fun observeAll(): Flow<List<RequestEntity>>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(requests: List<RequestEntity>)

    @Query("DELETE FROM requests")
    suspend fun deleteAll()
}
