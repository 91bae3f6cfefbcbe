package com.bravelio.jams.core

import android.content.Context
import android.media.AudioFormat
import android.media.AudioTrack
import com.bravelio.jams.utils.Constants
import com.bravelio.jams.utils.FileUtils
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder

/**
 * Multi-voice WAV player. Each loaded sound is a voice in a slot; while a sound session is open a mixer thread sums
 * the playing voices, each at its own volume, into one stereo 16-bit AudioTrack, and keeps a copy of the mix while
 * recording. Slot 255 holds the sound played for a colour that matches no pad.
 */
class AudioPlayer(private val context: Context) {
    companion object {
        const val SAMPLE_RATE = AudioRecorder.RECORDER_SAMPLERATE
        const val NIL_SOUND_ID = 255
        private const val BLOCK_FRAMES = 256
    }

    /** Stereo samples at SAMPLE_RATE; position is the next sample to play, -1 when stopped. */
    private class Voice(val samples: FloatArray, var position: Int = -1, var volume: Float = 1f)

    private val voices = HashMap<Int, Voice>()
    private var track: AudioTrack? = null
    private var mixer: Thread? = null
    @Volatile private var running = false
    private var recording = false
    private var recorded = FloatArray(0)
    private var recordedSize = 0

    var recordingData = FloatArray(0)
        private set

    init {
        FileUtils.copyAssetToFileSystem(context, Constants.NIL_SOUND_FILENAME)?.let { file ->
            decode(file)?.let { voices[NIL_SOUND_ID] = Voice(it) }
        }
    }

    /** Opens the output; exclusiveCores is a hint for pinning a native audio thread, which a Java thread cannot use. */
    fun beginNewSoundSession(exclusiveCores: IntArray) {
        if (running) return
        val format = AudioFormat.Builder().setSampleRate(SAMPLE_RATE).setEncoding(AudioFormat.ENCODING_PCM_16BIT)
            .setChannelMask(AudioFormat.CHANNEL_OUT_STEREO).build()
        val bufferSize = AudioTrack.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT)
        val track = AudioTrack.Builder().setAudioFormat(format).setBufferSizeInBytes(bufferSize).build()
        this.track = track
        running = true
        track.play()
        mixer = Thread { mix(track) }.apply { start() }
    }

    fun endCurrentSoundSession() {
        running = false
        mixer?.join()
        mixer = null
        track?.stop()
        track?.release()
        track = null
    }

    fun release() {
        endCurrentSoundSession()
        synchronized(this) { voices.clear() }
        cleanRecordedData()
    }

    /** Loads a WAV file (16-bit or 32-bit integer PCM, or 32-bit float) into a free slot; -1 if it cannot. */
    fun load(path: String): Int {
        val samples = decode(File(path)) ?: return -1
        synchronized(this) {
            val id = (0 until NIL_SOUND_ID).firstOrNull { it !in voices } ?: return -1
            voices[id] = Voice(samples)
            return id
        }
    }

    @Synchronized
    fun unload(id: Int) {
        voices.remove(id)
    }

    /** Plays the sound from its start, also when it is already playing. */
    @Synchronized
    fun play(id: Int) {
        voices[id]?.position = 0
    }

    @Synchronized
    fun stop(id: Int) {
        voices[id]?.position = -1
    }

    @Synchronized
    fun setVolume(id: Int, volume: Float) {
        voices[id]?.volume = volume
    }

    @Synchronized
    fun getVolume(id: Int): Float = voices[id]?.volume ?: 0f

    @Synchronized
    fun isPlaying(id: Int): Boolean = (voices[id]?.position ?: -1) >= 0

    @Synchronized
    fun startRecording() {
        recordedSize = 0
        recording = true
    }

    @Synchronized
    fun stopRecording() {
        recording = false
        recordingData = recorded.copyOf(recordedSize)
    }

    @Synchronized
    fun cleanRecordedData() {
        recorded = FloatArray(0)
        recordedSize = 0
        recordingData = FloatArray(0)
    }

    private fun mix(track: AudioTrack) {
        val mix = FloatArray(BLOCK_FRAMES * 2)
        val bytes = ByteBuffer.allocate(mix.size * 2).order(ByteOrder.LITTLE_ENDIAN)
        val start = System.nanoTime()
        var frames = 0L
        while (running) {
            synchronized(this) {
                mix.fill(0f)
                for (voice in voices.values) {
                    if (voice.position < 0) continue
                    val n = minOf(mix.size, voice.samples.size - voice.position)
                    for (i in 0 until n) mix[i] += voice.samples[voice.position + i] * voice.volume
                    voice.position = if (voice.position + n < voice.samples.size) voice.position + n else -1
                }
                if (recording) {
                    if (recordedSize + mix.size > recorded.size) recorded = recorded.copyOf(recorded.size * 2 + mix.size)
                    System.arraycopy(mix, 0, recorded, recordedSize, mix.size)
                    recordedSize += mix.size
                }
            }
            bytes.clear()
            for (sample in mix) bytes.putShort((sample.coerceIn(-1f, 1f) * Short.MAX_VALUE).toInt().toShort())
            track.write(bytes.array(), 0, bytes.position())
            // write() blocks on a device; keep the mix no more than 20 ms ahead of real time where it does not
            frames += BLOCK_FRAMES
            val ahead = frames * 1000 / SAMPLE_RATE - (System.nanoTime() - start) / 1000000
            if (ahead > 20) Thread.sleep(ahead - 20)
        }
    }

    /** The file's samples as stereo floats at SAMPLE_RATE (mono is doubled, other rates are resampled linearly). */
    private fun decode(file: File): FloatArray? {
        val wav = WavData.read(file) ?: return null
        val buffer = ByteBuffer.wrap(wav.data).order(ByteOrder.LITTLE_ENDIAN)
        val sample: (Int) -> Float = when {
            wav.format == WavData.PCM && wav.bits == 16 -> { i -> buffer.getShort(i * 2) / 32768f }
            wav.format == WavData.PCM && wav.bits == 32 -> { i -> buffer.getInt(i * 4) / 2147483648f }
            wav.format == WavData.FLOAT && wav.bits == 32 -> { i -> buffer.getFloat(i * 4) }
            else -> return null
        }
        val channels = wav.channels
        val frames = wav.data.size / (wav.bits / 8) / channels
        val outFrames = (frames.toLong() * SAMPLE_RATE / wav.sampleRate).toInt()
        return FloatArray(outFrames * 2) { i ->
            val position = (i / 2).toDouble() * wav.sampleRate / SAMPLE_RATE
            val frame = position.toInt()
            val channel = if (channels == 1) 0 else i % 2
            val a = sample(frame * channels + channel)
            val b = sample(minOf(frame + 1, frames - 1) * channels + channel)
            a + (b - a) * (position - frame).toFloat()
        }
    }
}
