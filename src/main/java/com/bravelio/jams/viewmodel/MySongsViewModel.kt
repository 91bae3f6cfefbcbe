/*
 * Keeps the user's saved songs as LiveData for the UI. loadMySongs fetches every song from
 * SongRepository on a background thread and posts the list, while removeSong deletes one song and
 * posts the current list without that id.
 */
package com.bravelio.jams.viewmodel

import android.app.Application
import android.arch.lifecycle.AndroidViewModel
import android.arch.lifecycle.MutableLiveData

import com.bravelio.jams.JamsApplication
import com.bravelio.jams.models.Song
import com.bravelio.jams.persistence.SongRepository

import org.jetbrains.anko.doAsync

class MySongsViewModel(application: Application) : AndroidViewModel(application) {

    var songList = MutableLiveData<List<Song>>()

    fun loadMySongs() {
        doAsync {
            songList.postValue(SongRepository.getAllSongs(getApplication() as JamsApplication))
        }
    }

    fun removeSong(song: Song) {
        SongRepository.deleteSong(getApplication() as JamsApplication, song)
        // If no list has been loaded yet, the value is null, so null is posted.
        val newSongList = songList.value?.filter {
            it.id != song.id
        }
        songList.postValue(newSongList)
    }
}
