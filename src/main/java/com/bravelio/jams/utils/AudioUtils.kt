/*
 * Computes the loudness of audio samples as mean absolute amplitude, as RMS, and as a per-chunk
 * RMS series for a WAV file, which is built off the main thread for WaveFormView.
 */
package com.bravelio.jams.utils

import com.bravelio.jams.core.Wave
import com.bravelio.jams.extensions.toShortArray
import com.bravelio.jams.views.customViews.WaveFormView

import java.io.File
import java.io.FileInputStream

import org.jetbrains.anko.doAsync

object AudioUtils {

    /**
     * Mean of absolute byte values, e.g. [10, -20, 30] gives 60 / 3 = 20.0; an empty array gives 0
     * / 0f, which is NaN.
     */
    fun calculateDecibel(buf: ByteArray): Float {
        var sum = 0

        val sz = buf.size
        for (i in 0 until sz) {
            sum += Math.abs(buf[i].toInt())
        }

        return sum / sz.toFloat()
    }

    fun calculateDecibel(buf: ShortArray): Float {
        var sum = 0
        for (b in buf) {
            sum += Math.abs(b.toInt())
        }
        return sum / buf.size.toFloat()
    }

    /**
     * Scales each sample by 32767 before squaring, so two samples of 16384 and -16384 give about
     * 0.5.
     */
    fun calculateRms(buf: ShortArray): Float {
        var sum = 0.0

        for (sample in buf) {
            val normalized = sample.toDouble() / Short.MAX_VALUE.toFloat()
            sum += normalized * normalized
        }
        val sz = buf.size
        val rms = Math.sqrt(sum / sz)

        return rms.toFloat()
    }

    /**
     * A 44,044-byte file with 100 bins reads 440 bytes per chunk, giving 100 RMS values after the
     * header; onFinished runs on the background thread and never runs for a null or missing file.
     */
    fun calculateRms(file: File?, onFinished: (FloatArray) -> Unit) {

        if (file != null && file.exists()) {
            val numberBins = WaveFormView.getBinsCount()
            val readSize = (file.length().toInt() / numberBins)
            val out = ArrayList<Float>()
            doAsync {
                FileInputStream(file).use { fin ->
                    // skip the 44-byte WAV header
                    fin.skip(Wave.WavHeaderSize.toLong())
                    val byteArrayReading = ByteArray(readSize)


                    // A file shorter than the bin count gives readSize 0, so onFinished gets an
                    // empty array.
                    while (readSize > 0 && fin.read(byteArrayReading) != -1) {
                        val rms = calculateRms(byteArrayReading.toShortArray())
                        out.add(rms)
                    }
                }

                onFinished.invoke(out.toFloatArray())
            }

        }
    }
}
