/*
 * Turns normalized float samples into a WAV file on a background thread, then converts that file
 * to M4A and reports both files through callbacks. The 44-byte header and the 32-bit PCM samples
 * pass through the byte-level write overloads into one shared buffer, and the buffer is flushed to
 * a temp file in the cache whenever it fills. The shared cursor, buffer and stream are reset on
 * each generateWav call, and the file must be opened before any flush, so the steps run in a fixed
 * order. Builder sets the sample rate and bit depth; the channel count stays at 2.
 */
package com.bravelio.jams.core

import android.content.Context
import android.media.AudioRecord
import com.bravelio.jams.extensions.shr
import com.bravelio.jams.utils.Constants
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import kotlin.experimental.and
import org.jetbrains.anko.doAsync
import unnamed.AudioConverter
import unnamed.AudioFormat
import unnamed.IConvertCallback

class Wave {

	companion object {

		/**
		 * The RIFF part (8 bytes), the fmt part (24) and the data part header (8) add up to this
		 * size, plus the 4-byte "WAVE" id.
		 */
		const val WavHeaderSize: Int = 44

		const val MimeType = "audio/wav"

		private const val WavRiffSize: Int = 8
		private const val WavFmtSize: Int = 24
		private const val WavDataSize: Int = 8
		private const val pcmFormatSize: Int = 16

		private const val idStringSize: Int = 4
		private const val integerSize: Int = 4
		private const val shortSize: Int = 2

		private const val AudioRecorderTempFileName = "song_temp.wav"
	}

	private var cursor: Int = 0
	private var bufferSize: Int = 0
	private var numSamples: Int = 0

	private var tempFile: File? = null
	private var tempOutputStream: FileOutputStream? = null
	private lateinit var output: ByteArray

	private val PCM: Short = 1
	private var bitsPerSample: Int = 32
	/**
	 * Uses integer division, so 32 bits gives 4 bytes and 16 bits gives 2.
	 */
	private val bytesPerSample: Int get() = bitsPerSample / 8

	private var sampleRate: Int = AudioRecorder.RECORDER_SAMPLERATE
	private var channels: Short = 2

	/**
	 * These are kept as fields so the conversion callback and the error paths can reach them after
	 * generateWav returns.
	 */
	internal var onSuccess: ((source: File, output: File) -> Unit)? = null
	internal var onError: ((error: Error) -> Unit)? = null

	fun generateWav(
		context: Context,
		data: FloatArray,
		onSuccess: (source: File, output: File) -> Unit,
		onError: ((error: Error) -> Unit)? = null
	) {
		this.cursor = 0
		// Bytes are staged in chunks of this size before they are written to disk.
		this.bufferSize = AudioRecord.getMinBufferSize(
			this.sampleRate,
			this.channels.toInt(),
			AudioRecorder.RECORDER_AUDIO_ENCODING
		)
		this.output = ByteArray(this.bufferSize)
		this.numSamples = data.size
		this.onError = onError
		this.onSuccess = onSuccess
		// The header must be written before the data, and prepareFiles must open the stream before
		// the first flush, so these three calls keep this order.
		doAsync {
			prepareFiles(context)
			buildHeader(numSamples, sampleRate, channels)
			writeData(context, data)
		}
	}

	private fun prepareFiles(context: Context) {
		try {
			var path = File(context.cacheDir, Constants.SONGS_FOLDER)
			if (!path.exists())
				path.mkdirs()
			this.tempFile = File(path.absolutePath + File.separator + AudioRecorderTempFileName)
			this.tempOutputStream = FileOutputStream(tempFile)
		} catch (e: FileNotFoundException) {
			e.printStackTrace()
			onError?.invoke(Error(e.localizedMessage))
		}
	}

	private fun buildHeader(numSamples: Int, sampleRate: Int, channels: Short) {
		write("RIFF")
		// The RIFF size counts everything after its first 8 bytes. For example, 1000 samples at 4
		// bytes each give 36 + 4000 = 4036.
		write(WavHeaderSize - WavRiffSize + numSamples * bytesPerSample)
		write("WAVE")
		writeFormat(sampleRate, channels)
	}

