/*
 * Keeps a recording screen's state in LiveData while driving an AudioRecorder for capture and one
 * MediaPlayer for previewing the recorder's temporary file. startRecording makes this object the
 * recorder's progress listener, so its decibel callbacks feed the LiveData, and a Timer ends
 * recording after 10 seconds. Preview playback prepares the temp file asynchronously, seeks to a
 * start percentage and schedules stopPlaying at an end percentage, while a Handler posts the
 * position every 50 ms. The save methods reuse the same player only to learn the duration, which
 * turns percentage trim points into milliseconds before the recorder does the saving.
 */
package com.bravelio.jams.viewmodel

import android.app.Application
import android.arch.lifecycle.AndroidViewModel
import android.arch.lifecycle.MutableLiveData
import android.media.MediaPlayer
import android.os.Handler
import com.bravelio.jams.JamsApplication
import com.bravelio.jams.core.AudioFormat
import com.bravelio.jams.core.AudioRecorder
import com.bravelio.jams.core.OnRecordProgressListener
import com.bravelio.jams.models.Song
import com.bravelio.jams.persistence.SongRepository
import java.io.File
import java.util.Timer
import java.util.TimerTask

class RecordingViewModel(application: Application) : AndroidViewModel(application), OnRecordProgressListener {
    var isRecording: MutableLiveData<Boolean> = MutableLiveData()
    var isPlaying: MutableLiveData<Boolean> = MutableLiveData()
    var latestRecordedDecibel: MutableLiveData<Float> = MutableLiveData()
    var recordedDecibel: MutableLiveData<FloatArray> = MutableLiveData()
    var positionUpdate: MutableLiveData<Int> = MutableLiveData()
    var audioDuration: MutableLiveData<Int> = MutableLiveData()
    var artworkPath: String? = null
    var enableSongButtons: MutableLiveData<Boolean> = MutableLiveData()

    /**
     * Created in init, but kept nullable, so every use goes through safe calls and silently does
     * nothing when null.
     */
    private var audioRecorder: AudioRecorder? = null
    private val mediaPlayer = MediaPlayer()
    private var maxLengthTimer: Timer? = null
    /**
     * A no-argument Handler binds to the Looper of the thread that builds the view model, so
     * updateRunnable and stopPlayRunnable run on that thread.
     */
    private val positionUpdater = Handler()
    /**
     * Reposts itself every 50 ms, so it keeps running until stopPlaying or onCleared removes the
     * Handler's callbacks.
     */
    private var updateRunnable = object : Runnable {
        override fun run() {
            positionUpdate.postValue(mediaPlayer.currentPosition)
            positionUpdater.postDelayed(this, 50)
        }
    }
    private val stopHandler = Handler()
    /**
     * startPlaying posts this with a delay equal to the span being played, so playback ends at the
     * requested end percentage rather than at the end of the file.
     */
    private var stopPlayRunnable = object : Runnable {
        override fun run() {
            stopPlaying()
        }
    }

    /**
     * setValue is synchronous and only allowed on the main thread, so the first observer already
     * sees false.
     */
    init {
        audioRecorder = AudioRecorder(getApplication())
        this.isRecording.value = false
        this.isPlaying.value = false
        this.enableSongButtons.value = false
    }

    /**
     * refreshInterval is the recorder's sampling interval. The timer's task runs on the Timer's
     * own thread after 10000 ms, which is why stopRecording uses postValue.
     */
    fun startRecording(refreshInterval: Long) {
        audioRecorder?.setMSamplingInterval(refreshInterval)
        audioRecorder?.setOnRecordProgressListener(this)
        audioRecorder?.startRecording()
        isRecording.postValue(true)
        maxLengthTimer = Timer()
        maxLengthTimer?.schedule(object : TimerTask() {
            override fun run() {
                stopRecording()
            }
        }, 10000)
    }

