/*
 * Callback that LoopTimer.tick() calls once per tick with the index being played, from 0 to the
 * loop's tick count minus 1.
 */
package com.bravelio.jams.utils

interface LoopTimerListener{
    fun playSounds(tick: Int)
}
