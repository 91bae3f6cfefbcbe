/*
 * Callbacks through which pad-editing dialogs pass a color change with its report, a sound change,
 * or the end of editing up to their parent.
 */
package com.bravelio.jams.views.fragments.dialogs

import com.bravelio.jams.models.ColorIdentificationReportItem
import com.bravelio.jams.models.PlayableColor

import java.util.ArrayList

interface OnPadEditedListener {
    fun padColorChanged(
        playableColor: PlayableColor,
        colorIdentificationReport: ArrayList<ColorIdentificationReportItem>
    )

    fun padSoundChanged()
    fun padEditingFinished()
}
