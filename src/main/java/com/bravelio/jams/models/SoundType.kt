package com.bravelio.jams.models

/**
 * Sound kinds, each with an integer code from 0 to 2.
 */
enum class SoundType(val value: Int) {
    SAMPLE(0), LOOP(1), RECORDED_SOUND(2)
}
