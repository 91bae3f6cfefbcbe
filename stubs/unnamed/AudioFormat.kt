// Stand-in for the audio converter's AudioFormat (AndroidAudioConverter, imported as unnamed.*): the formats the app names.
package unnamed

enum class AudioFormat {
    /**
     * Only two formats here; the library's enum also has others, such as MP3 and FLAC.
     */
    M4A, WAV;

    val format: String get() = name.lowercase()
}
