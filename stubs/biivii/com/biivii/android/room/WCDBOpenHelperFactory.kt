// Stand-in for com.biivii.android.room.WCDBOpenHelperFactory: hands on to Android's SQLite (androidx.sqlite FrameworkSQLiteOpenHelperFactory), with write-ahead logging when asked.
package com.biivii.android.room

import androidx.sqlite.db.SupportSQLiteDatabase
import androidx.sqlite.db.SupportSQLiteOpenHelper
import androidx.sqlite.db.framework.FrameworkSQLiteOpenHelperFactory

/**
 * When enabled, create's wrapped callback turns on write-ahead logging in onConfigure before
 * Room's own; the helper is rebuilt from only context, name and callback, dropping other
 * configuration flags.
 */
class WCDBOpenHelperFactory : SupportSQLiteOpenHelper.Factory {
    private var writeAheadLogging = false
    // Android's SQLite checkpoints on its own; the flag is kept only as given.
    private var asyncCheckpoint = false

    fun writeAheadLoggingEnabled(enabled: Boolean): WCDBOpenHelperFactory {
        writeAheadLogging = enabled
        return this
    }

    fun asyncCheckpointEnabled(enabled: Boolean): WCDBOpenHelperFactory {
        asyncCheckpoint = enabled
        return this
    }

    override fun create(configuration: SupportSQLiteOpenHelper.Configuration): SupportSQLiteOpenHelper {
        val callback = configuration.callback
        val wal = writeAheadLogging
        val walCallback = object : SupportSQLiteOpenHelper.Callback(callback.version) {
            override fun onConfigure(db: SupportSQLiteDatabase) {
                if (wal) db.enableWriteAheadLogging()
                callback.onConfigure(db)
            }

            override fun onCreate(db: SupportSQLiteDatabase) = callback.onCreate(db)

            override fun onUpgrade(db: SupportSQLiteDatabase, oldVersion: Int, newVersion: Int) =
                callback.onUpgrade(db, oldVersion, newVersion)

            override fun onDowngrade(db: SupportSQLiteDatabase, oldVersion: Int, newVersion: Int) =
                callback.onDowngrade(db, oldVersion, newVersion)

            override fun onOpen(db: SupportSQLiteDatabase) = callback.onOpen(db)

            override fun onCorruption(db: SupportSQLiteDatabase) = callback.onCorruption(db)
        }
        val walConfiguration = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
            .name(configuration.name)
            .callback(walCallback)
            .build()
        return FrameworkSQLiteOpenHelperFactory().create(walConfiguration)
    }
}
