/*
 * Keeps the remote sound-pack catalogue, the user's custom packs, recorded clips and the pack in
 * use, and exposes each as LiveData for the UI to observe. Construction attaches a realtime
 * database listener for the remote catalogue. Downloads copy each sound of a pack from cloud
 * storage into the app's files directory, and every change starts a background task to refresh
 * download states. Custom packs are saved as Gson JSON files named after the pack. The chosen pack
 * is also kept as JSON in default shared preferences and restored at startup, with a bundled asset
 * pack used when none was saved.
 */
package com.bravelio.jams.viewmodel

import android.app.Application
import android.arch.lifecycle.AndroidViewModel
import android.arch.lifecycle.MutableLiveData
import android.preference.PreferenceManager
import android.util.Log
import android.widget.Toast
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.storage.FirebaseStorage
import com.google.firebase.storage.StorageReference
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.stream.JsonReader
import com.bravelio.jams.JamsApplication
import com.bravelio.jams.models.ColorUI
import com.bravelio.jams.models.DownloadState
import com.bravelio.jams.models.PlayableColor
import com.bravelio.jams.models.Sound
import com.bravelio.jams.models.SoundPack
import com.bravelio.jams.models.SoundType
import com.bravelio.jams.utils.Analytics
import com.bravelio.jams.utils.Constants
import com.bravelio.jams.utils.FileUtils
import com.bravelio.jams.utils.SoundPacksFileUtils
import java.io.File
import java.io.FileOutputStream
import java.io.FileReader
import java.io.IOException
import java.nio.charset.Charset
import java.util.Calendar
import java.util.UUID
import org.jetbrains.anko.doAsync

class SoundPacksViewModel(application: Application): AndroidViewModel(application) {

    companion object {
        const val TAG = "SoundPacksViewModel"
        /**
         * Shared-preferences key under which the chosen pack is stored as a Gson JSON string;
         * written by saveDefaultSoundPack, read by loadDefaultSoundPack and cleared by remove.
         */
        const val DEFAULT_SOUND_PACK = "defaultSoundPack"

        /**
         * Builds a fresh list of twelve PlayableColors numbered 0 to 11 in palette order, each
         * created with false and null, so callers can change them without affecting other callers.
         */
        fun getDefaultPlayableColors(): ArrayList<PlayableColor> {
            val red = ColorUI(255, 80, 93)
            val orange = ColorUI(250, 170, 23)
            val yellow = ColorUI(248, 239, 34)
            val green = ColorUI(116, 192, 67)
            val lightGreen = ColorUI(0, 163, 131)
            val blue = ColorUI(0, 123, 194)
            val purple = ColorUI(127, 80, 155)
            val lightPurple = ColorUI(202, 86, 161)
            val pink = ColorUI(246, 146, 121)
            val darkYellow = ColorUI(253, 198, 121)
            val darkGreen = ColorUI(177, 216, 156)
            val darkBlue = ColorUI(136, 159, 209)

            return arrayListOf(
                    PlayableColor(0, false, red, null),
                    PlayableColor(1, false, orange, null),
                    PlayableColor(2, false, yellow, null),
                    PlayableColor(3, false, green, null),
                    PlayableColor(4, false, lightGreen, null),
                    PlayableColor(5, false, blue, null),
                    PlayableColor(6, false, purple, null),
                    PlayableColor(7, false, lightPurple, null),
                    PlayableColor(8, false, pink, null),
                    PlayableColor(9, false, darkYellow, null),
                    PlayableColor(10, false, darkGreen, null),
                    PlayableColor(11, false, darkBlue, null)
            )
        }

        /**
         * Collects the sounds listed by the pack's "custom" preset when the pack is custom, or by
         * its "default" preset otherwise, in preset order.
         */
        fun getDefaultPresetSounds(soundPack: SoundPack): ArrayList<Sound> {
            var sounds = arrayListOf<Sound>()
            try {
                val presetName = if (soundPack.isCustom == true) "custom" else "default"

                soundPack.presets?.forEach { preset ->
                    if (preset.value.name?.toLowerCase() == presetName) {
                        preset.value.soundIDs?.forEach {
                            val sound = getSoundById(soundPack, it)
                            // IDs that do not match any sound in the pack are skipped; any
                            // exception is swallowed and the sounds gathered so far are returned.
                            if (sound != null) {
                                sounds.add(sound)
                            }
                        }
                    }
                }
            } catch (e: Exception) {}

            return sounds
        }

        private fun getSoundById(soundPack: SoundPack, soundId: String): Sound? {
            // Linear search over the pack's sounds map; returns null when the map is null or no
            // sound has that id.
            return soundPack.sounds?.values?.firstOrNull { it.id == soundId }
        }
    }

