// Stand-in for the FFmpeg-based audio converter (AndroidAudioConverter, imported as unnamed.*); FFmpeg is out of reach, so it does not transcode.
package unnamed

import android.content.Context
import android.os.Handler
import android.os.Looper
import java.io.File

/**
 * "Converts" by copying the file's bytes unchanged to the same path with the new format's extension (WAV stays WAV
 * data, an "M4A" holds the same PCM WAV data), on a background thread; callbacks arrive on the main looper.
 * As in the library, convert() fails until load() has been called.
 */
class AudioConverter private constructor() {
    private var file: File? = null
    private var format: AudioFormat? = null
    private var callback: IConvertCallback? = null

    fun setFile(file: File) = apply { this.file = file }

    fun setFormat(format: AudioFormat) = apply { this.format = format }

    fun setCallback(callback: IConvertCallback) = apply { this.callback = callback }

    fun convert() {
        val callback = callback ?: return
        Thread {
            val result = try {
                check(loaded) { "audio converter not loaded" }
                val source = file!!
                val output = File(source.parentFile, "${source.nameWithoutExtension}.${format!!.format}")
                if (output != source) source.copyTo(output, true)
                Runnable { callback.onSuccess(output) }
            } catch (e: Exception) {
                Runnable { callback.onFailure(e) }
            }
            Handler(Looper.getMainLooper()).post(result)
        }.start()
    }

    companion object {
        @Volatile private var loaded = false

        fun load(context: Context, callback: ILoadCallback) {
            // Always succeeds here; the library's load reports failure when FFmpeg cannot be
            // loaded.
            loaded = true
            Handler(Looper.getMainLooper()).post { callback.onSuccess() }
        }

        fun with(context: Context) = AudioConverter()
    }
}