	private fun writeFormat(sampleRate: Int, channels: Short) {
		write("fmt ")
		write(pcmFormatSize)
		write(PCM)
		write(channels)
		write(sampleRate)
		// Byte rate: at 44100 Hz, 4 bytes and 2 channels this is 352800.
		write(sampleRate * bytesPerSample * channels)
		// Block align: 2 channels × 4 bytes = 8.
		write((channels * bytesPerSample).toShort())
		write(bitsPerSample.toShort())
	}

	private fun writeData(context: Context, data: FloatArray) {
		write("data")
		// numSamples is the count of floats, not of frames, so each float takes bytesPerSample
		// bytes.
		write(numSamples * bytesPerSample)
		data.forEach { number: Float ->
			// Scale the normalized sample to the full 32-bit integer range, then write its top bytesPerSample bytes
			var constant = Integer.MAX_VALUE.toFloat()
			if (number < 0)
				// Negative values are scaled by 2^31, so -1.0 maps to Int.MIN_VALUE while 1.0 maps
				// to Int.MAX_VALUE. Kotlin's toInt clamps values that fall out of range.
				constant = 2147483648L.toFloat()
			val sample = (number * constant).toInt()
			(integerSize - bytesPerSample until integerSize).forEach { write((sample shr 8 * it and 0xFF).toByte()) }
		}
		try {
			// Writes only the part of the buffer that was filled, and use closes the stream, so
			// conversion starts only after the whole file is on disk.
			this.tempOutputStream?.use { it.write(output, 0, cursor) }
			this.tempFile?.let { tempFile ->
				AudioConverter.with(context)
					.setFile(tempFile)
					.setFormat(AudioFormat.M4A)
					.setCallback(object : IConvertCallback {
						override fun onSuccess(convertedFile: File) {
							onSuccess?.invoke(tempFile, convertedFile)
						}

						override fun onFailure(error: Exception) {
							onError?.invoke(Error(error.localizedMessage))
						}
					}).convert()
			}
		} catch (e: java.io.IOException) {
			e.printStackTrace()
			onError?.invoke(Error(e.localizedMessage))
		}
	}

	private fun write(id: String) {
		// An id whose length is not exactly 4 is skipped without writing anything.
		if (id.length == idStringSize) {
			var i = 0
			while (i < idStringSize) {
				write(id[i++].toByte())
			}
		}
	}

	/**
	 * Writes little-endian, so 0x12345678 becomes 78 56 34 12.
	 */
	private fun write(value: Int) {
		var value = value
		write((value and 0xFF).toByte())
		value = value shr 8
		write((value and 0xFF).toByte())
		value = value shr 8
		write((value and 0xFF).toByte())
		value = value shr 8
		write((value and 0xFF).toByte())
	}

	private fun write(value: Short) {
		write((value and 0xFF).toByte())
		// The shr here is the Short extension, which shifts through Int.
		write((value shr 8 and 0xFF).toByte())
	}

	// Buffers bytes and flushes the buffer to the temp file once it is full
	private fun write(b: Byte) {
		// When the buffer is full, the byte is appended to a copy one byte longer, the whole copy
		// is flushed, and a fresh buffer starts at cursor 0.
		if (cursor < output.size) {
			output[cursor++] = b
		} else {
			output += b
			writeToFile()
			cursor = 0
			output = ByteArray(bufferSize)
		}
	}

	private fun writeToFile() {
		try {
			this.tempOutputStream?.write(output)
		} catch (e: IOException) {
			e.printStackTrace()
			onError?.invoke(Error(e.localizedMessage))
		}
	}

	/**
	 * The defaults in the companion are mutable and shared, so changing them affects every Builder
	 * created afterwards.
	 */
	class Builder {

		companion object {
			var SampleRate = 44100
			var BitsPerSample = 32
		}

		private var sampleRate: Int = SampleRate
		private var bitsPerSample: Int = BitsPerSample

		fun sampleRate(sampleRate: Int): Builder {
			this.sampleRate = sampleRate

			return this
		}

		fun bitsPerSample(bitsPerSample: Int): Builder {
			this.bitsPerSample = bitsPerSample

			return this
		}

		fun build(): Wave {
			val wave = Wave()
			wave.bitsPerSample = bitsPerSample
			wave.sampleRate = sampleRate
			return wave
		}
	}

}