    private val storageRef: StorageReference = FirebaseStorage.getInstance().reference
    var soundPacks: MutableLiveData<ArrayList<SoundPack>> = MutableLiveData()
    var customSoundPacks: MutableLiveData<ArrayList<SoundPack>> = MutableLiveData()
    /**
     * Set to true when loading starts; nothing in this class sets it back to false.
     */
    var loading: MutableLiveData<Boolean> = MutableLiveData()
    var errorMessage: MutableLiveData<String> = MutableLiveData()
    var recordedClips: MutableLiveData<ArrayList<Sound>> = MutableLiveData()
    var currentSoundPack: MutableLiveData<SoundPack> = MutableLiveData()

    init {
        // The listener is registered as soon as the view model is created, so observers may
        // receive pack data before any other call is made.
        loadDataFromFirebase()
    }

    private fun loadDataFromFirebase() {
        loading.postValue(true)
        // Taking .database from the first reference gives back the database itself, so the
        // listener is attached to the "m4aSoundPacks" path from the root.
        val ref = FirebaseDatabase.getInstance().getReference("bravelio-specdrums-mix").database.getReference("m4aSoundPacks")
        ref.addValueEventListener(FirebaseSoundPacksListener(this))
    }

    fun downloadSoundFiles(pack: SoundPack) {
        try {
            // Looks up the matching pack instance held in the LiveData list by id, so the state
            // change reaches the objects observers already hold rather than the passed-in copy;
            // nothing happens if no pack matches.
            val soundPack  = if (pack.isCustom == true) customSoundPacks.value?.firstOrNull { it.id == pack.id }
                             else soundPacks.value?.firstOrNull { it.id == pack.id }
            soundPack?.sounds?.values?.let { sounds ->
                soundPack.state = DownloadState.DOWNLOADING
                // Refreshes once at the start so observers see the DOWNLOADING state before any
                // file arrives.
                soundPacksHasChanged()
                sounds.forEach {
                    if (it.soundPath.isNullOrBlank()) {
                        Log.e(TAG, "sound path is null for ${it.name}")
                    } else {
                        val soundRef = storageRef.child(it.soundPath!!)
                        // Only the last path segment names the local file, e.g.
                        // "packs/drums/kick.m4a" becomes "kick.m4a" directly under filesDir, so a
                        // file already present from any pack is skipped.
                        val fileName = it.soundPath!!.substring(it.soundPath!!.lastIndexOf("/")+1)
                        val localFile = File(getApplication<Application>().filesDir, fileName)
                        localFile.parentFile.mkdirs()
                        if (localFile.exists()) {
                            return@forEach
                        }
                        // Each finished file starts another state refresh, so progress updates
                        // once per sound; a failed file is only logged.
                        soundRef.getFile(localFile).addOnSuccessListener {
                            soundPacksHasChanged()
                        }.addOnFailureListener {
                            it.printStackTrace()
                        }
                    }
                }
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    fun loadLocalRecordedClips() {
        doAsync {
            // Reads the recordings on a background thread and posts them, since postValue can be
            // called off the main thread.
            val records = FileUtils.getRecordedSounds()
            recordedClips.postValue(records)
        }
    }

    fun loadDefaultSoundPack() {
        val prefs = PreferenceManager.getDefaultSharedPreferences(getApplication())
        // The bundled pack is used only when the key is absent; a stored null value leaves
        // currentSoundPack unchanged.
        if (prefs.contains(SoundPacksViewModel.DEFAULT_SOUND_PACK)) {
            val soundPackAsStr = prefs.getString(SoundPacksViewModel.DEFAULT_SOUND_PACK, null)
            if (soundPackAsStr != null) {
                val gson = GsonBuilder().create()
                val soundPack = gson.fromJson(soundPackAsStr, SoundPack::class.java)
                currentSoundPack.postValue(soundPack)
            }
        } else {
            loadEmbeddedSoundPack()
        }
    }

    fun loadEmbeddedSoundPack() {
        val soundPackAsJson = loadJSONFromAsset(Constants.DEFAULT_SOUND_PACK_INFO)
        val soundPack = GsonBuilder().create().fromJson(soundPackAsJson, SoundPack::class.java)
        // Copies each sound's bundled asset into storage when it exists, so the embedded pack can
        // play from files like downloaded ones; the pack is posted even if some sounds had no
        // asset.
        soundPack?.sounds?.values?.forEach { sound ->
            val embeddedSoundPath = SoundPacksFileUtils.getSoundPath(sound, getApplication())
            embeddedSoundPath?.let {
                if (SoundPacksFileUtils.assetExists(getApplication(), it)) {
                    FileUtils.copyAssetToFileSystem(getApplication(), it)
                }
            }
        }
        currentSoundPack.postValue(soundPack)
    }

    private fun loadJSONFromAsset(fileName: String): String? {
        try {
            val inputStream = getApplication<Application>().assets.open(fileName)
            val buffer = ByteArray(inputStream.available())
            inputStream.read(buffer)
            inputStream.close()
            return String(buffer, Charset.defaultCharset())
        } catch (e: IOException) {
            e.printStackTrace()
            return null
        }
    }

    private fun soundPacksHasChanged() {
        // Starts RefreshDownloadStatesTask with this view model on a background thread.
        doAsync(task = RefreshDownloadStatesTask(this))
    }

    private fun recordsHasChanged() {
        doAsync {
            // Reposts the same list so observers are notified again without reading storage.
            recordedClips.postValue(recordedClips.value)
        }
    }

    fun setCurrentSoundPack(soundPack: SoundPack?) {
        if (soundPack != null) {
            // Session start is kept in seconds on the application object and set here only when no
            // session has started yet (value 0).
            if(JamsApplication.currentSoundPackSessionStartTime == 0L) {
                JamsApplication.currentSoundPackSessionStartTime = Calendar.getInstance().timeInMillis / 1000
            }
            val currentUsingSoundPack = currentSoundPack.value
            // Switching to a pack with a different name logs the previous pack's session and
            // restarts the clock; selecting the same name keeps the running session.
            if (currentUsingSoundPack != null && currentUsingSoundPack.name != soundPack.name) {
                saveCurrentSoundPackUsage(currentUsingSoundPack)
                JamsApplication.currentSoundPackSessionStartTime = Calendar.getInstance().timeInMillis / 1000
            }
        }
        currentSoundPack.postValue(soundPack)
    }

    fun saveCurrentSoundPackUsage(soundPack: SoundPack) {
        val analytics = Analytics()
        // Duration in whole seconds, e.g. a session started at 1000 and ended at 1090 logs 90.
        analytics.logSoundPackSessionEnded(soundPack, (Calendar.getInstance().timeInMillis / 1000 - JamsApplication.currentSoundPackSessionStartTime).toInt())
    }

    fun saveDefaultSoundPack(soundPack: SoundPack) {
        val gson = GsonBuilder().create()
        val soundPackAsJson = gson.toJson(soundPack)
        val defaultSharedPrefs = PreferenceManager.getDefaultSharedPreferences(getApplication())
        val editor = defaultSharedPrefs.edit()
        editor.putString(DEFAULT_SOUND_PACK, soundPackAsJson)
        editor.apply()
    }

    fun saveChanges(soundPack: SoundPack, name: String) {
        // A custom pack saved under its existing name overwrites its file. Otherwise the pack is
        // renamed and saved as a new custom pack with a fresh id, leaving any earlier file in
        // place. Either way it becomes the stored default.
        if (soundPack.isCustom==true && soundPack.name == name) {
            updateCustomSoundPack(soundPack)
        } else {
            soundPack.name = name
            createCustomSoundPack(soundPack)
        }
        saveDefaultSoundPack(soundPack)
    }

    private fun updateCustomSoundPack(soundPack: SoundPack) {
        val gson = GsonBuilder().create()
        val soundPackAsJson = gson.toJson(soundPack)
        // The file is found by pack name, so renaming a pack without going through
        // createCustomSoundPack writes a separate file.
        soundPack.name?.let {
            saveToFile(soundPackAsJson, it)
        }
    }

    private fun createCustomSoundPack(soundPack: SoundPack) {
        val gson = GsonBuilder().create()
        soundPack.isCustom = true
        // A new random id keeps the copy distinct from the pack it was made from, which matters to
        // remove's id comparison.
        soundPack.id = UUID.randomUUID().toString()
        val soundPackAsJson = gson.toJson(soundPack)
        soundPack.name?.let {
            saveToFile(soundPackAsJson, it)
        }
    }

    fun remove(soundPack: SoundPack): Boolean {
        var isFileDeleted = false
        // Removing the pack in use also clears the stored default and posts null, so the next
        // loadDefaultSoundPack falls back to the bundled pack.
        if (soundPack.id == currentSoundPack.value?.id){
            val defaultSharedPrefs = PreferenceManager.getDefaultSharedPreferences(getApplication())
            val editor = defaultSharedPrefs.edit()
            editor.remove(DEFAULT_SOUND_PACK)
            editor.apply()
            currentSoundPack.postValue(null)
        }
        if (soundPack.isCustom!!) {
            val dir = File(getApplication<Application>().filesDir, Constants.SOUND_PACKS_FOLDER)
            // Custom packs are matched to their JSON file by name, the same name saveToFile used
            // to write it.
            for (packFile in dir.listFiles()) {
                if (packFile.name == soundPack.name) {
                    isFileDeleted = packFile.delete()
                    break
                }
            }
        } else {
            val filesDir = getApplication<Application>().filesDir
            soundPack.sounds?.values?.forEach {
                it.soundPath?.let{
                    val fileName = it.substring(it.lastIndexOf("/")+1)
                    val soundFile = File(filesDir, fileName)
                    if (soundFile.exists()) {
                        // Downloaded packs delete each local sound file; the returned flag
                        // reflects only the last existing file deleted.
                        isFileDeleted = soundFile.delete()
                    }
                }
            }
            soundPack.state = DownloadState.NOT_DOWNLOADED
        }
        soundPacksHasChanged()
        return isFileDeleted
    }

    fun removeRecord(sample: Sound): Boolean {
        var isFileDeleted = false
        // Only recorded sounds are handled; any other type returns false without touching files.
        if (sample.type == SoundType.RECORDED_SOUND.value) {
            val soundFile=File(sample.soundPath)
            if (soundFile.exists()){
                isFileDeleted = soundFile.delete()
                // Reloads the clip list after deleting so observers drop the removed recording.
                loadLocalRecordedClips()
            } else {
                Toast.makeText(JamsApplication.context, "File doesn't exists", Toast.LENGTH_LONG).show()
            }
        }
        return isFileDeleted
    }

    fun saveToFile(json: String, fileName: String) {
        val filesDir = getApplication<Application>().filesDir
        val dir = File(filesDir, Constants.SOUND_PACKS_FOLDER)
        // mkdir creates just the sound-packs folder, whose parent filesDir already exists; an
        // existing file of the same name is overwritten.
        dir.mkdir()
        val file = File(dir, fileName)
        val outputStream = FileOutputStream(file)
        outputStream.write(json.toByteArray())
        outputStream.close()
    }

    fun loadDownloadedSoundPack() {
        doAsync {
            val list = ArrayList<SoundPack>()
            // A missing folder yields an empty list, which is still posted.
            for (file in File(getApplication<Application>().filesDir, Constants.SOUND_PACKS_FOLDER).listFiles() ?: emptyArray()) {
                val gson = Gson()
                val jsonReader = JsonReader(FileReader(file))
                val soundPack: SoundPack = gson.fromJson(jsonReader, SoundPack::class.java)
                jsonReader.close()
                list.add(soundPack)
            }
            customSoundPacks.postValue(list)
        }
    }

    fun discardChanges() {
        currentSoundPack.value?.hasUnsavedChanges = false
        currentSoundPack.postValue(currentSoundPack.value)
    }

    /**
     * A pack whose files are all present becomes DOWNLOADED; one still downloading keeps its state
     * and gets an updated percent; anything else is reset to NOT_DOWNLOADED.
     */
    fun loadDownloadState(soundPack: SoundPack) {
        if (SoundPacksFileUtils.hasFinishedDownloading(getApplication(), soundPack)) {
            soundPack.state = DownloadState.DOWNLOADED
        } else if (soundPack.state == DownloadState.DOWNLOADING) {
            soundPack.downloadPercent = SoundPacksFileUtils.getDownloadPercent(getApplication(), soundPack)
        } else {
            soundPack.state = DownloadState.NOT_DOWNLOADED
        }
    }

    fun loadCustomSoundPacks() {
        doAsync {
            val list = ArrayList<SoundPack>()
            var counter = 0
            for (file in File(getApplication<Application>().filesDir, Constants.SOUND_PACKS_FOLDER).listFiles() ?: emptyArray()) {
                val gson = Gson()
                val jsonReader = JsonReader(FileReader(file))
                val soundPack: SoundPack = gson.fromJson(jsonReader, SoundPack::class.java)
                jsonReader.close()
                loadDownloadState(soundPack)
                // Numbers packs in listFiles order, which the platform does not define, so the
                // sort keeps that same order.
                soundPack.autoSoundPackID = counter
                list.add(soundPack)
                counter++
            }
            list.sortWith(compareBy { it.autoSoundPackID })
            customSoundPacks.postValue(list)
        }
    }
}
