/*
 * Records from a scripted microphone and checks the level callbacks and the saved, trimmed WAV.
 * The source feeds three one-second blocks of constant samples, 1000, 2000 and 3000, then returns
 * -1 and opens the latch, which tells the test the input has run out. After stopRecording,
 * saveRecording writes the slice from 1000 to 2000 ms and reports the file through a callback that
 * the test waits for by repeatedly idling the main looper.
 */
package com.bravelio.jams.core

import android.os.Looper
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAudioRecord

@RunWith(RobolectricTestRunner::class)
class AudioRecorderTest {
    private val rate = AudioRecorder.RECORDER_SAMPLERATE

    @After
    fun clearMicrophone() = ShadowAudioRecord.clearSource()

    @Test
    fun savesTheTrimmedSecondsOfAMicrophoneRecording() {
        // the microphone hears 1000, then 2000, then 3000 for one second each, then fails
        val exhausted = CountDownLatch(1)
        var fed = 0
        ShadowAudioRecord.setSource(object : ShadowAudioRecord.AudioRecordSource {
            override fun readInShortArray(data: ShortArray, offset: Int, size: Int, blocking: Boolean): Int {
                // Once 3 * rate samples have been fed, every read fails with -1, and the latch
                // opens on the first such read.
                if (fed == 3 * rate) return (-1).also { exhausted.countDown() }
                val n = minOf(size, 3 * rate - fed)
                // Integer division steps the value with whole seconds of fed samples: index rate -
                // 1 gives 1000, index rate gives 2000, index 2 * rate gives 3000.
                for (i in 0 until n) data[offset + i] = ((fed + i) / rate * 1000 + 1000).toShort()
                fed += n
                return n
            }
        })
        val context = RuntimeEnvironment.getApplication()
        val levels = ArrayList<Float>()
        val recorder = AudioRecorder(context)
        // At 50 ms per level, three seconds give 3 * 20 = 60 callbacks.
        recorder.setMSamplingInterval(50)
        recorder.setOnRecordProgressListener(object : OnRecordProgressListener {
            override fun onDecibelReceived(decibel: Float) { levels.add(decibel) }
            override fun onDecibelsReceived(decibels: FloatArray) {}
        })
        recorder.startRecording()
        assertTrue(exhausted.await(10, TimeUnit.SECONDS))
        recorder.stopRecording()
        assertEquals(3 * 20, levels.size)
        // The first second, at 1000, must still lie above 0, which is -60 dBFS, and the louder
        // last second must give a higher level.
        assertTrue(levels.first() > 0f && levels.first() < levels.last())

        var saved: File? = null
        // 1000 to 2000 ms keeps exactly the second second, whose samples all equal 2000; the
        // failure callback rethrows so an error fails the test.
        recorder.saveRecording("clap", "RECORDINGS", AudioFormat.WAV, 1000, 2000, { saved = it }, { throw it })
        val deadline = System.currentTimeMillis() + 10000
        while (saved == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
        }

        assertEquals(File(context.filesDir, "RECORDINGS/clap.wav"), saved)
        val wav = ByteBuffer.wrap(saved!!.readBytes()).order(ByteOrder.LITTLE_ENDIAN)
        // A 44-byte header plus one second of 2-byte samples, rate * 2 bytes.
        assertEquals(44 + rate * 2, wav.limit())
        assertEquals(rate, wav.getInt(24))
        // In a canonical WAV header, offset 24 holds the sample rate and offset 40 the size of the
        // data chunk in bytes.
        assertEquals(rate * 2, wav.getInt(40))
        assertTrue((44 until wav.limit() step 2).all { wav.getShort(it) == 2000.toShort() })
    }
}
