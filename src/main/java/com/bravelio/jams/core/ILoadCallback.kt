package com.bravelio.jams.core

/** Result of loading the audio converter: the converter's own callback type. */
typealias ILoadCallback = unnamed.ILoadCallback
