/*
 * Per-ring requests to connect, disconnect, force a firmware update or show info.
 */
package com.bravelio.jams.interfaces

import com.bravelio.jams.models.Ring

interface RingConnectionListener {
    fun onConnectRequested(ring: Ring)

    fun onDisconnectRequested(ring: Ring)

    fun onForceFirmwareUpdate(ring: Ring)

    fun onShowRingInfo(ring: Ring)
}
