// Stand-in for the AppDatabase implementation that Room's annotation processor generates (room-compiler is not served here).
package com.bravelio.jams.persistence

import android.arch.persistence.db.SupportSQLiteDatabase

class AppDatabase_Impl : AppDatabase() {
    private val songDao by lazy { SongDao_Impl(this) }

    override fun getVersion() = 2

    override fun createAllTables(db: SupportSQLiteDatabase) {
        db.execSQL("CREATE TABLE IF NOT EXISTS `Song` (`id` TEXT NOT NULL, `src` TEXT NOT NULL, `name` TEXT NOT NULL, `artwork_path` TEXT, `decibels` TEXT, PRIMARY KEY(`id`))")
    }

    override fun songDao(): SongDao = songDao
}
