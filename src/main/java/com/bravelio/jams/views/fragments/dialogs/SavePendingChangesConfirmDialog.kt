/*
 * Shows a save-pending-changes confirmation and forwards the positive or negative choice to
 * `onConfirmDialogListener`, then dismisses itself either way.
 */
package com.bravelio.jams.views.fragments.dialogs

import android.os.Bundle
import android.view.View

import com.bravelio.jams.R
import com.bravelio.jams.views.fragments.BaseDialogFragment

import kotlinx.android.synthetic.main.dialog_confirm.view.*

class SavePendingChangesConfirmDialog : BaseDialogFragment() {

    // Read at click time, so it can be assigned any time before a click; when null, both buttons
    // just close the dialog.
    var onConfirmDialogListener: OnConfirmDialogListener? = null

    override fun getLayoutId(): Int {
        return R.layout.dialog_confirm
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().positiveButton.setOnClickListener {
            onConfirmDialogListener?.onPositiveButtonClicked()
            dismiss()
        }
        requireView().negativeButton.setOnClickListener {
            onConfirmDialogListener?.onNegativeButtonClicked()
            dismiss()
        }
    }


}
