package com.fendalin.taskmanager.data

import android.content.Context
import androidx.room.Room
import androidx.room.RoomDatabase

/**
 * Changing any listed entity's columns requires raising version above 1.
 */
@androidx.room.Database(
    entities = arrayOf(TaskEntity::class, ProjectEntity::class, NoteEntity::class),
    version = 1, exportSchema = false)
abstract class AppDatabase : RoomDatabase() {
    abstract fun taskDao(): TaskDao

    companion object {
        @Volatile private var INSTANCE: AppDatabase? = null

        /** One database per process. TaskDao is synchronous and the task screens call it on the main thread. */
        fun getInstance(context: Context): AppDatabase = INSTANCE ?: synchronized(this) {
            INSTANCE ?: Room.databaseBuilder(context.applicationContext, AppDatabase::class.java, "ftt_tasks_db")
                .allowMainThreadQueries().build().also { INSTANCE = it }
        }
    }
}
