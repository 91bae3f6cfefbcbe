/*
 * Hosts a pad-editing menu dialog that opens child dialogs for changing the color, changing the
 * audio clip or recording a sample, and passes their results upward. It registers itself as the
 * OnPadEditedListener of each child, so a color or sound change dismisses this menu and forwards
 * the event to its own editPadListener. Buttons are wired only when the host is MainActivity. Its
 * activity-scoped RingsViewModel decides whether color editing may start or a connect prompt
 * appears instead.
 */
package com.bravelio.jams.views.fragments.dialogs

import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView

import com.bravelio.jams.R
import com.bravelio.jams.models.ColorIdentificationReportItem
import com.bravelio.jams.models.PlayableColor
import com.bravelio.jams.utils.FragmentHelper
import com.bravelio.jams.viewmodel.RingsViewModel
import com.bravelio.jams.views.activities.MainActivity
import com.bravelio.jams.views.fragments.BaseDialogFragment

import eightbitlab.com.blurview.BlurView

import java.util.ArrayList

class EditPlayableColorDialogFragment : BaseDialogFragment(), OnPadEditedListener {

    /**
     * Scoped to the activity, so connectedRings reflects rings connected from other screens; stays
     * null if the host is not MainActivity.
     */
    private var ringsViewModel: RingsViewModel? = null

    /**
     * Parent that receives forwarded edits; every forward uses ?., so a null listener drops the
     * event without error.
     */
    var editPadListener: OnPadEditedListener? = null

    override fun onViewCreated(v: View, savedInstanceState: Bundle?) {
        super.onViewCreated(v, savedInstanceState)
        val activity = activity
        if (activity is MainActivity) {
            ringsViewModel = ViewModelProviders.of(activity)[RingsViewModel::class.java]
            view!!.findViewById<ImageView>(R.id.closeImageView)
                .setOnClickListener {
                    editPadListener?.padEditingFinished()
                    dismiss()
                }

            view!!.findViewById<Button>(R.id.changeColorButton)
                .setOnClickListener {
                    // isNullOrEmpty also treats a null view model as having no rings, so the
                    // connect prompt appears in that case too.
                    if (ringsViewModel?.connectedRings.isNullOrEmpty()) {
                        showRingsNotConnected()
                    } else {
                        showChangeColorDialog()
                    }
                }

            view!!.findViewById<Button>(R.id.changeAudioClipButton)
                .setOnClickListener { showChangeAudioDialog() }

            view!!.findViewById<Button>(R.id.recordButton)
                .setOnClickListener { showRecordSampleDialog() }
        }
    }

    private fun showRingsNotConnected() {
        fragmentManager?.let {
            val fragment = ConfirmDialogFragment()
            fragment.negativeButtonText = getString(R.string.cancel)
            fragment.positiveButtonText = getString(R.string.connect)
            fragment.title = getString(R.string.connect_warning_header)
            fragment.message = getString(R.string.connect_ring_warning)
            // Only the positive choice acts, by opening the ring manager; cancelling leaves this
            // menu open.
            fragment.confirmDialogListener = (object :
                ConfirmDialogFragment.ConfirmDialogListener {
                override fun onPositiveButtonClicked() {
                    showRingsManager()
                }

                override fun onNegativeClicked() {
                }

            })

            FragmentHelper.showDialogFragment(it, fragment)
        }
    }

    private fun showChangeColorDialog() {
        fragmentManager?.let {
            val fragment = ChangeColorDialogFragment()
            // Passing this routes the child's results through padColorChanged, padSoundChanged and
            // padEditingFinished below.
            fragment.editPadListener = this
            FragmentHelper.showDialogFragment(it, fragment)
        }
    }

    private fun showChangeAudioDialog() {
        fragmentManager?.let {
            val fragment = EditPadSoundDialogFragment()
            fragment.editPadListener = this
            FragmentHelper.showDialogFragment(it, fragment)
        }
    }

    private fun showRecordSampleDialog() {
        fragmentManager?.let {
            val fragment = RecordOptionsDialogFragment.newInstance()
            fragment.editPadListener = this
            FragmentHelper.showDialogFragment(it, fragment)
        }
    }

    private fun showRingsManager() {
        fragmentManager?.let {
            val dialog = RingsManagerDialog()
            FragmentHelper.showDialogFragment(it, dialog)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_edit
    }

    override fun padColorChanged(
        playableColor: PlayableColor,
        colorIdentificationReport: ArrayList<ColorIdentificationReportItem>
    ) {
        // Dismisses before forwarding, so the parent is notified after this menu has been asked to
        // close.
        dismiss()
        editPadListener?.padColorChanged(playableColor, colorIdentificationReport)
    }

    override fun padSoundChanged() {
        dismiss()
        editPadListener?.padSoundChanged()
    }

    /**
     * Unlike the two change callbacks, finishing leaves this menu open and only notifies the
     * parent.
     */
    override fun padEditingFinished() {
        editPadListener?.padEditingFinished()
    }

    fun refreshBlurView() {
        // Invalidating forces the blur layer to redraw. view!! throws if the view has not been
        // created or has been destroyed.
        view!!.findViewById<BlurView>(R.id.blurView)?.invalidate()
    }

    companion object {
        val TAG = EditPlayableColorDialogFragment::class.java.simpleName
    }
}
