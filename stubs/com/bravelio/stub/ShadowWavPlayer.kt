// Completes Robolectric's MediaPlayer (the phone's, here) for WAV files: it plays only sources registered in advance.
package com.bravelio.stub

import android.media.MediaPlayer
import com.bravelio.jams.core.WavData
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.io.File

/** Registers a WAV file (a saved song's "M4A" holds WAV data too) with its duration before Robolectric's player opens it. */
@Implements(MediaPlayer::class)
class ShadowWavPlayer : ShadowMediaPlayer() {
    @Implementation
    override fun setDataSource(path: String) {
        // Only WAV files are registered here; Android's player also opens other formats.
        File(path).takeIf { it.isFile }?.let { WavData.read(it) }?.let { wav ->
            val duration = wav.data.size * 8000L / (wav.sampleRate * wav.channels * wav.bits)
            addMediaInfo(DataSource.toDataSource(path), MediaInfo(duration.toInt(), 0))
        }
        super.setDataSource(path)
    }
}
