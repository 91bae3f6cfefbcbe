/*
 * Spaces grid items by adding a right and bottom gap of space to every item, plus a top gap for
 * items in column zero only.
 */
package com.bravelio.jams.views.adapters.recyclers

import android.graphics.Rect
import android.support.v7.widget.RecyclerView
import android.view.View

class SpacesItemDecoration(var spanCount: Int, var space: Int) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View,
                                parent: RecyclerView, state: RecyclerView.State) {
        val column = parent.getChildLayoutPosition(view) % spanCount // item column

        outRect.left = 0
        outRect.right = space
        outRect.bottom = space

        // Since column is already below spanCount, this is column == 0: with spanCount 3, position
        // 3 gets top space and position 4 gets 0.
        if (column % spanCount == 0) {
            outRect.top = space
        } else
            outRect.top = 0
    }
}
