/*
 * Room DAO for song rows that reads every row and inserts or deletes Song entities.
 */
package com.bravelio.jams.persistence

import android.arch.persistence.room.Dao
import android.arch.persistence.room.Delete
import android.arch.persistence.room.Insert
import android.arch.persistence.room.Query

import com.bravelio.jams.models.Song

@Dao
interface SongDao {
    @Query("SELECT id, src, name, artwork_path, decibels FROM song")
    fun getAll(): List<Song>

    /**
     * Uses Room's default abort strategy, so a row that conflicts on its primary key makes the
     * insert throw.
     */
    @Insert
    fun insert(song: Song)

    @Insert
    fun insertAll(vararg songs: Song)

    @Delete
    fun delete(song: Song)
}
