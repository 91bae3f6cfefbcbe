package com.bravelio.jams.core

/** The formats a recording is saved in (WAV, M4A; `format` is the file extension): the audio converter's own. */
typealias AudioFormat = unnamed.AudioFormat
