/*
 * Holds the pad grid's state as LiveData: the list of playable colors, the pad being edited, the
 * last edited pad and the edit-mode flag. Loading a sound pack reads the color list saved as JSON
 * in default shared preferences. When nothing is saved it uses the defaults from
 * SoundPacksViewModel, then gives each color a sound by position from the pack's preset sounds.
 * Edits through setCurrentPadSound or setCurrentPadColor change the pad held in
 * editingPlayableColor and then go through setEdited, which writes the whole list back to
 * preferences. soundPackViewModel must be set for discard, reset and unsaved-change marking to
 * reach the pack.
 */
package com.bravelio.jams.viewmodel

import android.app.Application
import android.arch.lifecycle.AndroidViewModel
import android.arch.lifecycle.MutableLiveData
import android.preference.PreferenceManager
import com.google.gson.GsonBuilder
import com.bravelio.jams.JamsApplication
import com.bravelio.jams.core.AudioEngine
import com.bravelio.jams.core.SessionManager
import com.bravelio.jams.models.ColorPalette
import com.bravelio.jams.models.ColorUI
import com.bravelio.jams.models.PlayableColor
import com.bravelio.jams.models.RingColor
import com.bravelio.jams.models.Sound
import com.bravelio.jams.models.SoundPack
import com.bravelio.jams.models.SoundType
import com.bravelio.jams.utils.Analytics

class PadsViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Every use goes through a safe call, so while this is null the pack-side updates are silently
     * skipped.
     */
    var soundPackViewModel: SoundPacksViewModel? = null
    var editingPlayableColor = MutableLiveData<PlayableColor?>()
    var editedPlayableColor = MutableLiveData<PlayableColor?>()
    var playableColors = MutableLiveData<ArrayList<PlayableColor>>()
    var isEditing = MutableLiveData<Boolean>()


    init {
        // Starting with an empty list gives saveColorsConfig a non-null value to serialize before
        // any pack is loaded.
        playableColors.value = ArrayList()
    }

    fun setEditing(editing: Boolean) {
        isEditing.value = editing
    }

    /**
     * The overload is chosen by argument type: a Boolean toggles edit mode, while a PlayableColor
     * or null selects the pad being edited.
     */
    fun setEditing(playableColor: PlayableColor?) {
        this.editingPlayableColor.value = playableColor
    }

    fun setEdited(playableColor: PlayableColor?) {
        this.editedPlayableColor.value = playableColor
        // Saving after every edit keeps the stored config equal to the whole current list, not
        // just the edited pad.
        saveColorsConfig()
    }

    /**
     * Save the whole config of the current playableColors
     */
    private fun saveColorsConfig() {
        val toSave = playableColors.value
        if (toSave != null) {
            val gson = GsonBuilder().create()
            val colorConfig = gson.toJson(toSave)
            val prefs =
                PreferenceManager.getDefaultSharedPreferences(getApplication<Application>())
            val editor = prefs.edit()
            editor.putString(COLOR_CONFIG, colorConfig)
            // commit writes synchronously on the calling thread, and its success result is
            // ignored.
            editor.commit()
        }
    }

    private fun removeSavedColorConfig() {
        val prefs = PreferenceManager.getDefaultSharedPreferences(getApplication<Application>())
        val editor = prefs.edit()
        editor.remove(COLOR_CONFIG)
        editor.commit()
    }

    /**
     * Should return null if there is not already a color saved (at first launch for example)
     */
    private fun getSavedPlayableColors(): ArrayList<PlayableColor>? {
        val prefs = PreferenceManager.getDefaultSharedPreferences(getApplication<Application>())
        // Checking contains first separates a key that was never saved, while a stored null string
        // still yields null.
        if (prefs.contains(COLOR_CONFIG)) {
            val json = prefs.getString(COLOR_CONFIG, null) ?: return null
            val gson = GsonBuilder().create()
            val playableColorsToReturn = gson.fromJson(json, Array<PlayableColor>::class.java)
            val arrayList = ArrayList<PlayableColor>()
            arrayList.addAll(playableColorsToReturn)
            // Clears isEdited on every restored pad so flags stored in the JSON do not carry into
            // the loaded list.
            for (playableColor in arrayList) {
                playableColor.isEdited = false
            }
            return arrayList
        }
        return null
    }

    fun discardChanges() {
        editedPlayableColor.value = null
        editingPlayableColor.value = null
        // Clears both edit slots and asks the linked pack model to discard its own changes as
        // well.
        soundPackViewModel?.discardChanges()
    }

    /**
     * A null pack is ignored and leaves the current list unchanged.
     */
    fun setCurrentSoundPack(soundPack: SoundPack?) {
        soundPack?.let {
            loadPlayableColors(it)
        }
    }

    private fun loadPlayableColors(soundPack: SoundPack) {
        var playableColorsToReturn = getSavedPlayableColors()
        if (playableColorsToReturn == null) {
            playableColorsToReturn = SoundPacksViewModel.getDefaultPlayableColors()
        }
        // Sounds are assigned before the list is published, so observers never receive colors that
        // are missing their pack sounds.
        loadSounds(soundPack, playableColorsToReturn)
        playableColors.value = playableColorsToReturn
    }

    fun resetColorsConfiguration() {
        val defaultPlayableColors = SoundPacksViewModel.getDefaultPlayableColors()
        // If no pack model or current pack is available, the defaults are published without being
        // given pack sounds.
        soundPackViewModel?.currentSoundPack?.value?.let {
            loadSounds(it, defaultPlayableColors)
        }
        playableColors.value = defaultPlayableColors
        // Removing the saved key makes the next loadPlayableColors fall back to the defaults as
        // well.
        removeSavedColorConfig()
    }

    private fun loadSounds(
        soundPack: SoundPack,
        playableColorsToReturn: ArrayList<PlayableColor>
    ) {
        val sounds = SoundPacksViewModel.getDefaultPresetSounds(soundPack)
        // Pairs sounds and colors by index: with 5 colors and 3 sounds, colors 3 and 4 get a null
        // sound, and extra sounds are ignored.
        playableColorsToReturn.forEachIndexed { index, playableColor ->
            playableColor.sound = sounds.getOrNull(index)
        }
    }

    fun setCurrentPadSound(sound: Sound) {
        // Choosing the pad's current sound again does nothing, with no save and no analytics
        // event. With no pad being edited, the safe calls skip the changes, but setEdited(null)
        // still clears the edited slot and saves.
        if (sound.id != editingPlayableColor.value?.sound?.id) {
            editingPlayableColor.value?.isEdited = true
            editingPlayableColor.value?.sound = sound
            setEdited(editingPlayableColor.value)
            soundPackViewModel?.currentSoundPack?.value?.hasUnsavedChanges = true
            val soundName = sound.name
            if (soundName != null && sound.type == SoundType.RECORDED_SOUND.value) {
                // If we add a recorded sound, save it to the soundpack sounds map
                soundPackViewModel?.currentSoundPack?.value?.sounds?.put(soundName, sound)
            }
            val analytics = Analytics()
            analytics.logSoundChange(sound)
        }
    }

    /**
     * Unlike the sound change, a color is always applied, enables the pad and is logged, even when
     * it is unchanged.
     */
    fun setCurrentPadColor(color: ColorUI) {
        editingPlayableColor.value?.isEdited = true
        editingPlayableColor.value?.padColors = color
        editingPlayableColor.value?.isEnabled = true
        setEdited(editingPlayableColor.value)
        val analytics = Analytics()
        analytics.logCustomColorSet(color.red.toInt(), color.green.toInt(), color.blue.toInt())
    }

    /**
     * Adds one RingColor per pad in list order, so palette index matches pad index. A pad without
     * padColors adds a default RingColor whose isEnabled is not taken from the pad.
     */
    fun getActiveColorPalette(): ColorPalette {
        val activeColorPalette = ColorPalette()
        playableColors.value?.forEach { playableColor ->
            val color = RingColor()
            // These are local vars assigned inside a lambda, so Kotlin cannot smart-cast them
            // after the null check, hence the !! below.
            var red: Short? = null
            var green: Short? = null
            var blue: Short? = null
            playableColor.padColors?.let {
                red = it.red
                green = it.green
                blue = it.blue
            }
            if (red != null && green != null && blue != null) {
                color.red = red!!
                color.green = green!!
                color.blue = blue!!
                color.isEnabled = playableColor.isEnabled
            }
            activeColorPalette.colors.add(color)
        }
        return activeColorPalette
    }

    companion object {
        /**
         * Preference key holding the JSON array of playable colors.
         */
        const val COLOR_CONFIG = "colorConfig"
    }

    fun muteAudio(audioEngine: AudioEngine) {
        // Stores the mute flag in the session first, then applies it to the engine.
        SessionManager(JamsApplication.context).setMuteAudio(true)
        audioEngine.muteAll()
    }

    fun unmuteAudio(audioEngine: AudioEngine) {
        SessionManager(JamsApplication.context).setMuteAudio(false)
        audioEngine.unmuteAll()
    }
}
