/*
 * Captures audio into one temporary WAV file and saves slices of it. Microphone mode runs a thread
 * that reads blocks of mono 16-bit samples, reports each block's level to the listener and, once
 * stopRecording clears the volatile flag and joins, writes the collected PCM to the cache folder.
 * Song mode instead hands a float mix to Wave and reports one level per waveform bin.
 * saveRecording cuts a millisecond range out of whichever temporary file is current, and WavData
 * parses and writes the RIFF layout for both modes.
 */
package com.bravelio.jams.core

import android.content.Context
import android.media.AudioRecord
import android.media.MediaRecorder
import com.bravelio.jams.utils.Constants
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.nio.ByteBuffer
import java.nio.ByteOrder
import kotlin.math.log10
import kotlin.math.max
import kotlin.math.min
import kotlin.math.sqrt
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread
import unnamed.AudioConverter
import unnamed.IConvertCallback

/**
 * Records the microphone (mono 16-bit PCM) into a temporary WAV file, reporting its level every sampling interval,
 * or takes a song's mix as the temporary file; saves a trimmed copy as WAV or M4A.
 */
class AudioRecorder(private val context: Context) {
    companion object {
        /**
         * AudioPlayer takes its SAMPLE_RATE from this value, so song mixes and microphone takes
         * share one rate.
         */
        const val RECORDER_SAMPLERATE = 44100
        const val RECORDER_AUDIO_ENCODING = android.media.AudioFormat.ENCODING_PCM_16BIT
        private const val RECORDER_CHANNELS = android.media.AudioFormat.CHANNEL_IN_MONO
    }

    /**
     * Milliseconds per level report; it is read only when startRecording sizes its block, so a
     * change applies from the next recording.
     */
    private var samplingInterval = 50L
    private var listener: OnRecordProgressListener? = null
    private var tempFile: File? = null
    private var recorder: Thread? = null
    @Volatile private var recording = false

    fun setMSamplingInterval(interval: Long) {
        samplingInterval = interval
    }

    fun setOnRecordProgressListener(listener: OnRecordProgressListener) {
        this.listener = listener
    }

    /**
     * Null until a microphone take has been written or a song mix has been handed over;
     * deleteTempRecording removes the file but keeps this reference.
     */
    fun getTempRecordingFile(): File? = tempFile

    @Synchronized
    fun startRecording() {
        if (recording) return
        val bufferSize = AudioRecord.getMinBufferSize(RECORDER_SAMPLERATE, RECORDER_CHANNELS, RECORDER_AUDIO_ENCODING)
        val audioRecord = AudioRecord(MediaRecorder.AudioSource.MIC, RECORDER_SAMPLERATE, RECORDER_CHANNELS, RECORDER_AUDIO_ENCODING, bufferSize)
        // One block per sampling interval, 44100 * 50 / 1000 = 2205 samples at the default; max
        // keeps one sample when the interval is 0.
        val block = ShortArray(max(1L, RECORDER_SAMPLERATE * samplingInterval / 1000).toInt())
        // Set before the thread starts so its loop runs; clearing this volatile flag is how
        // stopRecording ends the loop.
        recording = true
        recorder = Thread {
            val pcm = ByteArrayOutputStream()
            val bytes = ByteBuffer.allocate(block.size * 2).order(ByteOrder.LITTLE_ENDIAN)
            audioRecord.startRecording()
            while (recording) {
                // read blocks until samples arrive, so each pass takes about one interval; a
                // negative result is an error code that ends the take, and what was captured is
                // still written.
                val read = audioRecord.read(block, 0, block.size)
                if (read < 0) break
                bytes.clear()
                // Little-endian shorts, the byte order of a WAV data chunk.
                for (i in 0 until read) bytes.putShort(block[i])
                pcm.write(bytes.array(), 0, bytes.position())
                // The listener runs on this recording thread, not the main thread; samples are
                // scaled to -1..1 before the level is taken.
                listener?.onDecibelReceived(decibel(FloatArray(read) { block[it] / 32768f }, 0, read))
            }
            audioRecord.stop()
            audioRecord.release()
            // Every take overwrites the same cache file.
            val file = File(context.cacheDir, "${Constants.SONG_TEMP_FILE_NAME}.wav")
            WavData(WavData.PCM, 1, RECORDER_SAMPLERATE, 16, pcm.toByteArray()).write(file)
            // Assigned on the recording thread; the join in stopRecording makes it visible to the
            // caller.
            tempFile = file
        }.apply { start() }
    }

    /** Stops the microphone; the temporary file is written when this returns. */
    @Synchronized
    fun stopRecording() {
        recording = false
        recorder?.join()
        recorder = null
    }

    /** Song mode: the recorded mix (stereo at RECORDER_SAMPLERATE) becomes the temporary file, with one level per bin. */
    fun setAudioData(data: FloatArray?, viewSamples: Int) {
        data ?: return
        Wave().generateWav(context, data, { source, _ ->
            tempFile = source
            // Maps a bin to its first sample, in Long so bin * size cannot overflow: 88200 samples
            // over 100 bins give 882 per bin, and the last bin ends exactly at data.size.
            val bound = { bin: Int -> (bin.toLong() * data.size / viewSamples).toInt() }
            listener?.onDecibelsReceived(FloatArray(viewSamples) { decibel(data, bound(it), bound(it + 1)) })
        })
    }

