/*
 * Receives firmware update progress and outcomes and fans them out to two optional receivers: a
 * dedicated update listener and the rings view model. Progress and failure go to both, completion
 * only to the view model, and cancellation, waiting, Bluetooth changes and cleanup are only
 * logged. Either receiver may be left null and is then skipped.
 */
package com.bravelio.jams.listeners

import android.util.Log
import com.bravelio.android.convenience.FirmwareUpdateControlListener
import com.bravelio.jams.viewmodel.OnFirmwareUpdateListener
import com.bravelio.jams.viewmodel.RingsViewModel

class BravelioFirmwareUpdateListener : FirmwareUpdateControlListener {

    var onFirmwareUpdateListener: OnFirmwareUpdateListener? = null
    var ringsViewModel: RingsViewModel? = null

    override fun firmwareUpdateProgress(percent: Int) {
        Log.d(TAG, "firmwareUpdateProgress: $percent")
        // The percent value is passed unchanged to each receiver, so both see the same progress
        // figure.
        onFirmwareUpdateListener?.onProgressMade(percent)
        ringsViewModel?.firmwareUpdateProgressMade(percent)
    }

    override fun firmwareUpdateCancelled() {
        Log.d(TAG, "firmwareUpdateCancelled")
    }

    override fun firmwareUpdaterWaitingForInterrupt() {
        Log.d(TAG, "firmwareUpdaterWaitingForInterrupt")
    }

    override fun bluetoothStateChanged(isOn: Boolean) {
        Log.d(TAG, "bluetoothStateChanged")
    }

    override fun firmwareUpdateFailed() {
        Log.d(TAG, "firmwareUpdateFailed")
        // Failure is reported to the dedicated listener first, then to the view model.
        onFirmwareUpdateListener?.onFailed()
        ringsViewModel?.firmwareUpdateFailed()


    }

    override fun firmwareUpdateComplete() {
        Log.d(TAG, "firmwareUpdateComplete")
        // Only the view model hears about completion; the dedicated listener gets no finish event.
        ringsViewModel?.firmwareUpdateFinished()

    }

    override fun firmwareUpdaterCleanedUp() {
        Log.d(TAG, "firmwareUpdaterCleanedUp")
    }

    companion object {
        const val TAG = "FirmwareUpdateListener"
    }
}
