/*
 * Shows a dialog using the plug-your-ring layout, whose OK button simply dismisses it.
 */
package com.bravelio.jams.views.fragments.dialogs

import android.os.Bundle
import android.view.View
import android.widget.Button
import com.bravelio.jams.R
import com.bravelio.jams.views.fragments.BaseDialogFragment

class PlugRingInDialogFragment : BaseDialogFragment(){


    override fun getLayoutId(): Int {
        return R.layout.dialog_plug_your_ring
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<Button>(R.id.okButton).setOnClickListener {
            dismiss()
        }
    }
}