    /** Saves milliseconds start..end of the temporary file as folder/name.<format> in filesDir; callbacks on the main thread. */
    fun saveRecording(
        name: String,
        folder: String,
        format: AudioFormat,
        start: Int,
        end: Int,
        onSuccess: (File) -> Unit,
        onError: (Error) -> Unit
    ) {
        // Read once on the calling thread, so the background job saves the file that was current
        // at the call.
        val source = tempFile
        doAsync {
            try {
                val wav = source?.let { WavData.read(it) } ?: throw IOException("No recording to save")
                // Mono 16-bit at 44100 Hz gives 44100 * 1 * 16 / 8 / 1000 = 88.2 bytes per
                // millisecond, so 1000..2000 ms maps to bytes 88200..176400.
                val bytesPerMilli = wav.sampleRate * wav.channels * wav.bits / 8 / 1000.0
                // A WAV is always written first under name.wav, even when another format is
                // wanted.
                val output = File(File(context.filesDir, folder).apply { mkdirs() }, "$name.wav")
                // Offsets past the end are clamped to the data size; write then rounds both down
                // to whole frames.
                wav.write(output, min((start * bytesPerMilli).toInt(), wav.data.size), min((end * bytesPerMilli).toInt(), wav.data.size))
                if (format == AudioFormat.WAV) {
                    uiThread { onSuccess(output) }
                } else {
                    // The intermediate WAV is deleted only after a successful conversion; on
                    // failure it stays in the folder.
                    AudioConverter.with(context).setFile(output).setFormat(format).setCallback(object : IConvertCallback {
                        override fun onSuccess(convertedFile: File) {
                            output.delete()
                            onSuccess(convertedFile)
                        }

                        override fun onFailure(error: Exception) {
                            onError(Error(error.localizedMessage))
                        }
                    }).convert()
                }
            } catch (e: IOException) {
                // Only IOException is caught here, and it is reported on the main thread.
                uiThread { onError(Error(e.localizedMessage)) }
            }
        }
    }

    fun saveSong(
        name: String,
        folder: String,
        format: AudioFormat,
        start: Int,
        end: Int,
        onSuccess: (File) -> Unit,
        onError: (Error) -> Unit
    ) = saveRecording(name, folder, format, start, end, onSuccess, onError)

    fun deleteTempRecording() {
        tempFile?.delete()
    }

    /** RMS level of samples[from until to] in decibels above -60 dBFS, the 0..60 scale the waveform draws. */
    private fun decibel(samples: FloatArray, from: Int, to: Int): Float {
        // Mean of squares, square root for RMS, then 20 * log10 shifted up by 60: a full-scale
        // sine (RMS 0.707) gives about 57, RMS 0.001 gives 0, and silence gives -Infinity, which
        // max turns into 0; max(1, …) keeps an empty range from dividing by zero.
        var sum = 0.0
        for (i in from until to) sum += samples[i] * samples[i]
        return max(0.0, 20 * log10(sqrt(sum / max(1, to - from))) + 60).toFloat()
    }
}

/** The PCM of a WAV file: format tag, channels, sample rate, bits per sample and the bytes of its data chunk. */
internal class WavData(val format: Int, val channels: Int, val sampleRate: Int, val bits: Int, val data: ByteArray) {
    companion object {
        const val PCM = 1
        const val FLOAT = 3
        private const val EXTENSIBLE = 0xFFFE

        /**
         * Loads the whole file into memory; returns null unless it starts with a RIFF/WAVE header
         * and a fmt chunk comes before a data chunk.
         */
        fun read(file: File): WavData? {
            val bytes = file.readBytes()
            val buffer = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN)
            if (bytes.size < 12 || String(bytes, 0, 4) != "RIFF" || String(bytes, 8, 4) != "WAVE") return null
            var chunk = 12
            var fmt = -1
            // Each chunk is a four-letter id, a little-endian size and the body; a data chunk met
            // before any fmt chunk is passed over.
            while (chunk + 8 <= bytes.size) {
                val size = buffer.getInt(chunk + 4)
                when (String(bytes, chunk, 4)) {
                    "fmt " -> fmt = chunk + 8
                    "data" -> if (fmt >= 0) {
                        // For WAVE_FORMAT_EXTENSIBLE the real format code is the first two bytes
                        // of the sub-format GUID at offset 24 of the fmt body; channels, rate and
                        // bits sit at offsets 2, 4 and 14, and the data slice stops at the file's
                        // end when the size claims more.
                        val tag = buffer.getShort(fmt).toInt() and 0xFFFF
                        return WavData(
                            if (tag == EXTENSIBLE) buffer.getShort(fmt + 24).toInt() else tag,
                            buffer.getShort(fmt + 2).toInt(), buffer.getInt(fmt + 4), buffer.getShort(fmt + 14).toInt(),
                            bytes.copyOfRange(chunk + 8, min(bytes.size, chunk + 8 + size))
                        )
                    }
                }
                // Bodies of odd size are followed by one pad byte, so a 5-byte chunk advances 8 +
                // 5 + 1 = 14.
                chunk += 8 + size + (size and 1)
            }
            return null
        }
    }

    /** Writes data[from until to] (whole frames) as a WAV file in this format. */
    fun write(file: File, from: Int = 0, to: Int = data.size) {
        // Bytes per frame: 2 for mono 16-bit, 8 for stereo 32-bit float; with frame 2, from = 101
        // starts at 100.
        val frame = channels * bits / 8
        val start = from / frame * frame
        val size = to / frame * frame - start
        // A 44-byte header with a plain 16-byte fmt chunk, which suffices because format holds the
        // resolved code, never the extensible tag; the RIFF size counts the 36 header bytes after
        // it plus the data.
        val header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN)
            .put("RIFF".toByteArray()).putInt(36 + size).put("WAVEfmt ".toByteArray()).putInt(16)
            .putShort(format.toShort()).putShort(channels.toShort()).putInt(sampleRate).putInt(sampleRate * frame)
            .putShort(frame.toShort()).putShort(bits.toShort()).put("data".toByteArray()).putInt(size)
        FileOutputStream(file).use {
            it.write(header.array())
            it.write(data, start, size)
        }
    }
}
