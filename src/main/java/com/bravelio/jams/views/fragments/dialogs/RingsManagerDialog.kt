/*
 * Lists rings held by a RingsViewModel shared with the host activity, and lets the user connect,
 * disconnect, force a firmware update or view a ring's info. Each resume checks coarse location
 * permission and Bluetooth state before starting the ring scan, and each pause stops the scan.
 * LiveData observers open follow-up dialogs for firmware updates, plugging a ring in and
 * connection failures. Adapter callbacks come back through RingConnectionListener, set the ring's
 * state locally and ask the view model to republish the list, which disables the done button while
 * any ring is busy.
 */
package com.bravelio.jams.views.fragments.dialogs

import android.Manifest
import android.app.Activity
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.bluetooth.BluetoothAdapter
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.View
import android.widget.Button

import com.bravelio.jams.R
import com.bravelio.jams.interfaces.RingConnectionListener
import com.bravelio.jams.models.Ring
import com.bravelio.jams.utils.Analytics
import com.bravelio.jams.utils.FragmentHelper
import com.bravelio.jams.viewmodel.FirmwareViewModel
import com.bravelio.jams.viewmodel.RingsViewModel
import com.bravelio.jams.views.adapters.recyclers.RingsAdapter
import com.bravelio.jams.views.fragments.BaseDialogFragment

class RingsManagerDialog : BaseDialogFragment(), RingConnectionListener, PermissionFragment.PermissionListener {

    private var ringsAdapter: RingsAdapter? = null
    private lateinit var ringsViewModel: RingsViewModel
    private lateinit var firmwareViewModel: FirmwareViewModel
    /**
     * Null when the device has no Bluetooth adapter; checkPermissions then neither prompts nor
     * starts a scan.
     */
    private var mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter()

    /**
     * Matched in onActivityResult to tell this request's result apart from others.
     */
    private val BLUETOOTH_PERMISSION_REQUEST = 2

    override fun getLayoutId() = R.layout.dialog_rings_manager

    override fun onContinueButtonPressed() {}

    companion object {
        const val TAG = "RingsManagerDialog"
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        ringsAdapter = RingsAdapter()

        requireView().findViewById<RecyclerView>(R.id.ringsRecyclerView)
                .apply {
                    this.adapter = ringsAdapter
                    this.layoutManager = LinearLayoutManager(this.context, LinearLayoutManager.VERTICAL, false)
                }

        // Both view models are scoped to the activity, so they are shared with other fragments of
        // that activity. The lateinit fields are set only when an activity is attached, and
        // onResume and onPause read them.
        activity?.let {
            firmwareViewModel = ViewModelProviders.of(it).get(FirmwareViewModel::class.java)
            ringsViewModel = ViewModelProviders.of(it).get(RingsViewModel::class.java)
            // Resets the pending connection target each time the view is created.
            ringsViewModel.connectingToRing = Ring()
            ringsViewModel.rings.observe(this, Observer { rings ->
                reloadRings(rings)

                // A null list counts as idle. Example: one ring in DISCONNECTING disables the
                // button at 0.4 alpha. This check also counts firmware updates, and it runs after
                // reloadRings, so its result decides the button state.
                val anyRingBusy = rings?.any {
                    it.state == Ring.State.CONNECTING || it.state == Ring.State.DISCONNECTING || ringsViewModel.isUpdatingFirmware(it)
                } ?: false

                if (anyRingBusy) {
                    requireView().findViewById<Button>(R.id.doneButton).isEnabled = false
                    requireView().findViewById<Button>(R.id.doneButton).alpha = 0.4f
                } else {
                    requireView().findViewById<Button>(R.id.doneButton).isEnabled = true
                    requireView().findViewById<Button>(R.id.doneButton).alpha = 1f
                }
            })

            ringsViewModel.needsFirmwareUpdate.observe(this, Observer { ring ->
                if (ring != null && ringsViewModel.tryConnecting) {
                    showFirmwareUpdate(ring)
                }
            })
            ringsViewModel.needsPlugRingIn.observe(this, Observer { ring ->
                if (ring != null) {
                    showPlugRingin(ring)
                    // Posting null consumes the event, so a later delivery of the same value does
                    // not reopen the dialog; the null check above ignores the reset.
                    ringsViewModel.needsPlugRingIn.postValue(null)
                }
            })
            ringsViewModel.connectingRingFailed.observe(this, Observer { ring ->
                if (ring != null) {
                    showConnectionError()
                }
            })
            firmwareViewModel.updateLatestFirmwareVersion()
        }

        requireView().findViewById<Button>(R.id.doneButton).setOnClickListener {
            dismiss()
        }
    }

    private fun checkPermissions() {
        // A missing context yields null, which is treated the same as a denied permission.
        val permission = context?.let { ContextCompat.checkSelfPermission(it, Manifest.permission.ACCESS_COARSE_LOCATION) }

        if (permission == null || permission != PackageManager.PERMISSION_GRANTED) {
            showLocationPermission()
        } else {
            // Location must be granted before Bluetooth is checked; a disabled adapter prompts
            // instead of scanning.
            mBluetoothAdapter?.let {
                if (!it.isEnabled) {
                    showBluetoothPermission()
                } else {
                    ringsViewModel.startLookingForRings()
                }
            }
        }
    }

