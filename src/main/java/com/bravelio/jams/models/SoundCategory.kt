/*
 * Sound categories, each carrying an integer code from 0 to 5.
 */
package com.bravelio.jams.models

enum class SoundCategory(val value: Int) {
    DRUMS(0x00), BASS(0x01), MELODIC(0x02), PERCUSSION(0x03), VOCALS(0x04), FX(0x05)
}
