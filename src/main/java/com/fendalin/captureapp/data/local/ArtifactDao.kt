/*
 * Gives blocking, non-suspending access to the artifacts table, keyed by request. Rows are written
 * whole, read back oldest first and cleared one request at a time.
 */
package com.fendalin.captureapp.data.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface ArtifactDao {
    /**
     * REPLACE means an insert whose artifact_id already exists overwrites that row instead of
     * failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(artifact: ArtifactEntity)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAll(artifacts: List<ArtifactEntity>)

    @Query("SELECT * FROM artifacts WHERE request_id = :requestId ORDER BY created_at ASC")
    fun getByRequestId(requestId: String): List<ArtifactEntity>

    @Query("DELETE FROM artifacts WHERE request_id = :requestId")
    fun deleteByRequestId(requestId: String)
}
