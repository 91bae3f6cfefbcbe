/*
 * Stops playback on the owning record-options dialog, then asks for confirmation; only a positive
 * answer deletes the recorded sample and closes that dialog.
 */
package com.bravelio.jams.views.fragments.dialogs

import android.view.View
import com.bravelio.jams.R
import com.bravelio.jams.utils.FragmentHelper

internal class DeleteRecordingClickListener(private val fragment: RecordOptionsDialogFragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        // Playback stops before the prompt opens, even if the user declines.
        fragment.stopPlaying()
        with(fragment) {
            // Without a fragment manager no prompt is shown and nothing is deleted.
            fragment.fragmentManager?.let {
                val confirmFragment = ConfirmDialogFragment()
                confirmFragment.negativeButtonText = getString(R.string.no)
                confirmFragment.positiveButtonText = getString(R.string.yes)
                confirmFragment.title = getString(R.string.changes_lost)
                confirmFragment.message = getString(R.string.are_you_sure)
                confirmFragment.confirmDialogListener = (object : ConfirmDialogFragment.ConfirmDialogListener {
                    // Through with(fragment), both calls act on the record-options dialog, not the
                    // confirm dialog.
                    override fun onPositiveButtonClicked() { deleteRecordedSample(); dismiss() }
                    override fun onNegativeClicked() { }
                })
                FragmentHelper.showDialogFragment(it, confirmFragment)
            }
        }
    }
}
