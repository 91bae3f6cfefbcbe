/*
 * Callbacks for playback events: one color starting or stopping, measure and beat ticks with
 * nullable looping slots, and every loop ending.
 */
package com.bravelio.jams.interfaces

import com.bravelio.jams.models.PlayableColor

interface AudioPlaybackListener {
    fun onPlay(playableColor: PlayableColor)
    fun onStop(playableColor: PlayableColor)
    fun onMeasureStarted(loopingColors: Array<PlayableColor?>)
    fun onBeat(loopingColors: Array<PlayableColor?>)
    fun onAllLoopsStopped()
}
