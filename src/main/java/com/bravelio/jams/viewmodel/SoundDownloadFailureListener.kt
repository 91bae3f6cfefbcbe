/*
 * Logs the name of the sound whose download failed. The exception itself is not logged.
 */
package com.bravelio.jams.viewmodel

import android.util.Log
import com.google.android.gms.tasks.OnFailureListener
import com.bravelio.jams.models.Sound

internal class SoundDownloadFailureListener(private val sound: Sound) : OnFailureListener {
    override fun onFailure(it: Exception) {
        Log.i("download", "error:" + sound.name)
    }
}
