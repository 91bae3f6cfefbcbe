/*
 * Renders one entry of the change-sounds list. When the bound item is a Sound, it shows the name,
 * shows a delete button for recorded sounds only, and shows a play or stop icon. Select, preview,
 * stop and delete taps go to the optional soundEditListener. playingSound is set from outside and
 * decides both the icon and what a play tap does.
 */
package com.bravelio.jams.views.adapters.holders

import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView

import com.bravelio.jams.R
import com.bravelio.jams.extensions.gone
import com.bravelio.jams.extensions.visible
import com.bravelio.jams.models.Sound
import com.bravelio.jams.models.SoundType
import com.bravelio.jams.views.activities.BaseActivity
import com.bravelio.jams.views.adapters.recyclers.ChangeSoundsRecyclerAdapter

class SampleLoopViewHolder(itemView: View?, baseActivity: BaseActivity) : BaseViewHolder(itemView) {

    var soundEditListener: ChangeSoundsRecyclerAdapter.OnSoundEditListener? = null
    var playingSound: Sound? = null

    override fun render(any: Any, position: Int) {

        val textView = itemView.findViewById<TextView>(R.id.tv_sample_name)

        // If the item is not a Sound, nothing is touched and the row keeps whatever the previous
        // binding left.
        val sound = any as? Sound

        if (sound != null) {
            textView.text = sound.name

            //set record delete button
            if (sound.type == SoundType.RECORDED_SOUND.value) {
                itemView.findViewById<ImageButton>(R.id.deleteSample).visible()
            } else itemView.findViewById<ImageButton>(R.id.deleteSample).gone()

            itemView.findViewById<Button>(R.id.selectButton).setOnClickListener { soundEditListener?.onSoundSelected(sound) }

            itemView.findViewById<ImageView>(R.id.playImageView).setOnClickListener {
                // playingSound is read at tap time, so tapping the sound that is playing stops it,
                // and tapping any other sound starts its preview.
                if (playingSound == sound) soundEditListener?.onStopPreview()
                else soundEditListener?.onPreview(sound)
            }

            itemView.findViewById<ImageButton>(R.id.deleteSample).setOnClickListener { view -> soundEditListener?.onDeleteRecord(view, sound) }


            // The icon reflects playingSound as of this render, so the row has to be rendered
            // again when playback changes.
            if (playingSound == sound) itemView.findViewById<ImageView>(R.id.playImageView).setImageResource(R.drawable.baseline_stop_24px)
            else itemView.findViewById<ImageView>(R.id.playImageView).setImageResource(R.drawable.baseline_play_circle_outline_24px)
        }
    }
}
