/*
 * Error dialog that shows errorDetail and offers an OK button, which dismisses the dialog and then
 * notifies an optional listener.
 */
package com.bravelio.jams.views.fragments.dialogs

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.bravelio.jams.R
import com.bravelio.jams.views.fragments.BaseDialogFragment

class DialogRingErrorFragment : BaseDialogFragment() {

    var onErrorDismissListener: OnErrorDismissListener? = null
    /**
     * Read once in onViewCreated; if it is never set, the detail text is empty.
     */
    var errorDetail : String=""

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<TextView>(R.id.connection_detail).text=errorDetail

        requireView().findViewById<Button>(R.id.okButton).setOnClickListener {
            // Unlike ConfirmDialogFragment, this dialog dismisses before calling its listener.
            this@DialogRingErrorFragment.dismiss()
            if (onErrorDismissListener != null) {
                onErrorDismissListener!!.onDismiss()
            }
        }

    }

    override fun getLayoutId() = R.layout.dialog_rings_error


    /**
     * Notified only from the OK button.
     */
    interface OnErrorDismissListener {
        fun onDismiss()
    }
}
