/*
 * AudioEngine loads each PlayableColor's sound into an AudioPlayer and plays it either as a
 * one-shot sample or as a loop kept in time by a LoopTimer built from the sound pack's bpm.
 * mapSounds, keyed by sound file name, is the shared registry: loading fills it, and muting,
 * stopping and beat handling walk it. When the first loop starts, every loop sound starts muted,
 * and toggling a loop mostly changes its volume, so loops stay in phase. loopingColors tracks the
 * audible loops; when it empties, the timer is torn down. Fade-outs run on java.util.Timer threads
 * that lower the volume in steps.
 */
package com.bravelio.jams.core

import android.content.Context
import android.media.MediaExtractor
import android.media.MediaFormat
import android.os.Build
import android.os.Process
import android.util.Log

import com.bravelio.jams.interfaces.AudioPlaybackListener
import com.bravelio.jams.models.PlayableColor
import com.bravelio.jams.models.Sound
import com.bravelio.jams.models.SoundPack
import com.bravelio.jams.models.SoundType
import com.bravelio.jams.utils.FileUtils
import com.bravelio.jams.utils.LoopTimer
import com.bravelio.jams.utils.LoopTimerListener
import com.bravelio.jams.utils.Quantization
import com.bravelio.jams.utils.SoundPacksFileUtils

import java.io.File
import java.util.ArrayList
import java.util.HashMap
import java.util.HashSet
import java.util.Timer
import java.util.TimerTask

import unnamed.AudioConverter
import unnamed.AudioFormat
import unnamed.IConvertCallback

/**
 * Receives ticks from LoopTimer through playSounds, which runs queued sounds and then beat
 * handling.
 */
class AudioEngine(private val context: Context) : LoopTimerListener {
    companion object {
        const val TAG = "AudioEngine"
        /**
         * With a 500 ms fade and a 100 ms interval, a fade has 5 steps, each lowering the volume
         * by 0.2.
         */
        const val FADE_OUT_DURATION = 500L
        const val FADE_OUT_INTERVAL = 100L
    }

    private var audioPlayer = AudioPlayer(context)

    // AudioEngine props
    private var loopTimer: LoopTimer? = null

    /**
     * Maps a sound file name to its AudioPlayer id and owning color; loading another sound with
     * the same file name replaces the earlier entry.
     */
    private var mapSounds: HashMap<String, Pair<Int, PlayableColor>> = HashMap()

    /**
     * Filled by muteAll and emptied by unmuteAll and stopAllSounds. It holds the same Pair and
     * PlayableColor references as mapSounds, so unmuteAll reads isCurrentlyPlaying as it stands at
     * unmute time.
     */
    var mapSoundsCopy: HashMap<String, Pair<Int, PlayableColor>> = HashMap()

    private var soundPack: SoundPack? = null

    /**
     * Colors waiting for a given tick, keyed by tick; playQueuedQuantizedSounds consumes them and
     * unloadCurrentSounds clears them.
     */
    private var queuedQuantizedPlayableColors: HashMap<Int, ArrayList<PlayableColor>> = HashMap()

    /**
     * Loops currently audible. When it is empty, startLoops starts every loop muted, and
     * stopTimerIfNeeded stops the loops and the timer.
     */
    private var loopingColors: HashSet<PlayableColor> = HashSet()

    /**
     * Fade timers keyed by AudioPlayer id, so a new fade or a replay can cancel a running fade.
     */
    private var fadeOutTimerMap: HashMap<Int, Timer> = HashMap()

    var playbackListener: AudioPlaybackListener? = null

    init {
        // A sound session begins at construction; release ends it.
        audioPlayer.beginNewSoundSession(getExclusiveCores())
    }

    /**
     * Returns an empty array below API 24 or when the platform call throws a RuntimeException.
     */
    private fun getExclusiveCores(): IntArray {
        var exclusiveCores = intArrayOf()

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            Log.w("AudioPlayer", "getExclusiveCores() not supported. Only available on API 24+")
        } else {
            try {
                exclusiveCores = Process.getExclusiveCores()
            } catch (e: RuntimeException) {
                Log.w("AudioPlayer", "getExclusiveCores() is not supported on this device.")
            }
        }

