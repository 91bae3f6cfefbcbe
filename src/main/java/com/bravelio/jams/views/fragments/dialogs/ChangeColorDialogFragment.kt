/*
 * Dialog that waits for a tap on a ring and turns the tapped color into the current pad's color.
 * Both view models come from the host activity, so their state is shared with the activity's other
 * fragments. tapReceived records selectedRingColor and requests a color identification report.
 * When the report LiveData fires, gotColorIdentificationReport applies the pad colors, dismisses,
 * and passes the color and report to editPadListener.
 */
package com.bravelio.jams.views.fragments.dialogs

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import com.bravelio.jams.R
import com.bravelio.jams.models.ColorIdentificationReportItem
import com.bravelio.jams.models.PlayableColor
import com.bravelio.jams.models.Ring
import com.bravelio.jams.models.Tap
import com.bravelio.jams.viewmodel.PadsViewModel
import com.bravelio.jams.viewmodel.RingsViewModel
import com.bravelio.jams.views.fragments.BaseDialogFragment

class ChangeColorDialogFragment : BaseDialogFragment() {

    private var ringsViewModel: RingsViewModel? = null
    private var padsViewModel: PadsViewModel? = null
    /**
     * Set in tapReceived; until then, incoming reports are ignored.
     */
    var selectedRingColor: PlayableColor? = null
    var editPadListener: OnPadEditedListener? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<ImageView>(R.id.closeImageView).setOnClickListener {
            this@ChangeColorDialogFragment.dismiss()
        }

        // With no attached activity, both view models stay null and neither observer is
        // registered.
        activity?.let {
            ringsViewModel = ViewModelProviders.of(it).get(RingsViewModel::class.java)
            padsViewModel = ViewModelProviders.of(it).get(PadsViewModel::class.java)
        }

        ringsViewModel?.latestTap?.observe(this, Observer {
            if (it != null) {
                tapReceived(it)
            }
        })

        ringsViewModel?.colorIdentificationReport?.observe(this, Observer {
            if (it != null) {
                gotColorIdentificationReport(it)
            }
        })
    }

    private fun tapReceived(tap: Tap) {
        // Rejected taps make no request and leave the previously selected color unchanged.
        if (tap.tapIntensity == Ring.TapIntensity.NO_TAP || tap.colorClassificationId.toInt() == 0xFF) {
            return
        }

        val threshold: Short = 230
        // A tap without a ring is ignored entirely.
        tap.ring?.let {
            ringsViewModel?.getColorIdentificationReport(it, tap.red, tap.green, tap.blue, threshold)
            selectedRingColor = PlayableColor(tap.red, tap.green, tap.blue)
        }
    }

    private fun gotColorIdentificationReport(colorIdentificationReport: ArrayList<ColorIdentificationReportItem>) {

        selectedRingColor?.let {
            // Pad colors are pushed only when present, but dismissal and the listener call happen
            // either way.
            it.padColors?.let {
                padsViewModel?.setCurrentPadColor(it)
            }
            dismiss()
            // The listener is called after dismiss(), so it should not rely on the dialog still
            // being shown.
            editPadListener?.padColorChanged(it, colorIdentificationReport)
        }
    }

    override fun getLayoutId() = R.layout.dialog_change_color
}
