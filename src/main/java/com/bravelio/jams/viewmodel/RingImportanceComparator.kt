/*
 * Sorts Rings so that connected rings come first and, among the rest, a higher rssi comes first.
 * Sorting only uses the sign of the result, so the ±2 and ±1 values only show which rule decided
 * the order.
 */
package com.bravelio.jams.viewmodel

import com.bravelio.jams.models.Ring
import java.util.Comparator

class RingImportanceComparator internal constructor() : Comparator<Ring> {
    override fun compare(ring1: Ring, ring2: Ring): Int {
        return if (ring1.state === Ring.State.CONNECTED && ring2.state !== Ring.State.CONNECTED) {
            RING_A_MORE_IMPORTANT
        } else if (ring2.state === Ring.State.CONNECTED && ring1.state !== Ring.State.CONNECTED) {
            RING_B_MORE_IMPORTANT
        } else if (ring1.rssi!! > ring2.rssi!!) {
            RING_A_SLIGHT_MORE_IMPORTANT
        } else if (ring2.rssi!! > ring1.rssi!!) {
            RING_B_SLIGHT_MORE_IMPORTANT
        } else
            RINGS_EQ
    }

    companion object {
        private const val RING_A_MORE_IMPORTANT = -2
        private const val RING_B_MORE_IMPORTANT = 2
        private const val RING_A_SLIGHT_MORE_IMPORTANT = -1
        private const val RING_B_SLIGHT_MORE_IMPORTANT = 1
        private const val RINGS_EQ = 0
    }

}