        return exclusiveCores
    }

    /**
     * Switching packs stops the timer and unloads the old sounds before the new pack is stored, so
     * no old ids remain in mapSounds.
     */
    fun setCurrentSoundPack(soundPack: SoundPack) {
        if (this.soundPack == soundPack) {
            return
        }
        loopTimer?.stop()
        loopTimer = null
        unloadCurrentSounds()
        this.soundPack = soundPack
    }

    fun getCurrentSoundPack(): SoundPack? {
        return this.soundPack
    }

    /**
     * With no bpm, no timer is created and loopTimer stays null.
     */
    private fun initLoopTimer() {
        soundPack?.bpm?.let {
            loopTimer = LoopTimer(
                it.toFloat(),
                Quantization.SIXTEENTH_NOTE,
                4,
                16
            )
            loopTimer?.listener = this
            loopTimer?.start()
        }
    }

    /**
     * Sounds are unloaded before the player session ends and the player is released.
     */
    fun release() {
        unloadCurrentSounds()
        audioPlayer.endCurrentSoundSession()
        audioPlayer.release()
        soundPack = null
        loopingColors.clear()
        loopTimer?.stop()
        loopTimer = null
    }

    private fun unloadCurrentSounds() {
        mapSounds.forEach { (_, value) ->
            audioPlayer.stop(value.first)
            audioPlayer.unload(value.first)
        }
        mapSounds.clear()
        loopingColors.clear()
        queuedQuantizedPlayableColors.clear()
    }

    /**
     * Returns 0 when there is no sound, a path is missing or an exception is thrown, and -1 when
     * the file does not exist. Otherwise it returns sound.audioPlayerId as it stands when the
     * conversion call returns, or 0 if that id is unset.
     */
    fun loadSound(playableColor: PlayableColor): Int {
        playableColor.sound?.let {sound ->
            val soundPath: String? = SoundPacksFileUtils.getSoundPath(sound, context)
            val soundFileName: String? = sound.soundPath

            return if (soundPath == null || soundFileName == null) {
                0
            } else {
                try {
                    val file: File?

                    if (SoundPacksFileUtils.assetExists(context, soundPath)) {
                        file = FileUtils.copyAssetToFileSystem(context, soundPath)
                    } else {
                        file = File(soundPath)
                    }

                    if (file == null || !file.exists()) {
                        -1
                    } else {
                        // read the format and duration of the sound file
                        val extractor = MediaExtractor()
                        extractor.setDataSource(file.path)
                        // Only track 0 is read.
                        val mFormat: MediaFormat = extractor.getTrackFormat(0)
                        val mime: String? = mFormat.getString(MediaFormat.KEY_MIME)
                        // KEY_DURATION is in microseconds, so 2,000,000 becomes 2.0 seconds.
                        sound.duration = (mFormat.getLong(MediaFormat.KEY_DURATION) / 1e6f)
                        extractor.release()

                        // Raw audio is loaded directly. Any other format is converted to WAV, and
                        // loading happens in the success callback.
                        if (mime != "audio/raw") {
                            AudioConverter.with(context)
                                .setFile(file)
                                .setFormat(AudioFormat.WAV)
                                .setCallback(object : IConvertCallback {
                                    override fun onSuccess(convertedFile: File) {
                                        loadSound(convertedFile, soundFileName, playableColor, sound)
                                    }

                                    override fun onFailure(error: Exception) {
                                        error.message
                                    }
                                })
                                .convert()
                        } else {
                            loadSound(file, soundFileName, playableColor, sound)
                        }
                        sound.audioPlayerId ?: 0
                    }
                } catch (e: Exception) {
                    0
                }
            }
        }
        return 0
    }

    /**
     * Registers the sound under its file name and stores the player's id on the sound, even when
     * that id is -1.
     */
    internal fun loadSound(file: File, soundFileName: String, playableColor: PlayableColor, sound: Sound) {
        val loadedIndex = audioPlayer.load(file.path)

        mapSounds[soundFileName] = Pair(loadedIndex, playableColor)

        sound.audioPlayerId = loadedIndex

        // isLoaded is only ever raised: a later failed load (-1) does not reset a sound that has
        // loaded once.
        if (!sound.isLoaded) {
            sound.isLoaded = loadedIndex != -1
        }

        soundPack?.let {
            it.bpm?.let { bpm ->
                val secondsPerMinute = 60
                val nBeats = 4 // 4 beats per measure

                val beatsPerSecond = bpm.toDouble() / secondsPerMinute
                // At 120 bpm there are 2 beats per second, so an 8 s sound gives 2 × (8 / 4) = 4
                // measures. Without a pack or bpm, nMeasures is left unchanged.
                val measures = beatsPerSecond * (sound.duration / nBeats)

                sound.nMeasures = Math.round(measures).toInt()
            }
        }
    }

    fun stop(sound: Sound) {
        sound.audioPlayerId?.let {
            audioPlayer.stop(it)
        }
    }

    /**
     * A missing type or any non-loop type plays as a sample; loops toggle on and off.
     */
    fun startPlaying(playableColor: PlayableColor) {
        val type  = playableColor.sound?.type
        val loopType = SoundType.LOOP.value

        if (type == null || type != loopType) {
            playSample(playableColor)
        } else {
            toggleLoop(playableColor)
        }
    }

    /**
     * Volume is reset to full first, because a fade or mute may have left it lower.
     */
    private fun play(audioSourceId: Int) {
        audioPlayer.setVolume(audioSourceId, 1f)
        audioPlayer.play(audioSourceId)
    }

    /**
     * An id of -1 means the load failed and is ignored. A loop playing at full volume is muted
     * rather than stopped, so it stays aligned with the other loops. A loop that is muted or not
     * playing goes through startLoops.
     */
    private fun toggleLoop(playableColor: PlayableColor) {
        playableColor.sound?.let { sound ->
            sound.audioPlayerId?.let { audioPlayerId ->
                if (audioPlayerId != -1) {
                    if (audioPlayer.isPlaying(audioPlayerId)) {
                        if (audioPlayer.getVolume(audioPlayerId) == 1f) {
                            // stop this loop
                            audioPlayer.setVolume(audioPlayerId, 0f)
                            playableColor.isCurrentlyPlaying = false

                            playbackListener?.onStop(playableColor)
                            loopingColors.remove(playableColor)
                            stopTimerIfNeeded()
                        } else {
                            startLoops(audioPlayerId, playableColor)
                        }
                    } else {
                        startLoops(audioPlayerId, playableColor)
                    }
                }
            }
        }
    }

    /**
     * The order matters. The timer is made first. If no loop is audible yet, all loop sounds are
     * started muted together. Only then is this loop unmuted.
     */
    private fun startLoops(audioPlayerId: Int, playableColor: PlayableColor) {
        if (loopTimer == null) {
            initLoopTimer()
        }
        if (loopingColors.isEmpty()) {
            startAllLoopsMuted()
        }
        audioPlayer.setVolume(audioPlayerId, 1f)
        playableColor.isCurrentlyPlaying = true
        playbackListener?.onPlay(playableColor)
        loopingColors.add(playableColor)
    }

    private fun startAllLoopsMuted() {
        mapSounds.forEach { (_, value) ->
            val sound = value.second.sound

            if (sound != null) {
                if (sound.type == SoundType.LOOP.value) {
                    audioPlayer.setVolume(value.first, 0f)
                    audioPlayer.play(value.first)
                }
            }
        }
    }

    /**
     * Snapshots the registry for unmuteAll, then silences only the colors marked as playing.
     */
    fun muteAll() {
        mapSounds.forEach { (k,v) ->
            mapSoundsCopy[k] = v
        }
        mapSounds.forEach { (_, value) ->
            if (value.second.isCurrentlyPlaying) {
                audioPlayer.setVolume(value.first, 0.0f)
            }
        }
    }

    /**
     * Restores full volume for entries that were playing, then drops the snapshot.
     */
    fun unmuteAll() {
        mapSounds.forEach { (key, value) ->
            if (mapSoundsCopy[key]?.second?.isCurrentlyPlaying == true) {
                audioPlayer.setVolume(value.first, 1.0f)
            }
        }
        mapSoundsCopy.clear()
    }

    /**
     * Any running fade for this id is cancelled, so a retriggered sample is not faded out.
     */
    private fun playSample(playableColor: PlayableColor) {
        playableColor.sound?.let {sound ->
            val audioPlayerId = sound.audioPlayerId

            if (audioPlayerId != null) {
                sound.volume = 1f
                play(audioPlayerId)
                playbackListener?.onPlay(playableColor)
                cancelFadeOutTimer(audioPlayerId)
            }
        }
    }

    private fun setVolume(sound: Sound, volume: Float) {
        sound.volume = volume

        sound.audioPlayerId?.let {
            Log.i("audioPlayer", "volume: $volume")
            audioPlayer.setVolume(it, volume)
        }
    }


    /**
     * Cancels an earlier fade on the same id, then runs a step right away and every 100 ms on the
     * Timer's own thread.
     */
    fun fadeOut(sound: Sound) {
        val audioPlayerId = sound.audioPlayerId ?: return
        cancelFadeOutTimer(audioPlayerId)
        val timer = Timer()

        class TimerFired : TimerTask() {
            override fun run() {
                fadeOutTimerFired(sound)
            }
        }

        timer.schedule(TimerFired(), 0, FADE_OUT_INTERVAL)

        sound.audioPlayerId?.let {
            fadeOutTimerMap[it] = timer
        }
    }

    fun fadeOutTimerFired(sound: Sound) {
        // The step is 1 / (500 / 100) = 0.2. From 1.0 the volume goes 0.8, 0.6, 0.4; when the
        // result reaches about 0.2 or below, it is applied, the sound is stopped and the timer is
        // cancelled.
        val volumeStep = 1/(FADE_OUT_DURATION / FADE_OUT_INTERVAL).toFloat()

        val volume = sound.volume - volumeStep

        if (volume <= volumeStep) {
            setVolume(sound, volume)

            stop(sound)

            sound.audioPlayerId?.let {
                cancelFadeOutTimer(it)
            }
        } else {
            setVolume(sound, volume)
        }
    }

    /**
     * Cancels and purges the timer but leaves the map entry in place.
     */
    private fun cancelFadeOutTimer(soundId: Int) {
        val timer = fadeOutTimerMap[soundId]

        timer?.let {
            it.cancel()
            it.purge()
        }
    }

    /**
     * Muting the last audible loop stops every loop sound and the timer. The next startLoops
     * restarts them muted and in phase.
     */
    private fun stopTimerIfNeeded() {
        if (loopingColors.isEmpty()) {
            stopAllLoops()
            loopTimer?.stop()
            loopTimer = null

            playbackListener?.onAllLoopsStopped()
        }
    }

    private fun stopAllLoops() {
        mapSounds.forEach { (_, value) ->
            val audioSourceId = value.first
            val sound = value.second.sound

            if (sound != null) {
                if (sound.type == SoundType.LOOP.value) {
                    audioPlayer.stop(audioSourceId)
                }
            }
        }
    }

    /**
     * Each color queued for this tick is played with full volume, and the tick's entry is removed.
     */
    private fun playQueuedQuantizedSounds(tick: Int) {
        queuedQuantizedPlayableColors[tick]?.let {
            it.forEach { playableColor ->
                val audioPlayerId = playableColor.sound?.audioPlayerId

                audioPlayerId?.let { id ->
                    play(id)
                    playbackListener?.onPlay(playableColor)
                }

                queuedQuantizedPlayableColors.remove(tick)
            }
        }
    }

    private fun isPlaying(audioPlayerId: Int?): Boolean {
        if (audioPlayerId == null) {
            return false
        }

        return audioPlayer.isPlaying(audioPlayerId)
    }

    /**
     * Only when beat(tick) is 0.0, a loop with a positive nMeasures restarts when measure(tick) is
     * a multiple of it. For example, a 2-measure loop restarts on measures 0, 2 and 4. The
     * listener gets onBeat on every call.
     */
    private fun playBeat(tick: Int) {
        loopTimer?.let {
            val beat = it.beat(tick)
            Log.i(TAG, "tick: $tick, is a beat")
            Log.i(TAG, "beat: $beat")
            playbackListener?.onBeat(loopingColors.toTypedArray())

            if(beat == 0.0) {
                mapSounds.values.forEach {value ->
                    val sound = value.second.sound

                    if (sound != null) {
                        if (sound.type == SoundType.LOOP.value) {
                            val currentMeasure = loopTimer?.measure(tick)

                            if (sound.nMeasures > 0 && currentMeasure != null && currentMeasure % sound.nMeasures == 0) {
                                Log.i(TAG, "Playback: started new measure")
                                sound.audioPlayerId?.let {
                                    audioPlayer.play(it)
                                }

                                playbackListener?.onMeasureStarted(loopingColors.toTypedArray())
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * True only for whole-number beats, such as 1.0 but not 1.25; false when there is no timer.
     */
    private fun isABeat(tick: Int): Boolean {
        loopTimer?.let {
            val beat = it.beat(tick)
            return Math.floor(beat) == beat
        }
        return false
    }

    /**
     * Queued sounds are played before beat handling on the same tick.
     */
    override fun playSounds(tick: Int) {
        // check for "queued" sounds
        playQueuedQuantizedSounds(tick)

        if (isABeat(tick)) {
            playBeat(tick)
        }
    }

    /**
     * Stops the timer and every sound and marks colors as not playing, without calling
     * onAllLoopsStopped.
     */
    fun stopAllSounds() {
        mapSoundsCopy.clear()
        loopingColors.clear()
        loopTimer?.stop()
        loopTimer = null

        mapSounds.values.forEach {
            val sound = it.second.sound
            if (sound != null) {
                it.second.isCurrentlyPlaying = false
                stop(sound)
            }
        }
    }

    fun startRecording() {
        audioPlayer.startRecording()
    }

    /**
     * Stops recording and then returns the player's recording data.
     */
    fun stopRecording(): FloatArray {
        audioPlayer.stopRecording()

        return audioPlayer.recordingData
    }

    fun cleanRecordedData() {
        audioPlayer.cleanRecordedData()
    }
}
