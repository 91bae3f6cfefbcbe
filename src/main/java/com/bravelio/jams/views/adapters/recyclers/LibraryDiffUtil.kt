/*
 * Tells the list diff that packs with the same id are the same item. A row is redrawn only when
 * its download percent or state changes.
 */
package com.bravelio.jams.views.adapters.recyclers

import android.support.v7.util.DiffUtil

import com.bravelio.jams.models.SoundPack

class LibraryDiffUtil: DiffUtil.ItemCallback<SoundPack>() {
    override fun areItemsTheSame(oldItem: SoundPack, newItem: SoundPack): Boolean {
        return oldItem.id == newItem.id
    }

    override fun areContentsTheSame(oldSoundPack: SoundPack, newSoundPack: SoundPack): Boolean {
        // Changes to any other field leave the row as it was drawn.
        return oldSoundPack.downloadPercent == newSoundPack.downloadPercent &&
                oldSoundPack.state == newSoundPack.state
    }
}
