/*
 * Gives blocking Room access to task rows keyed by string id; reordering writes only orderIndex,
 * and getAll sorts by it.
 */
package com.fendalin.taskmanager.data

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update

@Dao
interface TaskDao {
    /**
     * Rows that share an orderIndex come out newest first; of two rows at index 0 created at 5 and
     * 9, the one created at 9 is listed first.
     */
    @Query("SELECT * FROM tasks ORDER BY orderIndex ASC, createdAt DESC")
    fun getAll(): List<TaskEntity>

    @Query("SELECT * FROM tasks WHERE id = :id")
    fun getById(id: String): TaskEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(task: TaskEntity)

    @Update
    fun update(task: TaskEntity)

    @Query("DELETE FROM tasks WHERE id = :id")
    fun deleteById(id: String)

    @Query("UPDATE tasks SET orderIndex = :order WHERE id = :id")
    fun updateOrder(id: String, order: Int)
}
