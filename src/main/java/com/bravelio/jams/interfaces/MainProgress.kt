/*
 * A pair of calls to show and hide a progress indicator.
 */
package com.bravelio.jams.interfaces

interface MainProgress {
    fun showProgress()

    fun hideProgress()
}
