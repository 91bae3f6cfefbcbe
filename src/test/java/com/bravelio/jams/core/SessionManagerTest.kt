/*
 * Checks that SessionManager's settings persist across instances: a fresh instance first reports
 * the defaults, then each value set through a second instance must be read back unchanged by a
 * third.
 */
package com.bravelio.jams.core

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SessionManagerTest {
    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun valuesSurviveANewInstance() {
        val fresh = SessionManager(context)
        // Defaults on a fresh application: audio unmuted, age gate not passed, no library recents.
        assertFalse(fresh.getMuteAudio())
        assertFalse(fresh.ageGatePassed)
        assertNull(fresh.libraryRecents)

        // Values are written by one instance and read by another, so the test passes only if they
        // are stored, not merely held in the instance.
        SessionManager(context).apply {
            setMuteAudio(true)
            currentLibraryPosition = 3
            currentLibraryOffset = -40
            libraryRecents = """[{"soundPackId":"starterBeats"}]"""
            ageGatePassed = true
            userPassedOnboarding = true
        }

        val later = SessionManager(context)
        assertTrue(later.getMuteAudio())
        assertEquals(3, later.currentLibraryPosition)
        assertEquals(-40, later.currentLibraryOffset)
        assertEquals("""[{"soundPackId":"starterBeats"}]""", later.libraryRecents)
        assertTrue(later.ageGatePassed)
        assertTrue(later.userPassedOnboarding)
    }
}
