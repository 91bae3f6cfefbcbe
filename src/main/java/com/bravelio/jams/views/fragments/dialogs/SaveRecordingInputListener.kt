/*
 * Handles the name typed into a save dialog for a recording held by RecordOptionsDialogFragment. A
 * name becomes a file in the mode's folder under the app's files directory, and names already in
 * use are rejected. The recording is then saved as a sample or as a song through the fragment's
 * recordingViewModel. A saved sample becomes the current pad sound. A saved song has its metadata
 * stored, and the app opens the My Songs tab. Cancelling ends pad editing and closes only the save
 * dialog.
 */
package com.bravelio.jams.views.fragments.dialogs

import android.util.Log
import android.widget.Toast
import com.bravelio.jams.R
import com.bravelio.jams.models.Song
import com.bravelio.jams.models.Sound
import com.bravelio.jams.models.SoundType
import com.bravelio.jams.utils.Analytics
import com.bravelio.jams.views.activities.MainActivity
import java.io.File

class SaveRecordingInputListener(private val fragment: RecordOptionsDialogFragment, private val saveDialog: SaveDialogFragment) : SaveDialogFragment.OnTextInputListener {
    override fun onCancel() {
        // Pad editing ends even though nothing was saved.
        fragment.editPadListener?.padEditingFinished()
        saveDialog.dismiss()
    }

    override fun onTextEntered(text: String) {
        val file = File(fragment.context?.filesDir, fragment.mode.folder)
        // For example, text take1 with a format string of m4a gives take1.m4a.
        val fileName = "$text.${fragment.mode.audioFormat.format}"
        val savedSample = File(file, fileName)
        // An existing file shows a toast and returns early, so nothing is overwritten or saved.
        if (savedSample.exists())
            return Toast.makeText(fragment.context, fragment.context?.getString(R.string.file_already_exists), Toast.LENGTH_LONG).show()
        when (fragment.mode) {
            RecordOptionsDialogFragment.Mode.SAMPLE -> {
                fragment.recordingViewModel.saveRecording(name = text, recordingFolder = fragment.mode.folder, audioFormat = fragment.mode.audioFormat, startedPoint = fragment.startedPoint, endPoint = fragment.endPoint, onSuccess = { file ->
                    file?.let {
                        // The recorded sample is deleted only after the save returns a non-null
                        // file.
                        fragment.deleteRecordedSample()
                        val sound = Sound().apply {
                            // The id is rc- plus the entered name, so it stays unique only as long
                            // as names do.
                            id = "rc-$text"
                            name = text
                            type = SoundType.RECORDED_SOUND.value
                            soundPath = file.path
                        }
                        Analytics().logSampleRecordingCreated(sound)
                        fragment.padsViewModel?.setCurrentPadSound(sound)
                        fragment.dismiss()
                    } }, onError = {
                    Log.e(RecordOptionsDialogFragment.TAG, it?.localizedMessage)
                })
            }
            RecordOptionsDialogFragment.Mode.SONG -> {
                // Song options stay disabled while saving and are re-enabled on both success and
                // error.
                fragment.updateSongOptions(enableOptions = false)
                fragment.recordingViewModel.saveSong(name = text, recordingFolder = fragment.mode.folder, audioFormat = fragment.mode.audioFormat, startedPoint = fragment.startedPoint, endPoint = fragment.endPoint, onSuccess = {
                    file ->
                    fragment.updateSongOptions(enableOptions = true)
                    file?.let {
                        // The song id is rs- plus the name, and decibels takes the recorded level
                        // current at success time.
                        val song = Song(id = "rs-$text", src = file.path, name = text, artworkPath = fragment.recordingViewModel.artworkPath, decibels = fragment.recordingViewModel.recordedDecibel.value)
                        fragment.recordingViewModel.saveSongMetadata(song)
                        Analytics().logSongRecordingCreated(song)
                        fragment.dismiss()
                       (fragment.activity as? MainActivity)?.switchToMySongsTab(switch = true)
                    }
                }, onError = {
                    fragment.updateSongOptions(enableOptions = true)
                    Log.e(RecordOptionsDialogFragment.TAG, it?.localizedMessage)
                })
            }
        }
    }
}
