package com.bravelio.jams.models

/**
 * Quantization settings, each carrying a fixed integer in value.
 */
enum class SoundQuantization(val value: Int) {
    NO_SOUND_QUANTIZATION(0),
    QUARTER_NOTE(5),
    EIGHT_NOTE(7),
    SIXTEENTH_NOTE(9)
}
