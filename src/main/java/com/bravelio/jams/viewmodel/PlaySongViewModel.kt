/*
 * Plays and deletes one song file with a single reused MediaPlayer, publishing play state,
 * duration and position through LiveData. playStopSong acts as a toggle: it stops a playing
 * player, or it resets the player and prepares the file asynchronously. The prepared listener then
 * starts playback and a 50 ms Handler loop that posts the current position. Completion, an error
 * or a stop ends that loop and resets the position to 0, and onCleared clears pending callbacks
 * before releasing the player.
 */
package com.bravelio.jams.viewmodel

import android.app.Application
import android.arch.lifecycle.AndroidViewModel
import android.arch.lifecycle.MutableLiveData
import android.media.MediaPlayer
import android.os.Handler
import com.bravelio.jams.models.Song
import java.io.File

class PlaySongViewModel(application: Application) : AndroidViewModel(application) {

    var song: Song? = null
    private val mediaPlayer = MediaPlayer()
    private val positionUpdater = Handler()
    /**
     * Reposts itself every 50 ms, so a 3-second song sends about 60 position updates until
     * stopPlaying removes it.
     */
    private var updateRunnable: Runnable = object : Runnable {
        override fun run() {
            positionUpdate.postValue(mediaPlayer.currentPosition)
            positionUpdater.postDelayed(this, 50)
        }
    }

    var positionUpdate = MutableLiveData<Int>()
    var audioDuration = MutableLiveData<Int>()
    var isPlaying = MutableLiveData<Boolean>()

    fun playStopSong() {
        song?.let {
            val songFile = File(it.src)
            // A missing file makes the toggle do nothing, with no state change.
            if (songFile.exists().not()) return@playStopSong

            if (mediaPlayer.isPlaying) {
                stopPlaying()
            } else {
                startPlaying(songFile)
            }
        }
    }

    fun playTrimmedAudio() {
    }

    fun seekTo(position: Int) {
        // A seek made while the player is not playing is ignored.
        if (mediaPlayer.isPlaying) mediaPlayer.seekTo(position)
    }

    private fun startPlaying(songFile: File) {
        // Resetting lets the reused player accept a new data source after an earlier stop or
        // error.
        mediaPlayer.reset()
        mediaPlayer.setDataSource(songFile.path)
        mediaPlayer.prepareAsync()

        mediaPlayer.setOnPreparedListener {
            positionUpdate.postValue(0)
            audioDuration.postValue(mediaPlayer.duration)
            isPlaying.postValue(true)
            mediaPlayer.start()
            positionUpdater.postDelayed(updateRunnable, 50)
        }

        mediaPlayer.setOnErrorListener { _, _, _ ->
            stopPlaying()
            // Returning true marks the error as handled, so MediaPlayer does not also call the
            // completion listener.
            true
        }

        mediaPlayer.setOnCompletionListener {
            stopPlaying()
        }
    }

    private fun stopPlaying() {
        mediaPlayer.stop()
        isPlaying.postValue(false)
        positionUpdate.postValue(0)
        // A null token removes every posted callback, which ends the position loop.
        positionUpdater.removeCallbacksAndMessages(null)
    }

    override fun onCleared() {
        // Stopping the loop first keeps the runnable from reading currentPosition from a released
        // player.
        positionUpdater.removeCallbacksAndMessages(null)
        mediaPlayer.release()
    }

    fun deleteSong() {
        song?.let {
            val songFile = File(it.src)
            if (songFile.exists().not()) return@deleteSong
            songFile.delete()
        }
    }
}
