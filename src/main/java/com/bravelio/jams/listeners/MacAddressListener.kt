/*
 * Stores the ring's reported MAC address and asks the view model to refresh its rings.
 */
package com.bravelio.jams.listeners

import com.bravelio.android.convenience.HasResponseStatus
import com.bravelio.android.convenience.listeners.systemInfo.HasGetMacAddressResponseListener
import com.bravelio.android.convenience.listeners.systemInfo.HasGetMacAddressResponseListenerArgs
import com.bravelio.jams.models.Ring
import com.bravelio.jams.viewmodel.RingsViewModel

class MacAddressListener : HasGetMacAddressResponseListener {
    var ring: Ring? = null
    var ringsViewModel: RingsViewModel? = null

    override fun getMacAddressResponse(responseStatus: HasResponseStatus?, args: HasGetMacAddressResponseListenerArgs?) {
        // Null args write null, clearing any earlier address; the refresh still runs even when
        // ring is null.
        ring?.macAddress = args?.macAddress

        ringsViewModel?.notifyRingsUpdated()
    }
}
