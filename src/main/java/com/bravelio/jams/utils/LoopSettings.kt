/*
 * Loop timing arithmetic: allowed bar counts, user-selectable quantizations, ticks per beat for
 * each Quantization, and the tick count and tick length derived from them. NONE is not a zero
 * grid. Wherever ticks are counted it is treated as NINETY_SIXTH_NOTE, 24 ticks per beat, so the
 * loop still advances on a fine grid.
 */
package com.bravelio.jams.utils

class LoopSettings {
    companion object{
        val allBars = intArrayOf(2,4,8)
        /**
         * Takes the last element, 8, which is the maximum only while allBars stays in ascending
         * order.
         */
        val maxBars = allBars.last()
        /**
         * Leaves out NINETY_SIXTH_NOTE, so it is reached only through NONE.
         */
        val callQuantizations = arrayOf(
            Quantization.NONE,
            Quantization.QUARTER_NOTE,
            Quantization.EIGHT_NOTE,
            Quantization.EIGHT_TRIPLET,
            Quantization.SIXTEENTH_NOTE,
            Quantization.SIXTEENTH_TRIPLET,
            Quantization.THIRTY_SECOND_NOTE,
            Quantization.THIRTY_SECOND_TRIPLET
        )

        // quantization used in place of NONE
        val actualQuantizationForNone = Quantization.NINETY_SIXTH_NOTE

        fun ticksPerBeat(quantization: Quantization): Int {
            return when(quantization){
                // The recursion ends only because actualQuantizationForNone is not NONE; setting
                // it to NONE would recurse without end.
                Quantization.NONE -> ticksPerBeat(actualQuantizationForNone)
                Quantization.QUARTER_NOTE -> 1
                Quantization.EIGHT_NOTE -> 2
                Quantization.EIGHT_TRIPLET -> 3
                Quantization.SIXTEENTH_NOTE -> 4
                Quantization.SIXTEENTH_TRIPLET -> 6
                Quantization.THIRTY_SECOND_NOTE -> 8
                Quantization.THIRTY_SECOND_TRIPLET -> 12
                Quantization.NINETY_SIXTH_NOTE -> 24
            }
        }

        fun string(quantization: Quantization): String {
            return when (quantization) {
                Quantization.NONE -> "none"
                Quantization.QUARTER_NOTE -> "1/4 note"
                Quantization.EIGHT_NOTE -> "1/8 note"
                Quantization.EIGHT_TRIPLET -> "1/8 triplet"
                Quantization.SIXTEENTH_NOTE -> "1/16 note"
                Quantization.SIXTEENTH_TRIPLET -> "1/16 triplet"
                Quantization.THIRTY_SECOND_NOTE -> "1/32 note"
                Quantization.THIRTY_SECOND_TRIPLET -> "1/32 triplet"
                else -> ""
            }
        }

        fun ticksCount(quantization: Quantization, bpb: Int, nBars: Int): Int {
            // SIXTEENTH_NOTE with 4 beats per bar over 2 bars gives 4 * 4 * 2 = 32 ticks.
            return ticksPerBeat(quantization) * bpb * nBars
        }

        fun tickIntervalInSeconds(bpm: Float, quantization: Quantization): Double {
            val ticksPerMinute = bpm * ticksPerBeat(quantization)
            val tps = ticksPerMinute / 60f
            // At 120 bpm with NONE, 120 * 24 = 2880 ticks per minute, 48 per second, so about
            // 0.0208 s; a bpm of 0 gives Infinity.
            return 1/tps.toDouble()
        }
    }
}
