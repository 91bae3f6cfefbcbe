/*
 * Draws a bar-style volume meter from amplitude values passed to receive. The values are grouped
 * into a fixed number of equal-width bins. Each bar is centred in its slot, has a thin divider at
 * its left edge, and takes its colour from the top row of a gradient bitmap at the bar's
 * horizontal fraction. In live mode, bars appear left to right as values arrive. With fillBar or
 * isPlaying, the whole buffer is spread across every bin. A white line marks the playhead while
 * playing, or the slot after the last bar while recording.
 */
package com.bravelio.jams.views.customViews

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.util.AttributeSet
import android.util.Log
import android.util.TypedValue
import android.view.View

import com.bravelio.jams.R

import org.jetbrains.anko.runOnUiThread

import kotlin.math.max
import kotlin.math.min

class WaveFormView : View {

    companion object {
        /**
         * Shared default for each new view's binsCount, returned by getBinsCount; changing
         * binsCount on one instance leaves it unchanged.
         */
        private var defaultBinsCount = 100

        fun getBinsCount(): Int = defaultBinsCount
    }

    private var binWidth: Float = 0f
    var fillBar = false
    var isPlaying = false
    var isRecording = false
    var playingPercent: Float = 0f
    var progress: Float = 0f
    var binsCount: Int = defaultBinsCount
    val maxAmplitudeValue: Float = 0.9f
    val minAmplitudeValue: Float = 0.05f
    /**
     * Set to 1dp in pixels in the constructor; it is both the divider width and the gap between
     * bars.
     */
    private var binDistance: Int = 1
    private var binDividerColor: Int = Color.BLACK
    /**
     * In live mode bar i reads value i * samplesPerBin, so with 2 only every other received value
     * is shown.
     */
    var samplesPerBin = 2
    private val dividerPaint = Paint()
    private val linePaint = Paint()
    private val amplitudeValues = ArrayList<Float>()
    private var gradientReferenceImage: Bitmap

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        dividerPaint.color = binDividerColor
        dividerPaint.isAntiAlias = true
        linePaint.strokeCap = Paint.Cap.ROUND
        linePaint.isAntiAlias = true

        binDistance = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, 1f, this.resources.displayMetrics
        ).toInt()

        gradientReferenceImage = BitmapFactory.decodeResource(resources, R.drawable.sample_record_gradient)
    }

    override fun draw(canvas: Canvas?) {
        super.draw(canvas)
        if (canvas == null) return

        // Example: width 1080px, binDistance 3px, 100 bins gives (1080 - 300) / 100 = 7.8px per
        // bar; the stroke uses this width so each bar fills its slot beside the divider.
        binWidth = (width - binDistance * binsCount) / binsCount.toFloat()
        linePaint.strokeWidth = binWidth
        for (i in 0..binsCount - 1) {
            drawLinesForRecordedSound(canvas, i)
        }
    }

    private fun drawLinesForRecordedSound(canvas: Canvas, bin: Int) {
        // Bin 10 in that example starts at 10 * (7.8 + 3) = 108px.
        val binPosition = (bin * (binWidth + binDistance)).toInt()
        val divider = Rect(binPosition, 0, (binPosition + binDistance), height)
        dividerPaint.color = binDividerColor
        canvas.drawRect(divider, dividerPaint)

        // Number of bins that have data: all of them with fillBar, otherwise whole groups of
        // samplesPerBin, so 25 values with 2 per bin give 12 bars.
        val limit: Int
        if(fillBar)
            limit = binsCount
        else
            limit = amplitudeValues.size / samplesPerBin

        if (limit > bin) {
            val amplitude = getAmplitude(bin)
            val lineHeight = Math.min(height,(height * amplitude).toInt())
            val lineX = binPosition.toFloat() + binWidth / 2
            val startY = (height - lineHeight) / 2f

            // Bar color is sampled from the gradient image at the bar's relative x position
            val normalizedX = lineX / width.toFloat()
            var pixelPositionX = normalizedX * gradientReferenceImage.width

            val color = getPixelColor(pixelPositionX.toInt(), 0)
            // When the pixel is out of range, the bar keeps linePaint's previous colour, which may
            // be the white of the playhead line.
            color?.let { linePaint.color = it}
            canvas.drawLine(lineX, startY, lineX, startY + lineHeight, linePaint)
        }

        // && binds tighter than ||, so while playing the line is redrawn at the same x in every
        // bin; while only recording it appears just at the first empty bin.
        if (limit == bin && showCurrentPositionLine() || isPlaying) {
            var positionX = (binPosition - binWidth / 2)
            if (isPlaying) {
                positionX = playingPercent * width
            }
            linePaint.color = Color.WHITE
            canvas.drawLine(positionX, 0f, positionX, height.toFloat(), linePaint)
        }
    }

    private fun getAmplitude(index: Int): Float {
        val i = getIndex(index)
        if (i < amplitudeValues.size) {
            val recordedVal = amplitudeValues[i]
            // Raw volume is divided by 60 and clamped to 0.05..0.9, e.g. 30 gives 0.5, 3 gives
            // 0.05, 90 gives 0.9, so a bar never vanishes or fills the full height.
            var normalizedAmplitude = recordedVal / 60f
            Log.i("amplitude", "amplitude: $normalizedAmplitude")
            normalizedAmplitude = max(minAmplitudeValue, normalizedAmplitude)
            normalizedAmplitude = min(maxAmplitudeValue, normalizedAmplitude)
            return normalizedAmplitude
        } else {
            return 0f
        }
    }

    private fun getIndex(index: Int): Int {
        val actualIndex = index * samplesPerBin
        if (fillBar || isPlaying)
            // Stretched mapping, e.g. 500 values over 100 bins sends bin 7 to value 35; live mode
            // would read 7 * 2 = 14.
            return (amplitudeValues.size.toFloat() / binsCount * index).toInt()
        else
            return actualIndex
    }

    private fun showCurrentPositionLine(): Boolean {
        return isPlaying || isRecording
    }

    fun setWaveformData(waveForm: ByteArray) {
        invalidate()
    }

    fun receive(volume: Float) {
        amplitudeValues.add(volume)
        // The list is appended on the caller's thread, but invalidate is posted through
        // runOnUiThread, so receive can be called off the main thread.
        context.runOnUiThread {
            invalidate()
        }
    }

    fun getPixelColor(x: Int, y: Int): Int? {
        if (x >= 0 && x < gradientReferenceImage.width && y >= 0 && y < gradientReferenceImage.height) {
            return gradientReferenceImage.getPixel(x, y)
        }
        return null
    }

    fun reset() {
        // Returns to live mode with an empty buffer; isPlaying and isRecording are left as they
        // are.
        fillBar = false
        amplitudeValues.clear()
        invalidate()
    }
}
