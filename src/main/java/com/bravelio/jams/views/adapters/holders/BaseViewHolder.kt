/*
 * Abstract RecyclerView holder whose subclasses render an untyped item at a position.
 */
package com.bravelio.jams.views.adapters.holders

import android.support.v7.widget.RecyclerView
import android.view.View

abstract class BaseViewHolder(itemView: View?) : RecyclerView.ViewHolder(itemView!!) {

    abstract fun render(any: Any, position: Int)
}
