/*
 * Relays a ring's sleep events: completed sleep and deep sleep entry go to the view model by ring
 * name, and an upcoming sleep makes the toy send a ping.
 */
package com.bravelio.jams.listeners

import android.util.Log
import com.bravelio.android.convenience.HasResponseStatus
import com.bravelio.android.convenience.listeners.power.HasDidSleepNotifyListener
import com.bravelio.android.convenience.listeners.power.HasEnterDeepSleepResponseListener
import com.bravelio.android.convenience.listeners.power.HasWillSleepNotifyListener
import com.bravelio.android.convenience.toys.SpecdrumsToy
import com.bravelio.jams.models.Ring
import com.bravelio.jams.viewmodel.RingsViewModel

class SleepListener : HasDidSleepNotifyListener, HasWillSleepNotifyListener, HasEnterDeepSleepResponseListener {

    var ring: Ring? = null
    var ringsViewModel: RingsViewModel? = null

    override fun didSleepNotify(responseStatus: HasResponseStatus?) {
        // Both a ring and its name are needed, otherwise the event is dropped.
        val ring = this.ring ?: return
        val ringName = ring.name ?: return
        ringsViewModel?.didSleep(ringName)
    }

    override fun willSleepNotify(responseStatus: HasResponseStatus?) {
        Log.i("RingsViewModel", "will sleep: " + ring?.name)

        // With no ring assigned, the null state passes this check, but the safe cast below yields
        // null, so no ping is sent.
        if (ring?.state != Ring.State.DISCONNECTING) {
            (ring?.toy as? SpecdrumsToy)?.ping(ShortArray(1))
        }
    }

    /**
     * A missing ring or name returns before the view model is called.
     */
    override fun enterDeepSleepResponse(responseStatus: HasResponseStatus?) {
        val ringName = ring?.name ?: return
        ringsViewModel?.enterDeepSleep(ringName)
    }
}
