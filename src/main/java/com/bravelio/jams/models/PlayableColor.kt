package com.bravelio.jams.models

import kotlin.math.abs
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.max
import kotlin.math.min
import kotlin.math.pow
import kotlin.math.sin

/**
 * A color that can be calibrated and played, together with its position in the cartesian
 * HSV color space.
 */
class PlayableColor {
    var isEnabled = true
    var id: Int? = null
    var isEditable: Boolean = false
    var sound: Sound? = null

    var padColors: ColorUI? = null

    var isEdited: Boolean = false

    var isCurrentlyPlaying: Boolean = false
    var hsvCartesian: Point3D? = null

    /**
     * The cartesian point is computed once here, so later changes to padColors are not reflected
     * in it.
     */
    constructor(id: Int, isEditable: Boolean, padColors: ColorUI, sound: Sound?) {
        this.id = id
        this.isEditable = isEditable
        this.padColors = padColors
        this.sound = sound

        this.hsvCartesian = hsvCartesian(padColors.red, padColors.green, padColors.blue)
    }

    /**
     * Used for samples: id and sound stay null and isEnabled stays true.
     */
    constructor(red: Short, green: Short, blue: Short) {
        this.padColors = ColorUI(red, green, blue)
        this.hsvCartesian = hsvCartesian(red, green, blue)
    }

    /**
     * A value (z) below 0.05 counts as dark and switches distance to 3D. With no point, the color
     * is treated as not dark.
     */
    private fun useIn3D(): Boolean =
        this.hsvCartesian?.z?.let { it < valueThresholdFor3D } ?: false

    fun thetaDistance(color: PlayableColor?): Double {
        //Get the angle of a vector formed by the current color element and the origin
        //Get the angle of a vector formed by the compare color and the origin
        //Get the absolute value of the difference of those angles
        //Return the angular distance

        val selfVectorAngle = (this.hsvCartesian?.y ?: 0.0).let { y ->
            (this.hsvCartesian?.x ?: 0.0).let { x ->
                atan2(y, x)
            }
        }

        // A null color or missing point counts as the origin, where atan2(0, 0) is 0.
        val compareVectorAngle = (color?.hsvCartesian?.y ?: 0.0).let {y ->
            (color?.hsvCartesian?.x ?: 0.0).let {x ->
                atan2(y, x)
            }
        }

        // Takes the shorter way round the circle, so the result stays in [0, π]. For example,
        // angles 170° and -170° give 20°, not 340°.
        return abs(selfVectorAngle - compareVectorAngle).let { min(it, 2 * Math.PI - it) }
    }

    /**
     * Euclidean distance in the x-y (hue/saturation) plane, with value (z) added when in3D.
     * Missing points count as the origin.
     */
    fun distance(color: PlayableColor?, in3D: Boolean): Double {
        //Get the distance between color and self
        //Can calculate this in 2D or 3D determined by in3D
        //Return the distance

        val hue1xCoord = this.hsvCartesian?.x ?: 0.0
        val hue1yCoord = this.hsvCartesian?.y ?: 0.0
        val hue2xCoord = color?.hsvCartesian?.x ?: 0.0
        val hue2yCoord = color?.hsvCartesian?.y ?: 0.0

        return if (!in3D)
            ((hue2xCoord - hue1xCoord).pow(2.0) + (hue2yCoord - hue1yCoord).pow(2.0)).pow(0.5)
        else {
            val value1 = this.hsvCartesian?.z ?: 0.0
            val value2 = color?.hsvCartesian?.z ?: 0.0

            ((hue2xCoord - hue1xCoord).pow(2.0) + (hue2yCoord - hue1yCoord).pow(2.0) + (value2 - value1).pow(2.0)).pow(0.5)
        }
    }

    companion object {

        const val valueThresholdFor3D = 0.05

        /**
         * Returns null for a null or empty list. With a null colorSample every error is 0.0, so
         * the first color in the list is returned.
         */
        fun getClosestOfColors(calibratedColors: List<PlayableColor>?, colorSample: PlayableColor?, inGradientMode: Boolean): PlayableColor? {
            /*
            * returns the color in calibratedColors that is closest to colorSample
            * inGradientMode compares the hue angles (theta distance) instead of the cartesian distance.
            * The distance is calculated in 3D when the sample or the compared color is dark.
            */

            var smallestError = Double.POSITIVE_INFINITY
            var bestColor: PlayableColor? = null

            // The sample's darkness is checked once, but each candidate can still force 3D on its
            // own.
            val useIn3D: Boolean = colorSample?.useIn3D()?: false

            if (calibratedColors?.isNotEmpty() == true) {
                calibratedColors.forEach { calibratedColor ->
                    val calculateIn3D = calibratedColor.useIn3D() || useIn3D
                    var errorDouble = if (inGradientMode)
                        //Get the theta distance
                        colorSample?.thetaDistance(calibratedColor)?: 0.0
                    else
                        //Get the distance
                        colorSample?.distance(calibratedColor, calculateIn3D)?: 0.0

                    // Strict < keeps the earlier color when two errors are equal.
                    if (errorDouble < smallestError) {
                        smallestError = errorDouble
                        bestColor = calibratedColor
                    }

                }
            }

            return bestColor
        }

        /**
         * Calculates the cartesian values of a hue and value on the HSV color space.
         *
         *
         * Hue becomes represented by angle in radians, saturation by the distance from
         * the origin and value by the z coordinate.
         *
         * @param r the red component of the rgb color
         * @param g the green component of the rgb color
         * @param b the blue component of the rgb color
         */
        fun hsvCartesian(r: Short, g: Short, b: Short): Point3D? {
            // Normalizes each channel to 0..1, e.g. 255 becomes 1.0.
            val normalizedR = r.toFloat() / 255.0f
            val normalizedG = g.toFloat() / 255.0f
            val normalizedB = b.toFloat() / 255.0f

            val max = max(max(normalizedR, normalizedG), normalizedB)
            val delta = max - min(min(normalizedR, normalizedG), normalizedB)

            // Grays (delta 0) have no hue and get 0; their magnitude is 0 anyway.
            val hue = if (delta == 0.0f)
                (0.0f)
            else if (max == normalizedR)
                (normalizedG - normalizedB) / delta
            else if (max == normalizedG)
                // Hue is measured in 60° sectors: red-max colors fall near 0, green-max near 2 and
                // blue-max near 4.
                2 + (normalizedB - normalizedR) / delta
            else
                4 + (normalizedR - normalizedG) / delta

            // Red-max hue is negative when blue exceeds green, so 2π is added. For example, hue
            // -0.5 gives -π/6, which becomes 11π/6.
            val theta = (hue * (Math.PI / 3.0).toFloat()).let { if (it < 0) it + (Math.PI * 2).toFloat() else it }

            // Black has max 0, so saturation is set to 0 instead of dividing by zero.
            val magnitude = if (max.equals(0.0f))
                0.0f
            else
                delta / max

            // Saturation is the radius, hue the angle and value the height. Pure green (0, 255, 0)
            // gives about (-0.5, 0.866, 1).
            return Point3D().apply {
                x = cos(theta.toDouble()) * magnitude.toDouble()
                y = magnitude.toDouble() * sin(theta.toDouble())
                z = max.toDouble()
            }
        }
    }

}
