// Stand-in for the audio converter's IConvertCallback (AndroidAudioConverter, imported as unnamed.*).
package unnamed

import java.io.File

interface IConvertCallback {
    fun onSuccess(convertedFile: File)
    fun onFailure(error: Exception)
}
