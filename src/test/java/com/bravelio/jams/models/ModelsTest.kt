/*
 * Checks three model rules without Android: a ColorPalette built from raw shorts converts back to
 * the same array, each new SoundPack gets its own automatic id and a pack never opened sorts
 * before one with an open date, and PlayableColor.thetaDistance gives two nearly identical cyans a
 * small distance.
 */
package com.bravelio.jams.models

import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertSame
import org.junit.Test
import java.util.Date

/** The rules of the models that pads, rings and the library rest on. */
class ModelsTest {
    @Test
    fun aPaletteReadFromTheRingIsWrittenBackTheSame() {
        // Twelve groups of four values, 48 shorts in all; for example group 0 is 0, 10, 100, 200
        // and group 11 is 11, 21, 111, 211.
        val raw = (0 until 12).flatMap { listOf(it, 10 + it, 100 + it, 200 + it) }.map { it.toShort() }.toShortArray()
        assertArrayEquals(raw, ColorPalette(raw).convertToData())
    }

    @Test
    fun soundPacksGetTheirOwnIdsAndSortWithoutADate() {
        assertNotEquals(SoundPack().autoSoundPackID, SoundPack().autoSoundPackID)
        val opened = SoundPack().apply { dateOpened = Date(1000) }
        val never = SoundPack()
        // assertSame requires the very instance with no dateOpened to come first, not merely an
        // equal one.
        assertSame(never, listOf(opened, never).sorted().first())
    }

    @Test
    fun huesEitherSideOfCyanAreClose() {
        val greenishCyan = PlayableColor(0, 255, 250)
        val bluishCyan = PlayableColor(0, 250, 255)
        // Expects a distance of 0.04, within 0.01 either way.
        assertEquals(0.04, greenishCyan.thetaDistance(bluishCyan), 0.01)
    }
}
