/*
 * Callbacks for a pad view being tapped, released, disabled or edited.
 */
package com.bravelio.jams.interfaces

import com.bravelio.jams.views.customViews.PadView

interface PadListener {
    fun onTap(padView: PadView)

    fun onTapReleased(padView: PadView)

    fun onDisable(padView: PadView)

    fun onEdit(padView: PadView)
}
