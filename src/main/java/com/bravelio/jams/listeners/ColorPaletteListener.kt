/*
 * Turns a color identification report from the ring into a list of index and confidence items and
 * posts it on the view model's LiveData. The raw bytes arrive as one flat array and are read two
 * at a time. The other two responses are accepted without action, and the ring field is not read
 * by any method here.
 */
package com.bravelio.jams.listeners

import com.bravelio.android.convenience.HasResponseStatus
import com.bravelio.android.convenience.listeners.io.HasGetActiveColorPaletteResponseListener
import com.bravelio.android.convenience.listeners.io.HasGetActiveColorPaletteResponseListenerArgs
import com.bravelio.android.convenience.listeners.io.HasGetColorIdentificationReportResponseListener
import com.bravelio.android.convenience.listeners.io.HasGetColorIdentificationReportResponseListenerArgs
import com.bravelio.android.convenience.listeners.io.HasSetActiveColorPaletteResponseListener
import com.bravelio.jams.models.ColorIdentificationReportItem
import com.bravelio.jams.models.Ring
import com.bravelio.jams.viewmodel.RingsViewModel

class ColorPaletteListener : HasGetActiveColorPaletteResponseListener, HasGetColorIdentificationReportResponseListener, HasSetActiveColorPaletteResponseListener {

    var ring: Ring? = null
    var ringsViewModel: RingsViewModel? = null

    override fun getActiveColorPaletteResponse(responseStatus: HasResponseStatus?, args: HasGetActiveColorPaletteResponseListenerArgs?) {

    }

    override fun getColorIdentificationReportResponse(responseStatus: HasResponseStatus?, args: HasGetColorIdentificationReportResponseListenerArgs?) {
        val reportItems = ArrayList<ColorIdentificationReportItem>()

        // Null args end the call before anything is posted, so observers keep the previous report.
        val indexAndConfidenceBytes = args?.indexConfidenceByte ?: return

        // Pairs of (index, confidence)
        val loopCount = indexAndConfidenceBytes.size / 2
        // Integer division drops a trailing odd byte: 5 bytes give loopCount 2, producing items
        // from bytes 0 and 1 and bytes 2 and 3, while byte 4 is ignored. An empty array posts an
        // empty list.
        for (i in 0 until loopCount) {
            val reportItem = ColorIdentificationReportItem()
            reportItem.index = indexAndConfidenceBytes[(i * 2)]
            reportItem.confidence = indexAndConfidenceBytes[(i * 2) + 1]

            reportItems.add(reportItem)
        }

        // postValue lets this run off the main thread; LiveData delivers the list to observers
        // later on the main thread.
        ringsViewModel?.colorIdentificationReport?.postValue(reportItems)
    }

    override fun setActiveColorPaletteResponse(responseStatus: HasResponseStatus?) {

    }


}
