/*
 * Binds one Ring to a reused list row. bind first rebuilds the name, the state widgets, the button
 * listeners and the enabled/dimmed look, then picks the battery image. Each state rebuild hides
 * every status widget before showing the ones for that state, so nothing from a previously bound
 * ring stays visible. connectingRing and disconnectingRing are set from outside; when either holds
 * a different ring, this row is dimmed and its buttons are disabled. Button taps go to the
 * optional listener.
 */
package com.bravelio.jams.views.adapters.holders

import android.os.Handler
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import com.bravelio.android.convenience.commands.power.PowerEnums
import com.bravelio.jams.R
import com.bravelio.jams.interfaces.RingConnectionListener
import com.bravelio.jams.models.Ring

class RingViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {


    /**
     * Receives connect, disconnect and info taps; while null, taps do nothing.
     */
    var connectRingListener: RingConnectionListener? = null
    /**
     * Read only during bind, so a change to this or disconnectingRing shows only after the row is
     * bound again.
     */
    var connectingRing: Ring? = null
    var disconnectingRing: Ring? = null
    var handler: Handler = Handler()

    fun bind(ring: Ring) {
        loadRing(ring);
        loadBatteryIcon(ring);
    }


    private fun loadRing(ring: Ring) {
        itemView.findViewById<TextView>(R.id.nameTextView).text = ring.name;
        // State is applied before the enable pass, which sets isEnabled on all three buttons
        // whether or not they are visible.
        loadState(ring);

        //setup button listeners
        itemView.findViewById<Button>(R.id.connectButton).setOnClickListener {
            // The lambda captures this bind's ring; each bind replaces the listener, so a tap
            // always refers to the ring bound last.
            connectRingListener?.onConnectRequested(ring)
        }

        itemView.findViewById<Button>(R.id.disconnectButton).setOnClickListener {
            connectRingListener?.onDisconnectRequested(ring)
        }

        itemView.findViewById<Button>(R.id.infoButton).setOnClickListener {
            connectRingListener?.onShowRingInfo(ring)
        }

        disableNotConnectingRings(ring);
    }

    private fun loadState(ring: Ring) {
        // Every widget is reset to GONE first because the holder is reused; each branch below then
        // turns on only what its state needs.
        itemView.findViewById<Button>(R.id.connectButton).visibility = View.GONE
        itemView.findViewById<Button>(R.id.disconnectButton).visibility = View.GONE
        itemView.findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
        itemView.findViewById<TextView>(R.id.stateTextView).visibility = View.GONE
        itemView.findViewById<ImageView>(R.id.batteryIconImageView).visibility = View.GONE
        itemView.findViewById<Button>(R.id.infoButton).visibility = View.GONE

        // For example, CONNECTED shows the battery icon and the disconnect and info buttons,
        // DISCONNECTING keeps the battery slot INVISIBLE so it still takes space, and any state
        // not listed leaves only the name.
        when (ring.state) {
            Ring.State.CONNECTING -> {
                itemView.findViewById<TextView>(R.id.stateTextView).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.stateTextView).text = itemView.context.getText(R.string.connecting)
            }

            Ring.State.CONNECTED -> {
                itemView.findViewById<ImageView>(R.id.batteryIconImageView).visibility = View.VISIBLE
                itemView.findViewById<Button>(R.id.disconnectButton).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.stateTextView).visibility = View.GONE
                itemView.findViewById<Button>(R.id.infoButton).visibility = View.VISIBLE
            }

            Ring.State.DISCONNECTING -> {
                itemView.findViewById<TextView>(R.id.stateTextView).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.stateTextView).text = itemView.context.getText(R.string.disconnecting)
                itemView.findViewById<ImageView>(R.id.batteryIconImageView).visibility = View.INVISIBLE
            }

            Ring.State.DISCONNECTED -> {
                itemView.findViewById<TextView>(R.id.stateTextView).visibility = View.GONE
                itemView.findViewById<Button>(R.id.connectButton).visibility = View.VISIBLE
            }

            // ERROR and CORRUPT show only the status text, with no buttons.
            Ring.State.ERROR -> itemView.findViewById<TextView>(R.id.stateTextView).apply { visibility = View.VISIBLE }.text = itemView.context.getText(R.string.status_error)
            Ring.State.CORRUPT -> itemView.findViewById<TextView>(R.id.stateTextView).apply { visibility = View.VISIBLE }.text = itemView.context.getText(R.string.status_corrupt)
            else -> {
            }
        }
    }


    /**
     * Example: with connectingRing = A and disconnectingRing = null, binding B makes
     * notConnectingRing true, so all three buttons are disabled and alpha is 0.4; binding A gives
     * false for both, so the buttons are enabled and alpha is 1.0, as when both fields are null.
     * Rings are compared with equals.
     */
    private fun disableNotConnectingRings(ring: Ring) {

        //while another ring is connecting or disconnecting, dim and disable this one
        val notConnectingRing = connectingRing != null && connectingRing != ring
        val notDisconnectingRing = disconnectingRing != null && disconnectingRing != ring

        itemView.findViewById<Button>(R.id.connectButton).isEnabled = !(notConnectingRing || notDisconnectingRing)
        itemView.findViewById<Button>(R.id.disconnectButton).isEnabled = !(notConnectingRing || notDisconnectingRing)
        itemView.findViewById<Button>(R.id.infoButton).isEnabled = !(notConnectingRing || notDisconnectingRing)
        itemView.alpha = if (notConnectingRing || notDisconnectingRing) 0.4f else 1.0f
    }

    private fun loadBatteryIcon(ring: Ring) {
        // Pending callbacks and messages on the handler are cleared before the image is set, so
        // queued work cannot change the icon after this ring is shown.
        stopFlashingBatteryIcon()

        when (ring.voltageState) {
            // LOW and CRITICAL share the red icon; any other value shows the unknown icon.
            PowerEnums.BatteryVoltageStates.OK -> itemView.findViewById<ImageView>(R.id.batteryIconImageView).setImageResource(R.drawable.icon_battery_green)
            PowerEnums.BatteryVoltageStates.LOW -> itemView.findViewById<ImageView>(R.id.batteryIconImageView).setImageResource(R.drawable.icon_battery_red)
            PowerEnums.BatteryVoltageStates.CRITICAL -> itemView.findViewById<ImageView>(R.id.batteryIconImageView).setImageResource(R.drawable.icon_battery_red)
            else -> itemView.findViewById<ImageView>(R.id.batteryIconImageView).setImageResource(R.drawable.icon_battery_unknown)
        }
    }

    private fun stopFlashingBatteryIcon() {
        handler.removeCallbacksAndMessages(null)
    }

}
