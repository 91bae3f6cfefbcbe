/*
 * Checks that SongRepository saves, lists and deletes songs, and that it opens a database left at
 * schema version 1, keeps its row and gives that row null decibels. Insert and delete finish in
 * the background, so each test polls getAllSongs through awaitSongs. Lists are compared after
 * sorting by id, so no assertion depends on the order in which the repository returns rows.
 */
package com.bravelio.jams.persistence

import android.database.sqlite.SQLiteDatabase
import com.bravelio.jams.JamsApplication
import com.bravelio.jams.models.Song
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = JamsApplication::class)
class SongRepositoryTest {
    private val app = RuntimeEnvironment.getApplication() as JamsApplication

    /** insert/delete run in the background: wait until the listed songs are [expected] */
    private fun awaitSongs(expected: List<Song>): List<Song> {
        // This is a five-second cap: if the songs never match, the loop ends and the caller's
        // assertEquals fails on the last list seen rather than hanging.
        val deadline = System.currentTimeMillis() + 5000
        var songs = SongRepository.getAllSongs(app)
        // Sorting by id makes the comparison independent of order; for example rs-new sorts before
        // rs-old, so the migration test expects listOf(new, old).
        while (songs.sortedBy { it.id } != expected && System.currentTimeMillis() < deadline) {
            Thread.sleep(10)
            songs = SongRepository.getAllSongs(app)
        }
        return songs.sortedBy { it.id }
    }

    @Test
    fun songsAreSavedListedAndDeleted() {
        val first = Song("rs-first", "/songs/first.m4a", "first", "artwork/pack.png", floatArrayOf(0.5f, 1f, 0.25f))
        // The second song has null artwork and null decibels, which covers the nullable columns.
        val second = Song("rs-second", "/songs/second.m4a", "second", null, null)

        SongRepository.insertSong(app, first)
        SongRepository.insertSong(app, second)
        assertEquals(listOf(first, second), awaitSongs(listOf(first, second)))

        SongRepository.deleteSong(app, first)
        assertEquals(listOf(second), awaitSongs(listOf(second)))
    }

    @Test
    fun versionOneDatabaseIsMigrated() {
        // Writes the old schema directly into a database named specdrums, which the test expects
        // the repository to open; mkdirs on the parent is needed because the databases directory
        // may not exist yet.
        SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("specdrums").apply { parentFile?.mkdirs() }, null).use { db ->
            db.execSQL("CREATE TABLE `Song` (`id` TEXT NOT NULL, `src` TEXT NOT NULL, `name` TEXT NOT NULL, `artwork_path` TEXT, PRIMARY KEY(`id`))")
            db.execSQL("INSERT INTO `Song` VALUES ('rs-old', '/songs/old.m4a', 'old', NULL)")
            // Setting the file's version to 1 is what makes the next open take the upgrade path
            // rather than treat the table as current.
            db.version = 1
        }

        // single() fails unless exactly the one pre-existing row survives the upgrade.
        val old = SongRepository.getAllSongs(app).single()
        assertEquals("rs-old", old.id)
        assertNull(old.decibels)

        val new = Song("rs-new", "/songs/new.m4a", "new", null, floatArrayOf(0.75f))
        SongRepository.insertSong(app, new)
        assertEquals(listOf(new, old), awaitSongs(listOf(new, old)))
    }
}
