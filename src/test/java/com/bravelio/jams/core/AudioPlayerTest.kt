package com.bravelio.jams.core

import com.bravelio.jams.models.ColorUI
import com.bravelio.jams.models.PlayableColor
import com.bravelio.jams.models.Sound
import com.bravelio.jams.models.SoundPack
import com.bravelio.jams.models.SoundType
import java.io.ByteArrayOutputStream
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowAudioTrack

@RunWith(RobolectricTestRunner::class)
class AudioPlayerTest {
    private val output = ByteArrayOutputStream()
    /**
     * Collects the bytes written to every AudioTrack; locked because tracks write off the test
     * thread.
     */
    private val listener = ShadowAudioTrack.OnAudioDataWrittenListener { _, bytes, _ -> synchronized(output) { output.write(bytes) } }
    private val context = RuntimeEnvironment.getApplication()

    @Before
    fun listen() = ShadowAudioTrack.addAudioDataListener(listener)

    @After
    fun stopListening() = ShadowAudioTrack.removeAudioDataListener(listener)

    /** A mono WAV of [frames] samples of [value]: 16-bit integers, or 32-bit floats when [float]. */
    private fun wav(name: String, rate: Int, frames: Int, value: Float, float: Boolean = false): String {
        val bits = if (float) 32 else 16
        // e.g. 22050 frames of 16 bits make 44100 data bytes.
        val size = frames * bits / 8
        // A 44-byte header: RIFF size 36 + data size, format 3 for float or 1 for PCM, mono, byte
        // rate = rate × bytes per sample.
        val buffer = ByteBuffer.allocate(44 + size).order(ByteOrder.LITTLE_ENDIAN)
            .put("RIFF".toByteArray()).putInt(36 + size).put("WAVEfmt ".toByteArray()).putInt(16)
            .putShort(if (float) 3 else 1).putShort(1).putInt(rate).putInt(rate * bits / 8)
            .putShort((bits / 8).toShort()).putShort(bits.toShort()).put("data".toByteArray()).putInt(size)
        // 16-bit samples scale by 32768, e.g. 0.25 gives 8192.
        repeat(frames) { if (float) buffer.putFloat(value) else buffer.putShort((value * 32768).toInt().toShort()) }
        return File(context.filesDir, name).apply { writeBytes(buffer.array()) }.path
    }

    /** The 16-bit samples written to the track so far that are not silence, each run of one value told once. */
    private fun heardRuns(): List<Short> {
        val bytes = synchronized(output) { output.toByteArray() }
        val samples = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer()
        // Silence dropped, then repeats collapsed: 5, 5, 0, 7, 7 gives 5, 7.
        return (0 until samples.limit()).map { samples[it] }.filter { it != 0.toShort() }
            .fold(listOf()) { runs, sample -> if (runs.lastOrNull() == sample) runs else runs + sample }
    }

    /** A loop pad whose half-second WAV of [value] is one measure at 480 bpm. */
    private fun loopPad(id: Int, value: Float): PlayableColor {
        // 22050 frames at 44100 Hz is 0.5 s: four beats of 0.125 s at 480 bpm.
        val path = wav("loop$id.wav", 44100, 22050, value)
        // soundPath keeps only the file name.
        val sound = Sound().apply { type = SoundType.LOOP.value; soundPath = path.substringAfterLast('/') }
        return PlayableColor(id, false, ColorUI(0, 0, 0), sound)
    }

    @Test
    fun loopsPlayTheirWavOnTheTrackEachMeasureAndAreMutedByVolume() {
        val engine = AudioEngine(context)
        // 480 bpm makes one measure 0.5 s long.
        engine.setCurrentSoundPack(SoundPack().apply { bpm = 480f })
        val quarter = loopPad(0, 0.25f)
        val eighth = loopPad(1, 0.125f)
        engine.loadSound(quarter)
        engine.loadSound(eighth)

        engine.startPlaying(quarter)    // both loops start, the other one muted
        // The sleeps are real time, since playback runs off the test thread.
        Thread.sleep(300)
        engine.startPlaying(eighth)     // unmuted
        Thread.sleep(400)
        engine.startPlaying(quarter)    // muted again; the eighth goes on, restarted at the next measure
        Thread.sleep(400)
        engine.release()

        // 0.25 and 0.125 of full scale, as 16-bit PCM: the quarter alone, both, then the eighth alone
        assertEquals(listOf<Short>(8191, 12287, 4095), heardRuns())
    }

    @Test
    fun decodesFloatWavsAtOtherRatesAndRefusesWhatIsNotAWav() {
        val player = AudioPlayer(context)
        // A session begun with no sound ids.
        player.beginNewSoundSession(intArrayOf())
        // 2205 frames at 22050 Hz is 0.1 s of -0.5 as 32-bit floats.
        val id = player.load(wav("pad.wav", 22050, 2205, -0.5f, float = true))
        player.play(id)
        // Polls until playback ends, then waits 100 ms more for the last writes.
        while (player.isPlaying(id)) Thread.sleep(5)
        Thread.sleep(100)
        player.release()

        val samples = ByteBuffer.wrap(output.toByteArray()).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer()
        // 2 × 4410 samples of -16383, where 4410 is 0.1 s at 44100 Hz.
        assertEquals(List(2 * 4410) { (-16383).toShort() }, (0 until samples.limit()).map { samples[it] }.filter { it != 0.toShort() })
        // A file that is not a WAV loads as -1 rather than throwing.
        assertEquals(-1, player.load(File(context.filesDir, "notes.txt").apply { writeText("not a sound") }.path))
    }
}
