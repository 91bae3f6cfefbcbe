/*
 * Holds app-wide constants in one companion object: server endpoints, asset and storage folder
 * names, preference keys, network and ring timeouts, and default sound pack paths. Other utilities
 * read them directly. CoreUtils.InternetCheck takes its probe host, port and connect timeout from
 * here, and FileUtils takes the recordings folder name.
 */
package com.bravelio.jams.utils

class Constants {

    companion object {

        //Server values
        const val FIRMWARE_BASE_URL = "https://cms-api.example/api/v1/products/specdrums/content_packs/nordic_main_app_ota/versions/"
        var FIRMWARE_VERSION_URL = if("".isBlank()) "published" else "qa?key="
        val firmwareVersionInfoUrl = if("".isBlank()) "%s" else "%s?key="
        const val SAVE_USER_EMAIL_URL = "https://api.example/v2/signups/signup/"


        //Age validation
        const val AGE_VALIDATION_URL = "https://agegate.example/"

        // rings and sound packs
        const val FIRMWARE_FOLDER = "firmware"
        const val SOUND_PACKS_FOLDER = "m4aSoundPacks"
        const val MAX_SAMPLE_DURATION_SECONDS = 10
        const val PADS_COUNT = 12

        // Shared Preference keys
        const val SOUND_PACK = "SOUND_PACK"
        const val TAB_UNSELECTED = "UNSELECTED"
        const val SHARE_PREFERENCE_SOUNDS_DOWNLOADED = "SHARE_PREFERENCE_SOUNDS_DOWNLOADED"

        // connection
        const val CONNECTION_HANDLER_TIMEOUT: Long = 48 * 1000
        const val FIRMWARE_UPDATE_TIMEOUT = 48 * 1000L
        /**
         * Passed to Socket.connect by InternetCheck, where the timeout is in milliseconds, so the
         * probe waits at most 1.5 s.
         */
        const val CONNECTION_TIMEOUT = 1500
        /**
         * InternetCheck connects to this port on CONNECTION_TEST_URL, which a system property can
         * override.
         */
        const val CONNECTION_TEST_PORT = 53
        const val CONNECTION_TEST_URL = "8.8.8.8"
        const val RINGS_CONNECTION_TIMEOUT = 10000L
        const val RINGS_CONNECTION_MAX_RETRY_COUNT = 2

        // color identification
        const val COLOR_IDENTIFICATION_REPORT_THRESHOLD = 230.0 / 255.0

        //Default sound pack
        const val DEFAULT_SOUND_PACK_SOUNDS_FOLDER = "defaultSoundPack/Sounds/"
        const val DEFAULT_SOUND_PACK_INFO = "defaultSoundPack/info.json"
        /**
         * Lies inside DEFAULT_SOUND_PACK_SOUNDS_FOLDER, so copying it with
         * FileUtils.copyAssetToFileSystem stores it as just "nil_sound.wav".
         */
        const val NIL_SOUND_FILENAME = "defaultSoundPack/Sounds/nil_sound.wav"

        // Recordings
        const val RECORDINGS_FOLDER = "RECORDINGS"
        const val SONGS_FOLDER = "SONGS"
        const val SONG_TEMP_FILE_NAME = "recording"
        const val DB_NAME = "specdrums"
    }
}
