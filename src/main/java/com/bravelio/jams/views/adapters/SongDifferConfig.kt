package com.bravelio.jams.views.adapters

import android.support.v7.util.DiffUtil
import com.bravelio.jams.models.Song

/** Songs are the same item when their ids match, and unchanged when they are equal **/
class SongDifferConfig : DiffUtil.ItemCallback<Song>() {
    override fun areItemsTheSame(oldItem: Song, newItem: Song) = oldItem.id == newItem.id

    override fun areContentsTheSame(oldItem: Song, newItem: Song) = oldItem == newItem
}
