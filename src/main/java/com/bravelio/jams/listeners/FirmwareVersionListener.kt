/*
 * Builds a firmware version from the ring's reported major, minor and revision, with a dotted
 * display name, stores it on the assigned ring and notifies the view model by ring name. When no
 * args arrive, it only logs an error, and only if a response status was given.
 */
package com.bravelio.jams.listeners

import android.util.Log
import com.bravelio.android.convenience.HasResponseStatus
import com.bravelio.android.convenience.listeners.systemInfo.HasGetMainAppVersionResponseListener
import com.bravelio.android.convenience.listeners.systemInfo.HasGetMainAppVersionResponseListenerArgs
import com.bravelio.jams.models.FirmwareVersion
import com.bravelio.jams.models.Ring
import com.bravelio.jams.viewmodel.RingsViewModel

class FirmwareVersionListener : HasGetMainAppVersionResponseListener {

    var ring: Ring? = null
    var ringsViewModel: RingsViewModel? = null

    override fun getMainAppVersionResponse(responseStatus: HasResponseStatus?, args: HasGetMainAppVersionResponseListenerArgs?) {
        val firmwareVersion = FirmwareVersion()

        if (args != null) {
            firmwareVersion.major = args.major
            firmwareVersion.minor = args.minor
            firmwareVersion.revision = args.revision
            // For major 1, minor 4 and revision 12 the name becomes "1.4.12".
            firmwareVersion.name = "${args.major}.${args.minor}.${args.revision}"

            // With no ring assigned, the built version is discarded and the return below also
            // skips notifying the view model.
            ring?.firmwareVersion = firmwareVersion


            val ringName = ring?.name ?: return
            ringsViewModel?.didGetMainAppVersion(ringName)
        } else {
            responseStatus?.let {
                it.statusCode
                Log.i("RingsViewModel", "Error getting firmware version")
            }
        }
    }
}
