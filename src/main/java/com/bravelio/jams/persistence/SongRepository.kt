/*
 * Routes song reads and writes to the DAO of the application's database; reads run on the caller's
 * thread, while writes run in the background with no result or completion signal.
 */
package com.bravelio.jams.persistence

import com.bravelio.jams.JamsApplication
import com.bravelio.jams.models.Song

import org.jetbrains.anko.doAsync

object SongRepository {

    fun getAllSongs(application:JamsApplication): List<Song> {
        return application.database.songDao().getAll()
    }

    fun insertSong(application:JamsApplication,song:Song?) {
        // A null song is skipped without any database call.
        if (song != null) {
            doAsync {
                application.database.songDao().insert(song)

            }
        }
    }

    fun deleteSong(application:JamsApplication,song: Song) {
        doAsync {
            application.database.songDao().delete(song)

        }
    }
}
