// Completes Robolectric's MediaExtractor (the phone's, here) for WAV files: it knows only sources registered in advance.
package com.bravelio.stub

import android.media.MediaExtractor
import android.media.MediaFormat
import com.bravelio.jams.core.WavData
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowMediaExtractor
import org.robolectric.shadows.util.DataSource
import java.io.File

/** Registers a WAV file's PCM track (its format and duration) before Robolectric's extractor opens it. */
@Implements(MediaExtractor::class)
class ShadowWavExtractor : ShadowMediaExtractor() {
    @Implementation
    override fun setDataSource(path: String) {
        WavData.read(File(path))?.let { wav ->
            val format = MediaFormat.createAudioFormat("audio/raw", wav.sampleRate, wav.channels)
            format.setLong(MediaFormat.KEY_DURATION, wav.data.size * 8_000_000L / (wav.sampleRate * wav.channels * wav.bits))
            // The track carries no sample bytes, so no audio samples are read, unlike Android's
            // extractor.
            addTrack(DataSource.toDataSource(path), format, ByteArray(0))
        }
        super.setDataSource(path)
    }
}
