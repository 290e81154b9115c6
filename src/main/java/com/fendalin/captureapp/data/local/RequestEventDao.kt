/*
 * Makes blocking calls on request_events: upsert one or many events, read a request's events
 * oldest first, and delete them per request.
 */
package com.fendalin.captureapp.data.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface RequestEventDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(event: RequestEventEntity)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAll(events: List<RequestEventEntity>)

    @Query("SELECT * FROM request_events WHERE request_id = :requestId ORDER BY created_at ASC")
    fun getByRequestId(requestId: String): List<RequestEventEntity>

    /**
     * Clears all events of one request. Followed by insertAll, it replaces that request's whole
     * event list.
     */
    @Query("DELETE FROM request_events WHERE request_id = :requestId")
    fun deleteByRequestId(requestId: String)
}
