package com.bravelio.jams.utils

import com.amplitude.api.Amplitude
import com.bravelio.jams.models.Song
import com.bravelio.jams.models.Sound
import com.bravelio.jams.models.SoundPack

import org.json.JSONException
import org.json.JSONObject

class Analytics{

    fun logSoundPackChosen (soundPack: SoundPack) {
        val eventProperties = JSONObject()
        try {
            eventProperties.put(Analytics.EventProperties.SoundPackName.value, soundPack.name)
            Amplitude.getInstance().logEvent(Analytics.Events.SoundPackChosen.value, eventProperties)
        } catch (e: JSONException) {

        }
    }
    fun logSoundPackSessionEnded (soundPack: SoundPack, duration: Int) {
        val eventProperties = JSONObject()
        try {
            eventProperties.put(Analytics.EventProperties.SoundPackName.value, soundPack.name)
            eventProperties.put(Analytics.EventProperties.SessionLength.value, duration)
            Amplitude.getInstance().logEvent(Analytics.Events.SoundPackSessionEnd.value, eventProperties)
        } catch (e: JSONException) {

        }
    }

    fun logCustomColorSet (red: Int,green: Int, blue: Int) {
        val eventProperties = JSONObject()
        try {
            eventProperties.put(Analytics.EventProperties.SelectedColorRGB.value, "red: ${red}, green: ${green}, blue:${blue}")
            Amplitude.getInstance().logEvent(Analytics.Events.CustomColorSet.value, eventProperties)
        } catch (e: JSONException) {

        }
    }

    fun logSoundChange (sound: Sound) {
        val eventProperties = JSONObject()
        try {
            eventProperties.put(Analytics.EventProperties.SoundName.value, sound.name)
            Amplitude.getInstance().logEvent(Analytics.Events.SoundChange.value, eventProperties)
        } catch (e: JSONException) {

        }
    }

    fun logSampleRecordingCreated (sound: Sound) {
        val eventProperties = JSONObject()

        try {
            val length = sound.duration
            eventProperties.put(Analytics.EventProperties.SoundName.value, sound.name)
            eventProperties.put(Analytics.EventProperties.Length.value, length)
            Amplitude.getInstance().logEvent(Analytics.Events.SampleRecordingCreated.value, eventProperties)
        } catch (e: JSONException) {

        }
    }

    fun logSongRecordingCreated (song: Song) {
        val eventProperties = JSONObject()
        try {
            eventProperties.put(Analytics.EventProperties.SongName.value, song.name)
            Amplitude.getInstance().logEvent(Analytics.Events.SongRecordingCreated.value, eventProperties)
        } catch (e: JSONException) {

        }
    }

    fun logSoundPackSaved (soundPack: SoundPack) {
        val eventProperties = JSONObject()
        try {
            eventProperties.put(Analytics.EventProperties.SoundPackName.value, soundPack.name)
            Amplitude.getInstance().logEvent(Analytics.Events.SoundPackSaved.value, eventProperties)
        } catch (e: JSONException) {

        }
    }

    fun logSoundRecordingCreated (lenght: Int) {
        val eventProperties = JSONObject()
        try {
            eventProperties.put(Analytics.EventProperties.Length.value, lenght)
            Amplitude.getInstance().logEvent(Analytics.Events.SampleRecordingCreated.value, eventProperties)
        } catch (e: JSONException) {

        }
    }


    fun logRingsDetected (count: Int) {
        val eventProperties = JSONObject()
        try {
            eventProperties.put(Analytics.EventProperties.Count.value, count)
            Amplitude.getInstance().logEvent(Analytics.Events.RingsDetected.value, eventProperties)
        } catch (e: JSONException) {

        }
    }

    fun logMutedPressed (isMuted: Boolean) {
        val eventProperties = JSONObject()
        try {
            eventProperties.put(Analytics.EventProperties.IsMuted.value, isMuted)
            Amplitude.getInstance().logEvent(Analytics.Events.MutedPressed.value, eventProperties)
        } catch (e: JSONException) {

        }
    }

    fun logTransition (modeName: String, previousModeName:String, previousModeDuration: Int) {
        val eventProperties = JSONObject()
        try {
            eventProperties.put(Analytics.EventProperties.ModeName.value, modeName)
            eventProperties.put(Analytics.EventProperties.PreviousMode.value, previousModeName)
            eventProperties.put(Analytics.EventProperties.PreviousModeDuration.value, previousModeDuration)
            Amplitude.getInstance().logEvent(Analytics.Events.Transition.value, eventProperties)
        } catch (e: JSONException) {

        }
    }

    enum class Events (var value: String) {
        SoundPackChosen("SoundPackChosen"),
        SoundPackSessionEnd("SoundPackSessionEnd"),
        CustomColorSet("CustomColorSet"),
        SoundChange("SoundChange"),
        SampleRecordingCreated("SampleRecordingCreated"),
        SoundPackSaved("SoundPackSaved"),
        SongRecordingCreated("SongRecordingCreated"),
        RingsDetected("RingsDetected"),
        MutedPressed("MutedPressed"),
        Transition("Transition")

    }
    enum class EventProperties (var value: String)  {
        SoundPackName("SoundPackName"),
        SessionLength("SessionLength"),
        SelectedColorRGB("SelectedColorRGB"),
        SoundName("SoundName"),
        SongName("SongName"),
        Length("Length"),
        Count("Count"),
        IsMuted("IsMuted"),
        ModeName("ModeName"),
        PreviousMode("PreviousMode"),
        PreviousModeDuration("PreviousModeDuration")

    }
}
