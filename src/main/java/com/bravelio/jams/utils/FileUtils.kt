/*
 * File helpers for sound data: copying a bundled asset into internal storage once, and listing
 * recorded samples as Sound models. copyAssetToFileSystem keys its copy by the bare file name in
 * filesDir, so later calls return the existing copy without reading the asset. getRecordedSounds
 * scans the recordings folder through the application-wide context and builds one Sound per entry.
 */
package com.bravelio.jams.utils

import android.content.Context
import com.bravelio.jams.JamsApplication
import com.bravelio.jams.models.Sound
import com.bravelio.jams.models.SoundType
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream

class FileUtils {
    companion object{
        fun copyAssetToFileSystem(context: Context, fileName: String): File? {
            val assetManager = context.resources.assets
            var inputStream: InputStream? = null
            try {
                // Get filename
                val lastSlash = fileName.lastIndexOf("/") + 1
                val justFileName = fileName.substring(lastSlash)
                // Only the last path segment is kept, so two assets with the same name in
                // different folders share one local file.
                val file = File(context.filesDir, justFileName)

                // If file already exists we return it.
                if (file.exists()) {
                    return file
                }

                // Copying from assets
                inputStream = assetManager.open(fileName)
                val outputStream = FileOutputStream(file)
                val buffer = ByteArray(1024)
                // Copies in 1024-byte chunks; read returns -1 at end of stream, which ends the
                // loop.
                var length = inputStream!!.read(buffer)
                while (length != -1) {
                    outputStream.write(buffer, 0, length)
                    length = inputStream.read(buffer)
                }
                outputStream.flush()
                outputStream.close()
                return file
            } catch (e: IOException) {
                // An IOException is only logged; control then falls through to return null.
                e.printStackTrace()
            } finally {
                // Runs on both the success and the failure path; an error while closing is only
                // logged.
                inputStream?.let {
                    try {
                        it.close()
                    } catch (e: IOException) {
                        e.printStackTrace()
                    }
                }
            }
            return null
        }

        /** The recorded samples in filesDir/RECORDINGS **/
        fun getRecordedSounds(): ArrayList<Sound> {
            val records = ArrayList<Sound>()
            // listFiles returns null when the folder is missing or not a directory, so the safe
            // call leaves the list empty; entries come in no guaranteed order.
            File(JamsApplication.context.filesDir, Constants.RECORDINGS_FOLDER).listFiles()?.forEach { file ->
                val sound = Sound()
                // For "kick1.m4a", id becomes "rc-kick1" and name becomes "kick1".
                sound.id = "rc-${file.nameWithoutExtension}"    // as the recorder names it, so a pack's preset keeps it
                sound.type = SoundType.RECORDED_SOUND.value
                sound.name = file.nameWithoutExtension
                sound.soundPath = file.path
                records.add(sound)
            }
            return records
        }
    }
}
