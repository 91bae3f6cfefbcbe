/*
 * Reads and writes the user's session flags and library position in a private SharedPreferences
 * file; every setter uses apply(), so later reads see the change at once while the disk write
 * happens in the background.
 */
package com.bravelio.jams.core

import android.content.Context

/** Flags and library state of the user's session, kept in SharedPreferences **/
class SessionManager(context: Context) {
    companion object {
        /**
         * Public so other code can open the same file; the key strings below are what is stored,
         * so renaming one loses the saved value.
         */
        const val PREFERENCES_NAME = "session"
        private const val MUTE_AUDIO = "muteAudio"
        private const val LIBRARY_POSITION = "currentLibraryPosition"
        private const val LIBRARY_OFFSET = "currentLibraryOffset"
        private const val LIBRARY_RECENTS = "libraryRecents"
        private const val AGE_GATE_PASSED = "ageGatePassed"
        private const val PASSED_ONBOARDING = "userPassedOnboarding"
        private const val AGE_ENTERED = "ageWasEntered"
        private const val EMAIL_ENTERED_OR_SKIPPED = "emailWasEnteredOrSkipped"
        private const val ACCEPTED_TOU = "userAcceptedTOU"
    }

    /**
     * Instances built from the same context read and write the same stored values.
     */
    private val prefs = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)

    /**
     * Defaults when nothing was saved: false for flags, 0 for the library position and offset,
     * null for the recents.
     */
    fun getMuteAudio() = prefs.getBoolean(MUTE_AUDIO, false)

    fun setMuteAudio(muteAudio: Boolean) = prefs.edit().putBoolean(MUTE_AUDIO, muteAudio).apply()

    var currentLibraryPosition: Int
        get() = prefs.getInt(LIBRARY_POSITION, 0)
        set(value) = prefs.edit().putInt(LIBRARY_POSITION, value).apply()

    var currentLibraryOffset: Int
        get() = prefs.getInt(LIBRARY_OFFSET, 0)
        set(value) = prefs.edit().putInt(LIBRARY_OFFSET, value).apply()

    /** JSON array of SoundPackHistory **/
    var libraryRecents: String?
        get() = prefs.getString(LIBRARY_RECENTS, null)
        set(value) = prefs.edit().putString(LIBRARY_RECENTS, value).apply()

    var ageGatePassed: Boolean
        get() = prefs.getBoolean(AGE_GATE_PASSED, false)
        set(value) = prefs.edit().putBoolean(AGE_GATE_PASSED, value).apply()

    var userPassedOnboarding: Boolean
        get() = prefs.getBoolean(PASSED_ONBOARDING, false)
        set(value) = prefs.edit().putBoolean(PASSED_ONBOARDING, value).apply()

    var ageWasEntered: Boolean
        get() = prefs.getBoolean(AGE_ENTERED, false)
        set(value) = prefs.edit().putBoolean(AGE_ENTERED, value).apply()

    var emailWasEnteredOrSkipped: Boolean
        get() = prefs.getBoolean(EMAIL_ENTERED_OR_SKIPPED, false)
        set(value) = prefs.edit().putBoolean(EMAIL_ENTERED_OR_SKIPPED, value).apply()

    var userAcceptedTOU: Boolean
        get() = prefs.getBoolean(ACCEPTED_TOU, false)
        set(value) = prefs.edit().putBoolean(ACCEPTED_TOU, value).apply()
}
