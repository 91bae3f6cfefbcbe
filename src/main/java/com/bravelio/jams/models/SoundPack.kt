/*
 * Models one sound pack: its metadata, its sound and preset maps, and its download progress. It
 * also picks a display name by locale and defines equality by id and ordering by open date. The
 * copy constructor assigns the same map and localization references, so a copy and its source
 * share those objects.
 */
package com.bravelio.jams.models

import com.bravelio.jams.JamsApplication
import java.io.Serializable
import java.util.Date
import java.util.HashMap
import java.util.Locale
import java.util.concurrent.atomic.AtomicInteger

class SoundPack : Serializable, Comparable<SoundPack> {
    companion object {
        /**
         * Shared by every instance, so each construction, copies included, advances it once.
         */
        private val count = AtomicInteger(0)
    }

    var bpm: Float? = null
    var artworkPath: String? = null
    /**
     * Starts at 1 for the first pack built. The copy constructor then overwrites it with the
     * source's value.
     */
    var autoSoundPackID: Int = count.incrementAndGet()
    var name: String? = null
    var sounds: HashMap<String, Sound>? = null
    var presets: HashMap<String, Preset>? = null
    var state: DownloadState? = null
    var dateOpened: Date? = null
    var hasUnsavedChanges: Boolean? = false
    var originalSoundpackId: Int? = null
    var id: String? = null
    var isCustom: Boolean? = false
    var artist: String? = null
    var packDescription: String? = null
    var genre: String? = null
    var downloadPercent: Float = 0.0f
    var new: Boolean = false
    var localization: Localization? = null
    constructor()
    constructor(soundPack: SoundPack) {
        autoSoundPackID = soundPack.autoSoundPackID
        artworkPath = soundPack.artworkPath
        bpm = soundPack.bpm
        name = soundPack.name
        presets = soundPack.presets
        sounds = soundPack.sounds
        state = soundPack.state
        hasUnsavedChanges = soundPack.hasUnsavedChanges
        originalSoundpackId = soundPack.originalSoundpackId
        id = soundPack.id
        isCustom = soundPack.isCustom
        artist = soundPack.artist
        packDescription = soundPack.packDescription
        genre = soundPack.genre
        downloadPercent = soundPack.downloadPercent
        new = soundPack.new
        localization = soundPack.localization
    }

    /**
     * A custom pack returns name. Any other pack, including one whose isCustom is null, looks up
     * the entry for the system locale. Example: locale "zh" with script "Hans" gives zhCN. Locale
     * "zh" with no script gives zhTW.
     */
    fun soundPackName(): String? {
        var packName: String? = when (isCustom) {
            true -> name
            else -> when (JamsApplication.systemLocale) {
                "de" -> localization?.de
                "en" -> localization?.en
                "es" -> localization?.es
                "fr" -> localization?.fr
                "it" -> localization?.it
                "ja" -> localization?.ja
                "ko" -> localization?.ko
                "pt" -> localization?.ptBR // pt-BR for every Portuguese locale
                "zh" -> {
                    // zh-CN || zh-TW
                    if (Locale.getDefault().script == "Hans") localization?.zhCN else localization?.zhTW
                }
                else -> name
            }
        }
        // Covers a missing localization, a null entry, and a custom pack with a null name (which
        // stays null).
        if (packName == null) packName = name
        return packName
    }

    /**
     * Only id is compared, so two packs with null ids are equal.
     */
    override fun equals(other: Any?): Boolean {
        return if (other is SoundPack)
            this.id == other.id
        else
            false
    }

    /**
     * Matches equals, and a null id hashes to 0.
     */
    override fun hashCode() = id?.hashCode() ?: 0

    override fun compareTo(other: SoundPack) =
            if (dateOpened == null || other.dateOpened == null)
                /**
                 * compareValues orders a null date before any non-null date and treats two nulls
                 * as equal.
                 */
                compareValues(dateOpened, other.dateOpened)
            else
                dateOpened!!.compareTo(other.dateOpened)
}
