/*
 * Sends usage events to Amplitude. Each method builds a fresh JSONObject, puts its arguments under
 * keys taken from EventProperties, and logs it through the shared Amplitude instance under a name
 * from Events. The class keeps no state, so calls are independent and any instance works. A
 * JSONException from any put lands in the empty catch, which also skips the logEvent call, so that
 * event is dropped without notice.
 */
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
            eventProperties.put(EventProperties.SoundPackName.value, soundPack.name)
            Amplitude.getInstance().logEvent(Events.SoundPackChosen.value, eventProperties)
        } catch (e: JSONException) {

        }
    }
    /**
     * Sends the pack name together with the duration as an integer SessionLength, in whatever unit
     * the caller passes.
     */
    fun logSoundPackSessionEnded (soundPack: SoundPack, duration: Int) {
        val eventProperties = JSONObject()
        try {
            eventProperties.put(EventProperties.SoundPackName.value, soundPack.name)
            eventProperties.put(EventProperties.SessionLength.value, duration)
            Amplitude.getInstance().logEvent(Events.SoundPackSessionEnd.value, eventProperties)
        } catch (e: JSONException) {

        }
    }

    /**
     * Joins the three channels into one string instead of three numbers, so red 255, green 0, blue
     * 128 becomes "red: 255, green: 0, blue:128", with no space after blue.
     */
    fun logCustomColorSet (red: Int,green: Int, blue: Int) {
        val eventProperties = JSONObject()
        try {
            eventProperties.put(EventProperties.SelectedColorRGB.value, "red: ${red}, green: ${green}, blue:${blue}")
            Amplitude.getInstance().logEvent(Events.CustomColorSet.value, eventProperties)
        } catch (e: JSONException) {

        }
    }

    fun logSoundChange (sound: Sound) {
        val eventProperties = JSONObject()
        try {
            eventProperties.put(EventProperties.SoundName.value, sound.name)
            Amplitude.getInstance().logEvent(Events.SoundChange.value, eventProperties)
        } catch (e: JSONException) {

        }
    }

    /**
     * Records the sound's duration as Length next to its name.
     */
    fun logSampleRecordingCreated (sound: Sound) {
        val eventProperties = JSONObject()

        try {
            val length = sound.duration
            eventProperties.put(EventProperties.SoundName.value, sound.name)
            eventProperties.put(EventProperties.Length.value, length)
            Amplitude.getInstance().logEvent(Events.SampleRecordingCreated.value, eventProperties)
        } catch (e: JSONException) {

        }
    }

    fun logSongRecordingCreated (song: Song) {
        val eventProperties = JSONObject()
        try {
            eventProperties.put(EventProperties.SongName.value, song.name)
            Amplitude.getInstance().logEvent(Events.SongRecordingCreated.value, eventProperties)
        } catch (e: JSONException) {

        }
    }

    fun logSoundPackSaved (soundPack: SoundPack) {
        val eventProperties = JSONObject()
        try {
            eventProperties.put(EventProperties.SoundPackName.value, soundPack.name)
            Amplitude.getInstance().logEvent(Events.SoundPackSaved.value, eventProperties)
        } catch (e: JSONException) {

        }
    }

    /**
     * Logs the same SampleRecordingCreated event as logSampleRecordingCreated but with only
     * Length, so these entries carry no SoundName.
     */
    fun logSoundRecordingCreated (length: Int) {
        val eventProperties = JSONObject()
        try {
            eventProperties.put(EventProperties.Length.value, length)
            Amplitude.getInstance().logEvent(Events.SampleRecordingCreated.value, eventProperties)
        } catch (e: JSONException) {

        }
    }


    /**
     * Count is sent as given, with no check, so zero or negative values go out unchanged.
     */
    fun logRingsDetected (count: Int) {
        val eventProperties = JSONObject()
        try {
            eventProperties.put(EventProperties.Count.value, count)
            Amplitude.getInstance().logEvent(Events.RingsDetected.value, eventProperties)
        } catch (e: JSONException) {

        }
    }

    /**
     * IsMuted carries the passed state as a JSON boolean.
     */
    fun logMutedPressed (isMuted: Boolean) {
        val eventProperties = JSONObject()
        try {
            eventProperties.put(EventProperties.IsMuted.value, isMuted)
            Amplitude.getInstance().logEvent(Events.MutedPressed.value, eventProperties)
        } catch (e: JSONException) {

        }
    }

    /**
     * Sends the new mode along with the mode it replaced and how long that mode lasted, all three
     * in one event.
     */
    fun logTransition (modeName: String, previousModeName:String, previousModeDuration: Int) {
        val eventProperties = JSONObject()
        try {
            eventProperties.put(EventProperties.ModeName.value, modeName)
            eventProperties.put(EventProperties.PreviousMode.value, previousModeName)
            eventProperties.put(EventProperties.PreviousModeDuration.value, previousModeDuration)
            Amplitude.getInstance().logEvent(Events.Transition.value, eventProperties)
        } catch (e: JSONException) {

        }
    }

    /**
     * Event names sent to Amplitude; each value matches its constant name, and changing a value
     * renames the event as reported.
     */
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
    /**
     * Property keys for the JSON payloads, also equal to their constant names; renaming a constant
     * leaves the sent key unchanged, but editing a value changes it.
     */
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
