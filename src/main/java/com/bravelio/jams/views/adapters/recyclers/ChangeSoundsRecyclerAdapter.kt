/*
 * Shows a mixed list in which each String entry becomes a divider row and every other entry
 * becomes a sound row. The row type is chosen per position in getItemViewType, and
 * onCreateViewHolder picks the layout and holder from it. Sound rows get the listener when they
 * are created and the playing sound on each bind, so they learn of playback changes only when they
 * are rebound.
 */
package com.bravelio.jams.views.adapters.recyclers

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.bravelio.jams.R
import com.bravelio.jams.models.Sound
import com.bravelio.jams.views.activities.MainActivity
import com.bravelio.jams.views.adapters.holders.BaseViewHolder
import com.bravelio.jams.views.adapters.holders.DivisorSampleViewHolder
import com.bravelio.jams.views.adapters.holders.SampleLoopViewHolder
import com.bravelio.jams.views.fragments.BaseDialogFragment

class ChangeSoundsRecyclerAdapter(val mainActivity: MainActivity,
                                  var listSounds: List<Any>,
                                  val dialogFragment: BaseDialogFragment) : RecyclerView.Adapter<BaseViewHolder>() {

    companion object {
        const val VIEW_TYPE_SOUND = 0
        const val VIEW_TYPE_DIVIDER = 1
    }

    /**
     * This listener is copied into each sound holder once, at creation, so it must be set before
     * rows are first created. Holders that already exist keep the value they were given.
     */
    var soundPlaybackListener: OnSoundEditListener? = null
    var playingSound: Sound? = null
    var sampleSelected: Sound? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        return when (viewType) {
            VIEW_TYPE_DIVIDER -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.holder_audio_divisor, parent, false)
                DivisorSampleViewHolder(view, mainActivity, dialogFragment)
            }
            else -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.holder_audio_sample_loop, parent, false)
                SampleLoopViewHolder(view, mainActivity).apply{
                    soundEditListener = soundPlaybackListener
                }
            }
        }
    }

    override fun getItemViewType(position: Int): Int {
        // Any entry that is not a String gets a sound row, not only a Sound. For example,
        // listOf("Recorded", sound) gives a divider at 0 and a sound row at 1.
        return when (listSounds[position]) {
            is String -> VIEW_TYPE_DIVIDER
            else -> VIEW_TYPE_SOUND
        }
    }

    override fun getItemCount(): Int {
        return listSounds.size
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        val itemModel = listSounds[position]
        // Only sound rows carry playing state, and it is set before render so the row draws with
        // the current value.
        if (holder is SampleLoopViewHolder) {
            holder.playingSound = playingSound
        }
        holder.render(itemModel, position)

    }

    fun setPlayingPreviewSound(sound: Sound?) {
        playingSound = sound
        // A full refresh rebinds both the previously playing row and the new one. Passing null
        // clears the playing state on every sound row.
        notifyDataSetChanged()
    }

    interface OnSoundEditListener {
        fun onSoundSelected(sound: Sound)
        fun onPreview(sound: Sound)
        fun onStopPreview()
        fun onDeleteRecord(view: View, sound: Sound)
    }

}
