package com.fendalin.taskmanager.data

import androidx.room.RoomDatabase

/**
 * Changing any listed entity's columns requires raising version above 1.
 */
@androidx.room.Database(
    entities = arrayOf(TaskEntity::class, ProjectEntity::class, NoteEntity::class),
    version = 1, exportSchema = false)
abstract class AppDatabase : RoomDatabase() {
    abstract fun taskDao(): TaskDao
}
