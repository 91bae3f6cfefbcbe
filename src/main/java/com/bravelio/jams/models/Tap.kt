/*
 * Holds one tap: its color class, its intensity, its RGB components and its ring.
 */
package com.bravelio.jams.models

class Tap {
    var colorClassificationId: Short = -1
    var tapIntensity: Ring.TapIntensity = Ring.TapIntensity.NORMAL_TAP
    var red: Short = 0
    var green: Short = 0
    var blue: Short = 0
    var ring: Ring? = null
}
