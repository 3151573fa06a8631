/*
 * Provides a single Room database for homework correction history, opened through a WCDB helper
 * factory with write-ahead logging and asynchronous checkpointing, and exposes that table through
 * its DAO.
 */
package com.dalvator.teacher.database

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import com.biivii.android.room.WCDBOpenHelperFactory
import com.dalvator.teacher.database.bean.HomeworkCorrectHistory
import com.dalvator.teacher.database.dao.HomeworkCorrectHistoryDao

@Database(
    entities = [(HomeworkCorrectHistory::class)],
    version = 1,
    exportSchema = true
)
abstract class AppDatabase : RoomDatabase() {

    abstract fun homeworkCorrectHistoryDao(): HomeworkCorrectHistoryDao

    companion object {
        /**
         * Volatile so the unlocked read in getInstance sees an instance published by another
         * thread.
         */
        @Volatile
        private var INSTANCE: AppDatabase? = null

        fun getInstance(context: Context): AppDatabase {
            return INSTANCE ?: synchronized(this) {
                // Rechecked under the lock so two racing first callers do not each build a
                // database.
                INSTANCE ?: buildDatabase(context).also { INSTANCE = it }
            }
        }

        private fun buildDatabase(context: Context): AppDatabase {
            val factory =
                WCDBOpenHelperFactory().writeAheadLoggingEnabled(true).asyncCheckpointEnabled(true)

            return Room.databaseBuilder(
                context, AppDatabase::class.java, context.getDatabasePath("db").absolutePath
            ).openHelperFactory(factory).build()
        }
    }
}