    /**
     * Acts as a toggle: it stops if audio is playing, otherwise it plays between the from and to
     * percentages. The defaults play the whole file, and nothing happens if there is no temp file
     * or it does not exist on disk.
     */
    fun playStopRecordedSample(from: Int = 0, to: Int? = null) {
        audioRecorder?.getTempRecordingFile()?.let { nonNullTemporalFile ->
            if (!nonNullTemporalFile.exists())
                return

            if (mediaPlayer.isPlaying)
                stopPlaying()
            else
                startPlaying(nonNullTemporalFile, from, to)
        }
    }

    /*
     * From and to represent percentage
     */
    private fun startPlaying(file: File, from: Int, to: Int?) {
        // reset returns the player to the idle state, which setDataSource requires whether the
        // player was last playing, stopped or prepared.
        mediaPlayer.reset()
        mediaPlayer.setDataSource(file.path)
        mediaPlayer.prepareAsync()
        mediaPlayer.setOnPreparedListener(object : MediaPlayer.OnPreparedListener {
            override fun onPrepared(player: MediaPlayer) {
                // Despite its name, this is the end position in milliseconds. For example, with a
                // duration of 8000 ms, from=25 and to=75, the start is 2000, the end is 6000 and
                // timeToPlay is 4000.
                val durationToPlay = if (to != null)
                    calculatePositionFrom(to)
                else
                    mediaPlayer.duration

                val startedPoint = calculatePositionFrom(from)
                val timeToPlay = durationToPlay - startedPoint

                // A seek is only needed when a trim is given. With from=0 and to set, startedPoint
                // is 0 and the seek is harmless.
                if (from > 0 || to != null) {
                    mediaPlayer.seekTo(startedPoint)
                    positionUpdate.postValue(startedPoint)
                }
                else {
                    positionUpdate.postValue(0)
                }
                // The stop is timed by the clock from this moment, not by the player's position.
                stopHandler.postDelayed(stopPlayRunnable, timeToPlay.toLong())
                audioDuration.postValue(mediaPlayer.duration)
                isPlaying.postValue(true)
                mediaPlayer.start()
                positionUpdater.postDelayed(updateRunnable, 1)
            }
        })
        // Returning true marks the error as handled, so MediaPlayer does not also call the
        // completion listener.
        mediaPlayer.setOnErrorListener(object : MediaPlayer.OnErrorListener {
            override fun onError(player: MediaPlayer, what: Int, extra: Int): Boolean {
                stopPlaying()
                return true
            }
        })
        mediaPlayer.setOnCompletionListener(object : MediaPlayer.OnCompletionListener {
            override fun onCompletion(player: MediaPlayer) {
                stopPlaying()
            }
        })
    }

    /**
     * Multiplies before dividing so integer division does not lose the fraction. For example, 33%
     * of 10000 ms gives 330000 / 100 = 3300.
     */
    private fun calculatePositionFrom(percentage: Int): Int =
        (percentage * mediaPlayer.duration) / 100

    /**
     * Cancels both Handlers' pending work so that no stale stop or position update fires later. A
     * stopped player must be reset before it can play again, and startPlaying does that.
     */
    private fun stopPlaying() {
        mediaPlayer.stop()
        isPlaying.postValue(false)
        positionUpdate.postValue(0)
        positionUpdater.removeCallbacksAndMessages(null)
        stopHandler.removeCallbacksAndMessages(null)
    }

    /**
     * Callbacks are removed before release, so updateRunnable can never read the position of a
     * released player.
     */
    override fun onCleared() {
        positionUpdater.removeCallbacksAndMessages(null)
        stopHandler.removeCallbacksAndMessages(null)
        mediaPlayer.release()
    }

    /**
     * Registers the listener again so that the decibel callbacks for the supplied data reach this
     * view model.
     */
    fun setAudioData(data: FloatArray?, viewSamples: Int) {
        audioRecorder?.setOnRecordProgressListener(this)
        audioRecorder?.setAudioData(data, viewSamples)
    }

