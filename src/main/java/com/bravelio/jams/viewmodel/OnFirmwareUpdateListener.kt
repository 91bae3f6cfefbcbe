package com.bravelio.jams.viewmodel

/**
 * Interface to listen for progress of a firmware update.
 */
interface OnFirmwareUpdateListener {
    /**
     * Reports update progress. The value's range is set by the caller.
     */
    fun onProgressMade(progress: Int)
    fun onSuccess()
    fun onFailed()
}
