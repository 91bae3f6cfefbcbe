/*
 * Builds a Sound entry for each file in the app's recordings folder and publishes the list to
 * recordedClips. It runs as the body of an Anko async call: the folder is listed off the main
 * thread, and the list is posted from the uiThread block.
 */
package com.bravelio.jams.viewmodel

import android.app.Application
import com.bravelio.jams.models.Sound
import com.bravelio.jams.models.SoundType
import com.bravelio.jams.utils.Constants
import java.io.File
import org.jetbrains.anko.AnkoAsyncContext
import org.jetbrains.anko.uiThread

internal class LoadRecordedClipsTask(private val viewModel: SoundPacksViewModel) : (AnkoAsyncContext<SoundPacksViewModel>) -> Unit {

    override fun invoke(context: AnkoAsyncContext<SoundPacksViewModel>) {
        val records = ArrayList<Sound>()
        val sounds = File(viewModel.getApplication<Application>().filesDir, Constants.RECORDINGS_FOLDER).listFiles()
        // listFiles returns null when the folder does not exist, and an empty list is posted.
        sounds?.forEach { file ->
            val sound = Sound()
            sound.type = SoundType.RECORDED_SOUND.value
            sound.name = file.nameWithoutExtension
            sound.soundPath = file.path
            records.add(sound)
        }
        context.uiThread {
            viewModel.recordedClips.postValue(records)
        }
    }
}
