/*
 * Turns each color tap notification from the assigned ring into a Tap model, copying its RGB
 * values and classification id, and hands it to the view model. The ring field should be set
 * before taps arrive, or taps carry a null ring.
 */
package com.bravelio.jams.listeners

import android.util.Log
import com.bravelio.android.convenience.HasResponseStatus
import com.bravelio.android.convenience.listeners.io.HasColorTapNotifyListener
import com.bravelio.android.convenience.listeners.io.HasColorTapNotifyListenerArgs
import com.bravelio.android.convenience.listeners.io.HasEnableColorTapNotifyResponseListener
import com.bravelio.jams.models.Ring
import com.bravelio.jams.models.Tap
import com.bravelio.jams.viewmodel.RingsViewModel

class TapNotifyListener : HasColorTapNotifyListener, HasEnableColorTapNotifyResponseListener {


    var ringsViewModel: RingsViewModel? = null
    var ring: Ring? = null

    override fun colorTapNotify(responseStatus: HasResponseStatus?, args: HasColorTapNotifyListenerArgs?) {
        // The fixed tag lets the arrival time of a tap be matched in logs against later stages.
        Log.i("LATENCY", "Latency: Ring tap")
        // A notification without args is dropped with no Tap created.
        if (args != null) {
            val tap = Tap()
            tap.ring = ring
            tap.red = args.red
            tap.green = args.green
            tap.blue = args.blue
            tap.colorClassificationId = args.colorClassificationId

            // Intensity is reduced to two levels: any positive value, such as 37, becomes
            // NORMAL_TAP, and zero or below becomes NO_TAP.
            tap.tapIntensity = if (args.tapIntensity > 0) Ring.TapIntensity.NORMAL_TAP else Ring.TapIntensity.NO_TAP

            ringsViewModel?.onColorTap(tap)
        }
    }

    override fun enableColorTapNotifyResponse(responseStatus: HasResponseStatus?) {

    }

}
