/*
 * Shows a dialog whose continue button dismisses it, with the header's line count adjusted for a
 * Japanese system locale.
 */
package com.bravelio.jams.views.fragments.dialogs

import com.bravelio.jams.JamsApplication
import com.bravelio.jams.R
import com.bravelio.jams.views.fragments.BaseDialogFragment
import kotlinx.android.synthetic.main.fragment_ring_disconnected.*

class RingDisconnectedFragment : BaseDialogFragment() {
    override fun onResume() {
        super.onResume()
        // Japanese gets three header lines and other locales two; this runs on every resume.
        if (JamsApplication.systemLocale == "ja")
            permissionHeader.setLines(3)
        else
            permissionHeader.setLines(2)
        continueButton.setOnClickListener { onButtonPressed() }
    }

    fun onButtonPressed() {
        dismiss()
    }

    override fun getLayoutId() = R.layout.fragment_ring_disconnected
}
