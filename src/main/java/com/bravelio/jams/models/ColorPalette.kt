/*
 * Converts between a flat short array of four values per pad (index, red, green, blue) and a list
 * of RingColor objects. The array constructor reads all PADS_COUNT groups. convertToData rebuilds
 * the same backing list, but writes only the enabled colors.
 */
package com.bravelio.jams.models

import com.bravelio.jams.utils.Constants
import java.util.ArrayList

class ColorPalette {
    var colors: ArrayList<RingColor> = arrayListOf()

    var isDefault: Boolean = false
    private var rawColorPalette: ArrayList<Short> = arrayListOf()

    constructor() {

    }

    constructor(rawColorPalette: ShortArray) {
        this.rawColorPalette.clear()
        for(i in rawColorPalette) {
            this.rawColorPalette.add(i)
        }

        (0 until Constants.PADS_COUNT).mapTo(colors) { i ->
            RingColor().apply {
                // The input must hold at least PADS_COUNT × 4 values. For example, pad 2 reads
                // positions 8 to 11.
                index = rawColorPalette[i * 4]
                red   = rawColorPalette[i * 4 + 1]
                green = rawColorPalette[i * 4 + 2]
                blue  = rawColorPalette[i * 4 + 3]
            }
        }
    }

    fun convertToData(): ShortArray {
        rawColorPalette.clear()

        (0 until Constants.PADS_COUNT).forEach { i ->
            if (i < colors.size && colors[i].isEnabled) {
                val color = colors[i]
                rawColorPalette.apply {
                    // The list position is written as the index, not the color's own index field.
                    add(i.toShort())
                    add(color.red)
                    add(color.green)
                    add(color.blue)
                }
            }
        }
        return rawColorPalette.toShortArray()
    }
}
