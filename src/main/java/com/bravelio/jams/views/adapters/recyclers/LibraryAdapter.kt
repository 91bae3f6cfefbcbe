/*
 * Lays out sound packs in a grid, using LibraryDiffUtil for list updates and sizing each cell from
 * the parent's measured height. The parent is saved in onCreateViewHolder and read in
 * onBindViewHolder, so binding depends on a holder having been created first. A long press on a
 * cell's options button stores that cell's pack, and recycling removes the listener.
 */
package com.bravelio.jams.views.adapters.recyclers

import android.support.v7.recyclerview.extensions.ListAdapter
import android.support.v7.widget.GridLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton

import com.bravelio.jams.R
import com.bravelio.jams.interfaces.ClickLibraryListener
import com.bravelio.jams.models.SoundPack
import com.bravelio.jams.utils.CoreUtils
import com.bravelio.jams.views.adapters.holders.LibraryViewHolder

class LibraryAdapter(private val clickLibraryListener: ClickLibraryListener): ListAdapter<SoundPack, LibraryViewHolder>(LibraryDiffUtil()) {

    lateinit var itemView: View
    lateinit var parentViewGroup: ViewGroup
    /**
     * This field is set only by a long press on an options button. Reading it before any long
     * press throws UninitializedPropertyAccessException.
     */
    lateinit var selectedSoundPack: SoundPack

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LibraryViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.adapter_library, parent, false)
        itemView = view
        parentViewGroup = parent
        return LibraryViewHolder(itemView, clickLibraryListener)
    }

    override fun getItemId(position: Int): Long {
        // Each row's item id is its pack's autoSoundPackID widened to Long.
        return getItem(position).autoSoundPackID.toLong()
    }

    override fun onBindViewHolder(holder: LibraryViewHolder, position: Int) {
        val soundPack = getItem(position)
        val itemView = holder.itemView
        // The cast assumes a GridLayoutManager; with any other layout manager it throws
        // ClassCastException.
        val params = itemView.layoutParams as GridLayoutManager.LayoutParams
        val context = itemView.context
        // For example, with a parent height of 800 px a tablet cell is 400 tall and a phone cell
        // is 800. The width is the height minus library_details_height, so 400 - 100 gives 300.
        params.height = if (CoreUtils.isTablet(context)) {
            (parentViewGroup.measuredHeight * .5).toInt()
        } else {
            parentViewGroup.measuredHeight
        }
        params.width = params.height - context.resources.getDimension(R.dimen.library_details_height).toInt()
        itemView.layoutParams = params
        holder.render(soundPack)
        itemView.findViewById<ImageButton>(R.id.optionsMenuButton).setOnLongClickListener {
            selectedSoundPack = soundPack
            // Returning false leaves the long press unconsumed, so other handling of it still
            // runs.
            false
        }
    }

    override fun onViewRecycled(holder: LibraryViewHolder) {
        holder.itemView.findViewById<ImageButton>(R.id.optionsMenuButton).setOnLongClickListener(null)
        super.onViewRecycled(holder)
    }

}
