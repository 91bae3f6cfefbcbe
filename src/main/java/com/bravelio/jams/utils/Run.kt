package com.bravelio.jams.utils

import android.os.Handler
import android.os.Looper

object Run {
    /** Runs [block] on the main thread after [delayMillis]; cancel with removeCallbacksAndMessages(null) on the returned handler **/
    fun after(delayMillis: Long, block: () -> Unit): Handler {
        val handler = Handler(Looper.getMainLooper())
        handler.postDelayed(block, delayMillis)
        return handler
    }
}
