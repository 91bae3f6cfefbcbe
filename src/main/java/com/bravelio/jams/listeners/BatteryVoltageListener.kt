/*
 * Handles both a queried battery voltage response and an unprompted change notification through
 * the same steps: write the reported state onto the assigned ring, then report the ring's name to
 * the view model. A missing ring drops the event entirely, and a missing view model means the
 * state is stored but nobody is notified.
 */
package com.bravelio.jams.listeners

import com.bravelio.android.convenience.HasResponseStatus
import com.bravelio.android.convenience.listeners.power.HasBatteryVoltageStateChangeNotifyListener
import com.bravelio.android.convenience.listeners.power.HasBatteryVoltageStateChangeNotifyListenerArgs
import com.bravelio.android.convenience.listeners.power.HasGetBatteryVoltageStateResponseListener
import com.bravelio.android.convenience.listeners.power.HasGetBatteryVoltageStateResponseListenerArgs
import com.bravelio.jams.models.Ring
import com.bravelio.jams.viewmodel.RingsViewModel

class BatteryVoltageListener : HasGetBatteryVoltageStateResponseListener, HasBatteryVoltageStateChangeNotifyListener {

    var ring: Ring? = null
    var ringsViewModel: RingsViewModel? = null

    override fun getBatteryVoltageStateResponse(responseStatus: HasResponseStatus?, responseListenerArgs: HasGetBatteryVoltageStateResponseListenerArgs?) {
        val ring = this.ring ?: return
        // Unlike a plain early return, null args set voltageState to null, so the ring's previous
        // reading is cleared.
        ring.voltageState = responseListenerArgs?.state

        // The state is already written here, so a ring without a name still holds the new value
        // even though no change is reported.
        val ringName = ring.name ?: return
        ringsViewModel?.didBatteryVoltageChange(ringName)
    }

    override fun batteryVoltageStateChangeNotify(responseStatus: HasResponseStatus?, responseListenerArgs: HasBatteryVoltageStateChangeNotifyListenerArgs?) {
        val ring = this.ring ?: return
        // Same path as the query response, so a polled value and a pushed change reach the view
        // model identically.
        ring.voltageState = responseListenerArgs?.state

        val ringName = ring.name ?: return
        ringsViewModel?.didBatteryVoltageChange(ringName)
    }
}
