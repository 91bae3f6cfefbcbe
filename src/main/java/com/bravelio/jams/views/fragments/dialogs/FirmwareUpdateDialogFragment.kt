/*
 * Shows a non-cancelable progress dialog that updates one ring's firmware through the
 * activity-scoped RingsViewModel. On creation it registers itself as the view model's firmware
 * listener and asks FirmwareViewModel to refresh the latest version. Two seconds later it starts
 * the update, but only if the view still exists. Progress callbacks drive the progress view;
 * success dismisses the dialog, while failure or an ineligible ring shows an error dialog.
 */
package com.bravelio.jams.views.fragments.dialogs

import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.os.Handler
import android.view.View

import com.bravelio.jams.R
import com.bravelio.jams.models.Ring
import com.bravelio.jams.utils.FragmentHelper
import com.bravelio.jams.viewmodel.FirmwareViewModel
import com.bravelio.jams.viewmodel.OnFirmwareUpdateListener
import com.bravelio.jams.viewmodel.RingsViewModel
import com.bravelio.jams.views.activities.MainActivity
import com.bravelio.jams.views.customViews.FirmwareUpdateProgressView
import com.bravelio.jams.views.fragments.BaseDialogFragment

class FirmwareUpdateDialogFragment : BaseDialogFragment(), OnFirmwareUpdateListener {

    private lateinit var firmwareViewModel: FirmwareViewModel
    lateinit var ringsViewModel: RingsViewModel
    /**
     * Must be set before the delayed start; with no ring, or a ring without a name, no update is
     * attempted.
     */
    var ring: Ring? = null
    var progress = 0

    override fun onViewCreated(v: View, savedInstanceState: Bundle?) {
        super.onViewCreated(v, savedInstanceState)

        // Blocks back-press and outside-touch dismissal while an update may be running.
        isCancelable = false

        val activity = activity
        if (activity is MainActivity) {
            firmwareViewModel = ViewModelProviders.of(activity)[FirmwareViewModel::class.java]
            ringsViewModel = ViewModelProviders.of(activity)[RingsViewModel::class.java]
            ringsViewModel.onFirmwareUpdateListener = this
            firmwareViewModel.updateLatestFirmwareVersion()
        }

        // The Handler binds to the creating thread's looper, here the main thread, so
        // updateFirmware runs on the UI thread after 2000 ms.
        Handler().postDelayed({
            if (view != null) updateFirmware()     // not once the dialog's view is gone
        }, 2000)
    }

    private fun updateFirmware() {
        view!!.findViewById<FirmwareUpdateProgressView>(R.id.firmwareUpdateProgressView)?.progress = 0
        val ring = ring
        ring?.name?.let {
            // An ineligible ring is first reported to the view model as failed, then the error
            // dialog appears.
            if (ringsViewModel.canUpdateFirmware(it)) {
                ringsViewModel.updateFirmware(it)
            } else {
                ringsViewModel.firmwareUpdateFailed()
                showError()
            }
        }
    }

    private fun showError() {
        // Resets the bar to zero, so partial progress is not left showing behind the error.
        view!!.findViewById<FirmwareUpdateProgressView>(R.id.firmwareUpdateProgressView)?.setProgressUpdate(0)
        val fragment = DialogRingErrorFragment()
        val text = getString(R.string.firmware_failure_popup)
        fragment.errorDetail = text
        fragment.onErrorDismissListener = (object : DialogRingErrorFragment.OnErrorDismissListener {
            //dismiss this dialog once the error is dismissed
            override fun onDismiss() = dismiss()
        })
        fragmentManager?.let {
            FragmentHelper.showDialogFragment(it, fragment)
        }
    }

    //On firmware update listener

    override fun onSuccess() {
        dismiss()
    }

    override fun onProgressMade(progress: Int) {
        view!!.findViewById<FirmwareUpdateProgressView>(R.id.firmwareUpdateProgressView)?.setProgressUpdate(progress)
    }

    override fun onFailed() {
        // showError runs before dismiss because it reads the progress view through view!!.
        showError()
        dismiss()
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_firmware_update
    }
}
