/*
 * A dialog fragment asks the user to grant or enable one of three things (Bluetooth, coarse
 * location or audio recording), chosen by a name string passed in its arguments. onCreate restores
 * the choice, and onResume fills in the texts and wires the continue button. The button sends a
 * runtime permission request, or starts the system Bluetooth-enable activity. The outcome comes
 * back through onRequestPermissionsResult or onActivityResult, which call the host's
 * PermissionListener when the outcome allows it and then dismiss the dialog. The host should set
 * permissionListener before the button is pressed.
 */
package com.bravelio.jams.views.fragments.dialogs

import android.Manifest
import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import com.google.android.gms.location.FusedLocationProviderClient
import com.bravelio.jams.R
import com.bravelio.jams.views.fragments.BaseDialogFragment

/**
 * Bundle key that newInstance writes the enum name under and onCreate reads back.
 */
private const val ARG_PERMISSIONTYPE = "permissionType"

class PermissionFragment : BaseDialogFragment() {

    /**
     * Constant names are lowercase, and valueOf in onCreate is case-sensitive, so the stored
     * string must match exactly: "location" round-trips, "LOCATION" would throw.
     */
    enum class PermissionType {
        bluetooth,
        location,
        microphone
    }

    override fun getLayoutId(): Int = R.layout.fragment_permission

    /**
     * Stays bluetooth when the fragment is created without arguments.
     */
    private var permissionType =
            PermissionType.bluetooth
    /**
     * Assigned by the host; while null, a grant still dismisses the dialog but notifies no one.
     */
    var permissionListener: PermissionListener? = null
    private var fusedLocationClient: FusedLocationProviderClient? = null

    /**
     * Request codes tell the result callbacks which branch to take: location and record come back
     * through onRequestPermissionsResult, and Bluetooth through onActivityResult.
     */
    private val LOCATION_PERMISSION_REQUEST = 1
    private val BLUETOOTH_PERMISSION_REQUEST = 2
    private val RECORD_PERMISSION_REQUEST = 3

    /**
     * Null on devices without a Bluetooth adapter.
     */
    private var mBluetoothAdapter: BluetoothAdapter? = BluetoothAdapter.getDefaultAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // The !! throws if arguments exist without this key, and valueOf throws
            // IllegalArgumentException for an unknown name.
            permissionType = PermissionType.valueOf(it.getString(ARG_PERMISSIONTYPE)!!)
        }

    }

    override fun onResume() {
        super.onResume()

        // The listener and texts are set on every resume, and requireView works here because
        // onCreateView has already returned the inflated layout.
        requireView().findViewById<Button>(R.id.continueButton).setOnClickListener {
            onButtonPressed(permissionType)
        }

        when (permissionType) {
            PermissionType.bluetooth -> {
                // The Bluetooth header is a fixed literal, while the other headers come from
                // string resources.
                requireView().findViewById<TextView>(R.id.permissionHeader).text = "BLUETOOTH"
                requireView().findViewById<TextView>(R.id.permissionText).text = getString(R.string.bluetooth_disabled_popup)
            }
            PermissionType.location -> {
                requireView().findViewById<TextView>(R.id.permissionHeader).text = getString(R.string.location_header)
                requireView().findViewById<TextView>(R.id.permissionText).text  = getString(R.string.location_permissions)
            }
            PermissionType.microphone -> {
                requireView().findViewById<TextView>(R.id.permissionHeader).text = getString(R.string.microphone_header)
                requireView().findViewById<TextView>(R.id.permissionText).text  = getString(R.string.mic_permissions)
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_permission, container, false)
    }

    /**
     * Switches on its parameter rather than the field; onResume passes the field.
     */
    fun onButtonPressed(permissionType : PermissionType) {
        when(permissionType) {
            PermissionType.bluetooth -> {
                askBluetoothPermission()
            }
            PermissionType.location -> {
                askLocationPermission()
            }
            PermissionType.microphone -> {
                askMicrophonePermission()
            }
        }
    }

    private fun askMicrophonePermission() {
        requestPermissions(
            arrayOf(Manifest.permission.RECORD_AUDIO),
            RECORD_PERMISSION_REQUEST
        )
    }

    private fun askLocationPermission() {
        requestPermissions(
            arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION),
            LOCATION_PERMISSION_REQUEST
        )
    }

    private fun askBluetoothPermission() {
        // The system enable prompt is launched only when an adapter exists and is off; when the
        // adapter is absent, or present and already on, the listener is notified directly and the
        // dialog stays open.
        if(mBluetoothAdapter != null && !mBluetoothAdapter!!.isEnabled) {
            val enableBtIntent = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
            // The user's answer arrives in onActivityResult with BLUETOOTH_PERMISSION_REQUEST.
            startActivityForResult(enableBtIntent, BLUETOOTH_PERMISSION_REQUEST)
        } else {
            permissionListener?.onContinueButtonPressed()
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // The dialog is dismissed before any branch runs, whatever the outcome.
        dismiss()
        if(requestCode == LOCATION_PERMISSION_REQUEST) {
            // Only the first entry is checked, because one permission was requested; an empty
            // array, as from an interrupted request, takes the else branch.
            if((grantResults.isNotEmpty()) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)){
                permissionListener?.onContinueButtonPressed()
                dismiss()
            } else {
                dismiss()
            }
        } else if(requestCode == BLUETOOTH_PERMISSION_REQUEST) {
            if((grantResults.isNotEmpty()) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                permissionListener?.onContinueButtonPressed()
                dismiss()
            } else {
                dismiss()
            }
        } else if (requestCode == RECORD_PERMISSION_REQUEST) {
            if((grantResults.isNotEmpty()) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                permissionListener?.onContinueButtonPressed()
                dismiss()
            } else {
                dismiss()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if(requestCode == LOCATION_PERMISSION_REQUEST) {
            if(resultCode != Activity.RESULT_CANCELED){
                dismiss()
            } else {
                permissionListener?.onContinueButtonPressed()
                dismiss()
            }
        } else if(requestCode == BLUETOOTH_PERMISSION_REQUEST) {
            // The adapter's current state decides the outcome, not resultCode, and a null adapter
            // leaves the dialog open.
            if(mBluetoothAdapter != null) {
                if (!mBluetoothAdapter!!.isEnabled) {
                    dismiss()
                } else {
                    permissionListener?.onContinueButtonPressed()
                    dismiss()
                }
            }
        } else if(requestCode == RECORD_PERMISSION_REQUEST) {
            if(resultCode != Activity.RESULT_CANCELED){
                dismiss()
            } else {
                permissionListener?.onContinueButtonPressed()
                dismiss()
            }
        }
    }

    interface PermissionListener {
        fun onContinueButtonPressed()
    }

    companion object {
        /**
         * Creates a new instance of this fragment for the given permission type.
         */
        @JvmStatic
        fun newInstance(permissionType : PermissionType) =
            PermissionFragment().apply {
                arguments = Bundle().apply {
                    // For an enum, toString returns the constant name, which is what valueOf in
                    // onCreate expects.
                    putString(ARG_PERMISSIONTYPE, permissionType.toString())
                }
            }
    }
}
