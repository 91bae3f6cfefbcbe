package com.bravelio.jams.utils

import android.content.Context
import com.bravelio.jams.models.Sound
import com.bravelio.jams.models.SoundPack
import com.bravelio.jams.models.SoundType
import java.io.File
import java.io.IOException

/** Where the files of sound packs are: embedded in the assets, downloaded to filesDir or recorded **/
object SoundPacksFileUtils {

    /** An asset path for embedded sounds, else the absolute path of the downloaded or recorded file **/
    fun getSoundPath(sound: Sound, context: Context): String? {
        val soundPath = sound.soundPath ?: return null
        if (sound.type == SoundType.RECORDED_SOUND.value) return soundPath

        val fileName = soundPath.substring(soundPath.lastIndexOf("/") + 1)
        val assetPath = Constants.DEFAULT_SOUND_PACK_SOUNDS_FOLDER + fileName
        return if (assetExists(context, assetPath)) assetPath else File(context.filesDir, fileName).path
    }

    fun assetExists(context: Context, path: String): Boolean {
        return try {
            context.assets.open(path).close()
            true
        } catch (e: IOException) {
            false
        }
    }

    fun hasFinishedDownloading(context: Context, pack: SoundPack): Boolean {
        val sounds = soundsWithPath(pack)
        return sounds.isNotEmpty() && sounds.all { isAvailable(context, it) }
    }

    /** Fraction (0..1) of the pack's sounds that are on the device **/
    fun getDownloadPercent(context: Context, pack: SoundPack): Float {
        val sounds = soundsWithPath(pack)
        return if (sounds.isEmpty()) 0f else sounds.count { isAvailable(context, it) } / sounds.size.toFloat()
    }

    private fun soundsWithPath(pack: SoundPack) = pack.sounds?.values.orEmpty().filter { it.soundPath != null }

    private fun isAvailable(context: Context, sound: Sound): Boolean {
        val path = getSoundPath(sound, context) ?: return false
        return assetExists(context, path) || File(path).exists()
    }
}