    /**
     * The trim points are percentages. They become milliseconds only once preparing reveals the
     * duration, and a null endPoint means the full duration.
     */
    fun saveRecording(
        name: String,
        recordingFolder: String,
        audioFormat: AudioFormat = AudioFormat.WAV,
        startedPoint: Int,
        endPoint: Int?,
        onSuccess: (File) -> Unit,
        onError: (Error) -> Unit
    ) {
        audioRecorder?.getTempRecordingFile()?.let { nonNullTemporalFile ->
            mediaPlayer.reset()
            mediaPlayer.setDataSource(nonNullTemporalFile.path)
            // Detaches the preview listener left by startPlaying, so preparing the file here is
            // not treated as a request to play.
            mediaPlayer.setOnPreparedListener(null)
            mediaPlayer.prepareAsync()
            mediaPlayer.setOnPreparedListener(object : MediaPlayer.OnPreparedListener {
                override fun onPrepared(player: MediaPlayer) {
                    val startedPointMillis = calculatePositionFrom(startedPoint)
                    val endPointMillis = endPoint?.let {
                        calculatePositionFrom(it)
                    } ?: kotlin.run {
                        mediaPlayer.duration
                    }
                    audioRecorder?.saveRecording(name, recordingFolder, audioFormat, startedPointMillis, endPointMillis, onSuccess, onError)
                }
            })
        }
    }

    /**
     * Same flow as saveRecording, but it calls the recorder's saveSong and defaults to M4A.
     */
    fun saveSong(
        name: String,
        recordingFolder: String,
        audioFormat: AudioFormat = AudioFormat.M4A,
        startedPoint: Int,
        endPoint: Int?,
        onSuccess: (File) -> Unit,
        onError: (Error) -> Unit
    ) {
        audioRecorder?.getTempRecordingFile()?.let { nonNullTemporalFile ->
            mediaPlayer.reset()
            mediaPlayer.setDataSource(nonNullTemporalFile.path)
            mediaPlayer.setOnPreparedListener(null)
            mediaPlayer.prepareAsync()
            mediaPlayer.setOnPreparedListener(object : MediaPlayer.OnPreparedListener {
                override fun onPrepared(player: MediaPlayer) {
                    val startedPointMillis = calculatePositionFrom(startedPoint)
                    val endPointMillis = endPoint?.let {
                        calculatePositionFrom(it)
                    } ?: kotlin.run {
                        mediaPlayer.duration
                    }
                    audioRecorder?.saveSong(name, recordingFolder, audioFormat, startedPointMillis, endPointMillis, onSuccess, onError)
                }
            })
        }
    }

    fun deleteRecording() {
        audioRecorder?.deleteTempRecording()
    }

    /**
     * The cast throws ClassCastException if the Application is not a JamsApplication. A null song
     * is passed through unchanged.
     */
    fun saveSongMetadata(song: Song?) {
        SongRepository.insertSong(getApplication() as JamsApplication, song)
    }

    /**
     * Uses postValue so the recorder can call this from any thread.
     */
    override fun onDecibelReceived(decibel: Float) {
        latestRecordedDecibel.postValue(decibel)
    }

    /**
     * This is the only place that sets enableSongButtons to true, so the buttons unlock once a
     * full decibel array has arrived.
     */
    override fun onDecibelsReceived(decibels: FloatArray) {
        recordedDecibel.postValue(decibels)
        enableSongButtons.postValue(true)
    }

    /**
     * Can run on the Timer thread, hence postValue. Cancelling the timer after a manual stop
     * prevents a second, automatic stop later.
     */
    fun stopRecording() {
        audioRecorder?.stopRecording()
        isRecording.postValue(false)
        maxLengthTimer?.cancel()
    }

    /**
     * Returns false both when there is no recorder or temp file and when the file is missing on
     * disk.
     */
    fun existsRecording(): Boolean {
        audioRecorder?.getTempRecordingFile()?.let { return it.exists() }?: return false
    }
}
