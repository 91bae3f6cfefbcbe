/*
 * Binds a sound pack to a library list row. The render method drives everything. When the pack has
 * a sound map with values, it resets and shows the download-state controls and wires the row and
 * options button to the ClickLibraryListener. Otherwise it hides those controls and drops the row
 * click. It then loads the artwork from Firebase Storage through Glide and fills in the new badge,
 * title and artist, resetting each view it uses so that a recycled holder shows nothing from its
 * previous pack.
 */
package com.bravelio.jams.views.adapters.holders

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.google.firebase.storage.FirebaseStorage
import com.google.firebase.storage.StorageReference
import com.bravelio.jams.R
import com.bravelio.jams.extensions.gone
import com.bravelio.jams.extensions.visible
import com.bravelio.jams.interfaces.ClickLibraryListener
import com.bravelio.jams.models.DownloadState
import com.bravelio.jams.models.SoundPack
import com.bravelio.jams.utils.Analytics
import com.bravelio.jams.views.customViews.CircleProgressbar

class LibraryViewHolder(itemView: View?, private val clickLibraryListener: ClickLibraryListener) : RecyclerView.ViewHolder(itemView!!) {

    /**
     * Root reference of the default Firebase Storage instance; artwork paths are resolved as
     * children of it.
     */
    private var storage: FirebaseStorage = FirebaseStorage.getInstance()
    private var storageRef: StorageReference = storage.reference

    fun render(soundPack: SoundPack) {

        val keyValues = soundPack.sounds

        // Both the map and its values must be non-null; only then does the row get download
        // controls and click handlers.
        if (keyValues != null && keyValues.values != null) {

            loadDownloadState(soundPack)

            itemView.setOnClickListener {
                onClick(soundPack)
            }

            itemView.findViewById<ImageButton>(R.id.optionsMenuButton).setOnClickListener {
                clickLibraryListener.onRemovePack(it, soundPack)
            }

        } else {
            // a pack without sounds shows no download state and opens nothing, whatever this holder showed before
            listOf(R.id.downloadProgressBar, R.id.downloadImageView, R.id.optionsMenuButton).forEach { itemView.findViewById<View>(it).gone() }
            itemView.setOnClickListener(null)
        }

        val artworkPath = soundPack.artworkPath

        if(artworkPath == null || artworkPath.isBlank()) {
            itemView.findViewById<ImageView>(R.id.mainPackImage).setImageDrawable(null)
        }else {

            Glide.with(itemView.context)
                .load(storageRef.child(artworkPath))
                .into(itemView.findViewById<ImageView>(R.id.mainPackImage))
        }

        // This runs after loadDownloadState has hidden the label, so the new flag alone decides
        // it; INVISIBLE keeps the label's layout space.
        itemView.findViewById<TextView>(R.id.statusLabel).visibility = if (soundPack.new) View.VISIBLE else View.INVISIBLE
        // Falls back to name only when soundPackName() is null; capitalizing before trimming means
        // " drums" becomes "drums", not "Drums".
        itemView.findViewById<TextView>(R.id.titleTextView).text = soundPack.soundPackName()?.capitalize()?.trim() ?: soundPack.name
        itemView.findViewById<TextView>(R.id.artistTextView).text = soundPack.artist?.trim()
    }

    /**
     * Hides all four indicators first, then shows the one matching the state, so no control left
     * from a previously bound pack survives; a null state gets the options menu, like DOWNLOADED.
     */
    private fun loadDownloadState(soundPack: SoundPack) {

        itemView.findViewById<CircleProgressbar>(R.id.downloadProgressBar).gone()
        itemView.findViewById<ImageView>(R.id.downloadImageView).gone()
        itemView.findViewById<TextView>(R.id.statusLabel).gone()
        itemView.findViewById<ImageButton>(R.id.optionsMenuButton).gone()

        when(soundPack.state) {

            DownloadState.DOWNLOADED -> {
                itemView.findViewById<ImageButton>(R.id.optionsMenuButton).visible()
            }

            DownloadState.NOT_DOWNLOADED -> {
                itemView.findViewById<ImageView>(R.id.downloadImageView).visible()
            }

            DownloadState.DOWNLOADING -> {
                itemView.findViewById<CircleProgressbar>(R.id.downloadProgressBar).visible()
                loadDownloadingPercent(soundPack)
            }

            null -> {
                itemView.findViewById<ImageButton>(R.id.optionsMenuButton).visible()
            }
        }

    }

    private fun loadDownloadingPercent(soundPack: SoundPack) {

        val progressbar = itemView.findViewById<CircleProgressbar>(R.id.downloadProgressBar)
        // The stored percent is multiplied by 100, so 0.42 reaches the bar as 42.
        progressbar.setProgress(soundPack.downloadPercent*100)
    }

    /**
     * Notifies the listener before logging the choice, using a fresh Analytics object on each
     * click.
     */
    private fun onClick(pack: SoundPack) {
        clickLibraryListener.onClickPack(pack)
        // Analytics
        val analytics = Analytics()
        analytics.logSoundPackChosen(pack)
    }

}
