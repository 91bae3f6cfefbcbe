// Stand-in for the SongDao implementation that Room's annotation processor generates (room-compiler is not served here).
package com.bravelio.jams.persistence

import android.arch.persistence.room.RoomDatabase
import android.database.sqlite.SQLiteStatement
import com.bravelio.jams.models.Converters
import com.bravelio.jams.models.Song

class SongDao_Impl(private val db: RoomDatabase) : SongDao {
    private val converters = Converters()

    override fun getAll(): List<Song> {
        db.query("SELECT id, src, name, artwork_path, decibels FROM song").use { c ->
            val songs = ArrayList<Song>(c.count)
            while (c.moveToNext()) {
                // Columns are read by their position in this SELECT, whereas Room's generated code
                // looks each one up by name with getColumnIndexOrThrow.
                songs.add(Song(c.getString(0), c.getString(1), c.getString(2), c.getString(3), converters.stringToFloatArray(c.getString(4))))
            }
            return songs
        }
    }

    override fun insert(song: Song) = insertAll(song)

    override fun insertAll(vararg songs: Song) = inTransaction("INSERT OR ABORT INTO `Song` (`id`,`src`,`name`,`artwork_path`,`decibels`) VALUES (?,?,?,?,?)") { st ->
        songs.forEach {
            listOf(it.id, it.src, it.name, it.artworkPath, converters.floatArrayToString(it.decibels)).forEachIndexed { i, value ->
                if (value == null) st.bindNull(i + 1) else st.bindString(i + 1, value)
            }
            st.executeInsert()
        }
    }

    override fun delete(song: Song) = inTransaction("DELETE FROM `Song` WHERE `id` = ?") { st ->
        st.bindString(1, song.id)
        st.executeUpdateDelete()
    }

    private fun inTransaction(sql: String, body: (SQLiteStatement) -> Unit) {
        db.beginTransaction()
        try {
            db.compileStatement(sql).use(body)
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
    }
}
