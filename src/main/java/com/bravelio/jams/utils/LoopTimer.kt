/*
 * Counts loop ticks driven by a native timer. start computes the tick interval from bpm and
 * launches the native timer on a new thread. Each tick() passes the current tick to the listener,
 * advances the counter, wraps it at the loop length, and restarts the timer if bpm has changed.
 * All tick arithmetic uses loopTimerQuantization, which is fixed at NONE, so a beat is 24 ticks.
 */
package com.bravelio.jams.utils

import com.bravelio.jams.models.SoundQuantization

import java.util.Date

/** Timer that counts loop ticks using a native timer **/
class LoopTimer(private var bpm: Float,
                private var quantization: Quantization,
                private var beatsPerMeasure: Int,
                var nMeasures: Int) {

    companion object {

        const val TAG = "LoopTimer"
    }

    /** Native timer controls **/

    private external fun startTimer(intervalInSeconds: Double)
    /**
     * Both functions are JNI natives; their library must be loaded before start or stop is called,
     * or the call throws UnsatisfiedLinkError.
     */
    private external fun stopTimer()

    /** Receives a callback on every tick **/
    var listener: LoopTimerListener? = null
    var tickTime: Date? = null

    /** Current tick in the timer **/
    var tick = 0

    // used internally to check if we should update the interval
    private var requiresIntervalUpdate = false
    /**
     * Never reassigned, so ticks per beat is always the 24 of NINETY_SIXTH_NOTE.
     */
    private var loopTimerQuantization = Quantization.NONE

    fun start(){
        val interval = LoopSettings.tickIntervalInSeconds(bpm, loopTimerQuantization)
        // A fresh thread on each call keeps start from blocking the caller, including when tick()
        // restarts the timer.
        Thread { startTimer(interval) }.start()
    }

    fun stop(){
        stopTimer()
    }

    fun updateBPM(bpm: Float){
        this.bpm = bpm
        // Read by tick(), so the new interval takes effect at the next tick rather than right
        // away.
        requiresIntervalUpdate = true
    }

    fun update(quantization: Quantization){
        this.quantization = quantization
    }

    private fun ticksPerSoundQuantization(quantization: SoundQuantization): Int {
        val ticksPerBeat = LoopSettings.ticksPerBeat(loopTimerQuantization)
        return when (quantization) {
            SoundQuantization.NO_SOUND_QUANTIZATION -> 0
            SoundQuantization.QUARTER_NOTE -> ticksPerBeat
            // With 24 ticks per beat, a quarter note is 24 ticks, an eighth 12 and a sixteenth 6.
            SoundQuantization.EIGHT_NOTE -> ticksPerBeat/2
            SoundQuantization.SIXTEENTH_NOTE -> ticksPerBeat/4
        }
    }

    fun nextTick(tick: Int, quantization: SoundQuantization): Int {
        val soundQuantization = ticksPerSoundQuantization(quantization)
        // Zero means no snapping, so the tick is returned unchanged.
        if (soundQuantization == 0) return tick
        val offset = tick % soundQuantization

        // snap forward to the next quantization step unless already close to it
        return if (offset >= 3) (tick + soundQuantization - offset) % ticksCount() else tick
    }

    fun measure(tick: Int): Int {
        // Zero-based, by integer division; tick 100 with 4 beats per measure gives 100 / 24 = 4,
        // then 4 / 4 = 1.
        return tick / LoopSettings.ticksPerBeat(loopTimerQuantization) / beatsPerMeasure
    }

    fun beat(tick: Int): Double {
        // A fractional beat within the measure; tick 100 gives 4.1667 % 4, about 0.167.
        return tick.toDouble() / LoopSettings.ticksPerBeat(loopTimerQuantization) % beatsPerMeasure
    }


    private fun ticksCount(): Int {
        return LoopSettings.ticksCount(loopTimerQuantization, beatsPerMeasure, nMeasures)
    }

    fun tick(){
        // The listener gets the tick before it advances, so callbacks run from 0 to ticksCount() -
        // 1.
        listener?.playSounds(tick)
        tick++
        if(tick >= ticksCount())
            tick = 0

        if(requiresIntervalUpdate){
            start()
            requiresIntervalUpdate = false
        }
    }
}
