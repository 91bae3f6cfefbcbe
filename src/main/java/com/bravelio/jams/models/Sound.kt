/*
 * Mutable description of one sound: its identity, category, duration and measure count, file path
 * and playback flags. Only code inside this class can set isPlayingDemo.
 */
package com.bravelio.jams.models

class Sound {
    var id: String? = null
    var name: String? = null
    var category: Int? = null
    var type: Int = 0
    var quantization: Int? = null
    var audioPlayerId: Int? = null
    var duration: Float = 0f
    var nMeasures: Int = 0
    var downloaded: Boolean = false
    var isPlayingDemo: Boolean = false
        private set
    var soundPath: String? = null
    var sustainable: Boolean = false
    var volume = 1f
    var isLoaded: Boolean = false
}
