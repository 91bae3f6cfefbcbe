/*
 * Room database for the song table at schema version 2, with a migration that upgrades version 1
 * files in place.
 */
package com.bravelio.jams.persistence

import android.arch.persistence.db.SupportSQLiteDatabase
import android.arch.persistence.room.Database
import android.arch.persistence.room.RoomDatabase
import android.arch.persistence.room.migration.Migration

import com.bravelio.jams.models.Song

@Database(entities = [(Song::class)], version = 2)
abstract class AppDatabase : RoomDatabase() {
    abstract fun songDao(): SongDao

    companion object {
        /**
         * Existing rows get null in the new nullable decibels column; SongDao.getAll selects that
         * column by name, so it must exist.
         */
        val MIGRATION_1_2 = object : Migration(1, 2) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL("ALTER TABLE song ADD COLUMN decibels TEXT")
            }
        }
    }
}
