/*
 * Shows a ring's name, firmware version name and MAC address, and offers a power-off button that
 * asks the activity's RingsViewModel to put the ring into deep sleep. Callers set ring before the
 * view is created. onViewCreated first obtains the view model and then fills the views from ring,
 * so the power-off handler sees the model.
 */
package com.bravelio.jams.views.fragments.dialogs

import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.view.View
import com.bravelio.jams.R
import com.bravelio.jams.models.Ring
import com.bravelio.jams.viewmodel.RingsViewModel
import com.bravelio.jams.views.activities.MainActivity
import com.bravelio.jams.views.fragments.BaseDialogFragment
import kotlinx.android.synthetic.main.dialog_ring_info.*

class RingInfoDialogFragment: BaseDialogFragment() {
    override fun getLayoutId() = R.layout.dialog_ring_info
    private lateinit var ringsViewModel: RingsViewModel
    var ring: Ring? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (activity as? MainActivity)?.let {
            // Scoped to the activity, so this dialog shares one RingsViewModel instance with the
            // rest of MainActivity.
            ringsViewModel = ViewModelProviders.of(it).get(RingsViewModel::class.java)
        }
        // A null ring leaves the layout defaults in place, and power off gets no listener.
        ring?.let { load(it) }
        closeImageView.setOnClickListener { dismiss() }
    }

    fun load(ring: Ring) {
        ringNameTextView.text = ring.name
        firmwareVersionTextView.text = ring.firmwareVersion?.name
        macAddressTextView.text = ring.macAddress
        powerOffButton.setOnClickListener {
            // A ring with no name is not sent to deep sleep, but the dialog still closes.
            ring.name?.let { ringsViewModel.enterDeepSleep(it) }
            dismiss()
        }
    }
}
