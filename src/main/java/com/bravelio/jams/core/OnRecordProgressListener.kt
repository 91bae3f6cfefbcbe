package com.bravelio.jams.core

/** Levels of a recording, in decibels above -60 dBFS (0..60): one per sampling interval, or one per waveform bin. */
interface OnRecordProgressListener {
    fun onDecibelReceived(decibel: Float)
    fun onDecibelsReceived(decibels: FloatArray)
}
