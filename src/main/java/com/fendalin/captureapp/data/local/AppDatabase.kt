/*
 * Opens one shared Room database holding the projects and requests tables and hands out its DAO.
 * getInstance builds it on the first call and returns the same object after that.
 */
package com.fendalin.captureapp.data.local

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

@Database(
    entities = [ProjectEntity::class, RequestEntity::class],
    version = 1,
    exportSchema = false
)
abstract class AppDatabase : RoomDatabase() {
    abstract fun orchestratorDao(): OrchestratorDao

    companion object {
        @Volatile private var INSTANCE: AppDatabase? = null

        /**
         * The second null check inside the lock stops two threads that both saw null from each
         * building a database. The application context keeps an Activity from being held.
         */
        fun getInstance(context: Context): AppDatabase =
            INSTANCE ?: synchronized(this) {
                INSTANCE ?: Room.databaseBuilder(
                    context.applicationContext,
                    AppDatabase::class.java,
                    "ftt_app_db"
                ).build().also { INSTANCE = it }
            }
    }
}
