/*
 * Generic two-button confirmation dialog. Callers set the title, message, button labels and
 * listener as properties before showing it. Either button reports to the listener, then dismisses
 * the dialog.
 */
package com.bravelio.jams.views.fragments.dialogs

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.bravelio.jams.R
import com.bravelio.jams.views.fragments.BaseDialogFragment

class ConfirmDialogFragment : BaseDialogFragment() {

    /**
     * These texts are copied into the views only in onViewCreated, so values set afterwards are
     * not displayed.
     */
    var title: String? = null
    var message: String? = null
    var positiveButtonText: String? = null
    var negativeButtonText: String? = null
    /**
     * Optional; when null, both buttons simply dismiss.
     */
    var confirmDialogListener: ConfirmDialogListener? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<TextView>(R.id.titleTextView).text = title
        requireView().findViewById<TextView>(R.id.messageTextView).text = message
        requireView().findViewById<TextView>(R.id.positiveButton).text = positiveButtonText
        requireView().findViewById<TextView>(R.id.negativeButton).text = negativeButtonText

        requireView().findViewById<TextView>(R.id.positiveButton).setOnClickListener() {
            if (confirmDialogListener != null) {
                confirmDialogListener!!.onPositiveButtonClicked()
            }
            // Dismissal comes after the callback, so the listener runs while the dialog is still
            // showing.
            this@ConfirmDialogFragment.dismiss()
        }

        requireView().findViewById<TextView>(R.id.negativeButton).setOnClickListener() {
            if (confirmDialogListener != null) {
                confirmDialogListener!!.onNegativeClicked()
            }
            this@ConfirmDialogFragment.dismiss()
        }
    }

    override fun getLayoutId() = R.layout.dialog_confirm

    /**
     * Each callback corresponds to one button and fires once per click.
     */
    interface ConfirmDialogListener {
        fun onPositiveButtonClicked()
        fun onNegativeClicked()
    }
}
