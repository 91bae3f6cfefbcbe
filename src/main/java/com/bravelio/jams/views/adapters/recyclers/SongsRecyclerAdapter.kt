/*
 * Lists songs in a ListAdapter diffed with SongDifferConfig. Each row shows the song's name
 * without a trailing ".wav" and artwork loaded with Glide from Firebase Storage. A tap passes the
 * row's song to onItemClick.
 */
package com.bravelio.jams.views.adapters.recyclers

import android.support.v7.recyclerview.extensions.ListAdapter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.google.firebase.storage.FirebaseStorage
import com.google.firebase.storage.StorageReference
import com.bravelio.jams.R
import com.bravelio.jams.models.Song
import com.bravelio.jams.views.adapters.SongDifferConfig
import com.bravelio.jams.views.adapters.holders.BaseViewHolder

class SongsRecyclerAdapter(var onItemClick: ((Song) -> Unit)? = null) : ListAdapter<Song, SongsRecyclerAdapter.SongViewHolder>(SongDifferConfig()) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SongViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.holder_song_item, parent, false)
        return SongViewHolder(view)
    }

    override fun onBindViewHolder(holder: SongViewHolder, position: Int) {
        val item = getItem(position)
        holder.render(item, position)
    }

    /**
     * The class is inner so that the click handler reads the adapter's current onItemClick when
     * tapped, and a later replacement also reaches existing rows.
     */
    inner class SongViewHolder(itemView: View?) : BaseViewHolder(itemView) {

        /**
         * Artwork paths are resolved as children of the root reference of the default storage
         * instance.
         */
        private val storage: FirebaseStorage = FirebaseStorage.getInstance()
        private val storageRef: StorageReference = storage.reference

        override fun render(any: Any, position: Int) {
            (any as? Song)?.let {
                itemView.findViewById<TextView>(R.id.songNameTextView).apply {
                    // For example, "Intro.wav" becomes "Intro", while "Intro.mp3" is left
                    // unchanged.
                    text = it.name.removeSuffix(".wav")
                }
                // A null artworkPath clears the image so that a recycled row does not keep another
                // song's artwork.
                it.artworkPath?.let{ path ->
                    Glide.with(itemView.context).load(storageRef.child(path)).into(itemView.findViewById<ImageView>(R.id.mainPackImage))

                } ?: itemView.findViewById<ImageView>(R.id.mainPackImage).setImageDrawable(null)
                itemView.setOnClickListener {
                    onItemClick?.invoke(any as Song)
                }
            }
        }

    }
}
