/*
 * Treats rings with the same name as one item and redraws a row when the two rings are no longer
 * equal.
 */
package com.bravelio.jams.views.adapters.recyclers

import android.support.v7.util.DiffUtil

import com.bravelio.jams.models.Ring

class RingDiffCallback : DiffUtil.ItemCallback<Ring>() {
    override fun areItemsTheSame(oldItem: Ring, newItem: Ring): Boolean {
        return oldItem.name == newItem.name
    }

    override fun areContentsTheSame(oldItem: Ring, newItem: Ring): Boolean {
        return oldItem == newItem
    }

}
