/*
 * Shows rings in a ListAdapter diffed by RingDiffCallback. Each holder gets the connection
 * listener once, at creation, and the connecting and disconnecting rings on every bind.
 */
package com.bravelio.jams.views.adapters.recyclers

import android.support.v7.recyclerview.extensions.ListAdapter
import android.view.LayoutInflater
import android.view.ViewGroup

import com.bravelio.jams.R
import com.bravelio.jams.interfaces.RingConnectionListener
import com.bravelio.jams.models.Ring
import com.bravelio.jams.views.adapters.holders.RingViewHolder

class RingsAdapter: ListAdapter<Ring, RingViewHolder>(RingDiffCallback()) {

    /**
     * Holders copy this listener at creation, so set it before rows appear; holders made earlier
     * keep null.
     */
    var connectRingListener: RingConnectionListener? = null
    /**
     * Setting this or disconnectingRing does not redraw rows by itself. Rows show the new value
     * only after they are rebound.
     */
    var connectingRing: Ring? = null
    var disconnectingRing: Ring? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RingViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.adapter_rings_manager, parent, false)
        return RingViewHolder(view).apply {
            connectRingListener = this@RingsAdapter.connectRingListener
        }
    }

    override fun onBindViewHolder(holder: RingViewHolder, position: Int) {
        holder.connectingRing = connectingRing
        holder.disconnectingRing = disconnectingRing
        getItem(position).let {
            holder.bind(it)
        }
    }

}
