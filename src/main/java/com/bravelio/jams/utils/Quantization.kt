/*
 * Grid choices for loop timing. value is a numeric code, while LoopSettings maps each constant to
 * its ticks per beat. NINETY_SIXTH_NOTE is what NONE is counted as.
 */
package com.bravelio.jams.utils

enum class Quantization(val value: Int){
    NONE(0),
    QUARTER_NOTE(1),
    EIGHT_NOTE(2),
    EIGHT_TRIPLET(3),
    SIXTEENTH_NOTE(4),
    SIXTEENTH_TRIPLET(5),
    THIRTY_SECOND_NOTE(6),
    THIRTY_SECOND_TRIPLET(7),
    NINETY_SIXTH_NOTE(8)
}