    private fun showBluetoothPermission() {
        val fragment = PermissionFragment.newInstance(PermissionFragment.PermissionType.bluetooth)
        fragment.permissionListener = this
        fragmentManager?.let { FragmentHelper.showDialogFragment(it, fragment) }
    }

    private fun showLocationPermission() {
        val fragment = PermissionFragment.newInstance(PermissionFragment.PermissionType.location)
        fragment.permissionListener = this
        fragmentManager?.let { FragmentHelper.showDialogFragment(it, fragment) }
    }

    override fun onResume() {
        super.onResume()
        // Running on every resume means the check repeats after a permission dialog closes.
        checkPermissions()
    }

    override fun onPause() {
        super.onPause()
        ringsViewModel.stopLookingForRings()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == BLUETOOTH_PERMISSION_REQUEST) {
            // A cancelled result starts the scan; any other result closes this dialog.
            if (resultCode == Activity.RESULT_CANCELED) {
                ringsViewModel.startLookingForRings()
            } else {
                dismiss()
            }
        }
    }

    private fun showFirmwareUpdate(ring: Ring) {
        FirmwareUpdateDialogFragment().apply {
            this.ring = ring
            this@RingsManagerDialog.fragmentManager?.let { FragmentHelper.showDialogFragment(it, this) }
        }
    }

    private fun showPlugRingin(ring: Ring) {
        val fragment = PlugRingInDialogFragment()
        fragmentManager?.let { FragmentHelper.showDialogFragment(it, fragment) }

    }

    private fun showConnectionError() {
        val fragment = DialogRingErrorFragment()
        val errorDetail = getString(R.string.connection_failure_popup)
        fragment.errorDetail = errorDetail
        // The failure event is cleared only when a fragment manager is available to show the
        // error.
        fragmentManager?.let {
            ringsViewModel.connectingRingFailed.postValue(null)
            FragmentHelper.showDialogFragment(it, fragment)
        }
    }

    private fun reloadRings(rings: ArrayList<Ring>?) {
        // Only the first matching ring is marked; a ring whose firmware is updating counts as
        // connecting.
        val connectingRing = rings?.firstOrNull { it.state == Ring.State.CONNECTING || ringsViewModel.isUpdatingFirmware(it) }
        val disconnectingRing = rings?.firstOrNull { it.state == Ring.State.DISCONNECTING }
        ringsAdapter?.connectingRing = connectingRing
        ringsAdapter?.disconnectingRing = disconnectingRing
        ringsAdapter?.connectRingListener = this

        // Logs the count on every list emission, including repeats of the same list.
        val analytics = Analytics()
        if (rings != null) {
            analytics.logRingsDetected(rings.size)
        }

        ringsAdapter?.submitList(rings)
        // Rebinds every row, so the connecting and disconnecting markers set above reach rows
        // whose items did not change.
        ringsAdapter?.notifyDataSetChanged()

        val anyConnectingRing = connectingRing != null || disconnectingRing != null
        if (anyConnectingRing) {
            requireView().findViewById<Button>(R.id.doneButton).isEnabled = false
            requireView().findViewById<Button>(R.id.doneButton).alpha = 0.4f
        } else {
            requireView().findViewById<Button>(R.id.doneButton).isEnabled = true
            requireView().findViewById<Button>(R.id.doneButton).alpha = 1f
        }
    }

    /**
     * The adapter calls this; setting CONNECTING and republishing makes the row and the done
     * button show busy before connectRing reports back.
     */
    override fun onConnectRequested(ring: Ring) {
        Log.d(TAG, "onConnectRequested")
        ring.state = Ring.State.CONNECTING
        ringsViewModel.notifyRingsUpdated()

        // The trailing lambda opens the connection error dialog.
        ringsViewModel.connectRing(ring) {
            showConnectionError()
        }
    }

    override fun onDisconnectRequested(ring: Ring) {
        Log.d(TAG, "onDisconnectRequested")
        ring.state = Ring.State.DISCONNECTING
        ringsViewModel.notifyRingsUpdated()

        // The trailing lambda opens the same error dialog used for connect failures.
        ringsViewModel.disconnectRing(ring) {
            showConnectionError()
        }
    }

    override fun onForceFirmwareUpdate(ring: Ring) {
        // Opens the same dialog as showFirmwareUpdate, but from a user request, so the
        // tryConnecting flag is not checked.
        FirmwareUpdateDialogFragment().apply {
            this.ring = ring
            this@RingsManagerDialog.fragmentManager?.let { FragmentHelper.showDialogFragment(it, this) }
        }
    }

    override fun onShowRingInfo(ring: Ring) {
        RingInfoDialogFragment().apply {
            this.ring = ring
            this@RingsManagerDialog.fragmentManager?.let { FragmentHelper.showDialogFragment(it, this) }
        }
    }
}
