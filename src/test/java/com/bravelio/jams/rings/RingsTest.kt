/*
 * Connects rings that RingCore drives through the rings manager, then checks sound output, the
 * permission pages, the low-battery and lost-link notices, disconnecting and powering off. Tests
 * add rings with a name, a version string and a number that setBattery later changes, then tap
 * them through RingCore. A listener registered in newProcess and removed after each test copies
 * every AudioTrack write into output. heard drains that buffer, so each call measures only the
 * sound written since the previous one.
 */
package com.bravelio.jams.rings

import android.Manifest
import android.arch.lifecycle.ViewModelProviders
import android.bluetooth.BluetoothAdapter
import android.view.View
import android.widget.TextView
import com.bravelio.jams.models.Ring
import com.bravelio.jams.rings.Phone.shown
import com.bravelio.jams.viewmodel.PadsViewModel
import com.bravelio.jams.viewmodel.RingsViewModel
import com.bravelio.jams.views.activities.MainActivity
import com.bravelio.jams.views.fragments.dialogs.PermissionFragment
import com.bravelio.jams.views.fragments.dialogs.PlugRingInDialogFragment
import com.bravelio.jams.views.fragments.dialogs.RingDisconnectedFragment
import com.bravelio.jams.views.fragments.dialogs.RingInfoDialogFragment
import com.bravelio.jams.views.fragments.dialogs.RingsManagerDialog
import org.junit.Assert.assertFalse
import org.robolectric.Shadows.shadowOf
import com.bravelio.jams.R
import com.bravelio.jams.rings.Phone.connect
import com.bravelio.jams.rings.Phone.idle
import com.bravelio.jams.rings.Phone.row
import com.bravelio.jams.rings.Phone.start
import com.bravelio.stub.RingCore
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowAudioTrack
import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer
import java.nio.ByteOrder

@RunWith(RobolectricTestRunner::class)
class RingsTest {
    /**
     * Both the listener and heard lock on output, so no write can land between reading the buffer
     * and resetting it.
     */
    private val output = ByteArrayOutputStream()
    private val listener = ShadowAudioTrack.OnAudioDataWrittenListener { _, bytes, _ -> synchronized(output) { output.write(bytes) } }

    @Before
    fun newProcess() {
        Phone.newProcess()
        ShadowAudioTrack.addAudioDataListener(listener)
    }

    @After
    fun stopListening() = ShadowAudioTrack.removeAudioDataListener(listener)

    /** The samples heard since the last call that are not silence. */
    private fun heard(ms: Long): List<Short> {
        // Each step sleeps 50 ms of real time and idles 50 ms of looper time; a value below 50
        // waits not at all, and any remainder is dropped.
        repeat((ms / 50).toInt()) { Thread.sleep(50); idle(50) }
        // Copying and resetting happen in one locked step.
        val bytes = synchronized(output) { output.toByteArray().also { output.reset() } }
        val samples = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer()
        // Exact zeros are dropped, so the list's size measures how long sound lasted and its
        // maximum gives the peak level.
        return (0 until samples.limit()).map { samples[it] }.filter { it != 0.toShort() }
    }

    @Test
    fun aConnectedRingsTapPlaysItsPad() {
        RingCore.addRing("SD-0001", "1.6.0", 1)
        val activity = start()
        connect(activity, "SD-0001")
        val row = row(activity, "SD-0001")
        assertEquals(View.VISIBLE, row.findViewById<View>(R.id.batteryIconImageView).visibility)
        assertEquals(View.VISIBLE, row.findViewById<View>(R.id.disconnectButton).visibility)
        // Drains whatever was written while connecting, so the next reading holds only the tap.
        heard(200)

        // The snare's pad colours are read from the pads view model, so the tap below reports
        // exactly that pad's colour.
        val snare = ViewModelProviders.of(activity).get(PadsViewModel::class.java).playableColors.value!!.first { it.sound?.id == "snare" }
        val color = snare.padColors!!
        // tap returns whether the touch reached the app; it is true here because the ring is
        // connected.
        assertTrue(RingCore.tap("SD-0001", color.red.toInt(), color.green.toInt(), color.blue.toInt(), 1, 100))      // the snare's pad
        idle()
        // The peak is checked within ±2 by the three-Int assertEquals at the end of the class.
        assertEquals(18162, heard(500).maxOrNull()!!.toInt(), 2)
        RingCore.tap("SD-0001", 20, 20, 20, 255, 100)                  // no pad: the nil sound
        idle()
        assertEquals(9672, heard(500).maxOrNull()!!.toInt(), 2)
        RingCore.tap("SD-0001", 127, 80, 155, 6, 100)                   // the sustained synth pad, released at once
        idle()
        // Two zero-valued taps release the pad; the repeat checks that a duplicate release does
        // not disturb the fade.
        RingCore.tap("SD-0001", 127, 80, 155, 6, 0)
        RingCore.tap("SD-0001", 127, 80, 155, 6, 0)                     // its release reported twice
        idle()
        assertTrue(heard(1500).size < 44100)                            // faded out well before its second
        RingCore.tap("SD-0001", 127, 80, 155, 6, 100)                   // held again: no earlier fade ends it
        idle()
        // More than 80000 audible samples in 1.5 s shows that the sound ran on and was not cut
        // short by the earlier fade.
        assertTrue(heard(1500).size > 80000)                            // its whole second
    }

    @Test
    fun withoutLocationThePermissionPageComesFirstAndWithBluetoothOffItsPrompt() {
        RingCore.addRing("SD-0001", "1.6.0", 1)
        // Denied before the activity starts, so the connect icon leads to the permission page.
        shadowOf(Phone.app).denyPermissions(Manifest.permission.ACCESS_COARSE_LOCATION)
        val activity = start()
        activity.findViewById<View>(R.id.connectImageView).performClick()
        idle(1500)
        assertEquals(Phone.app.getString(R.string.location_header), permissionHeader(activity))
        // RingsViewModel's list stays empty, showing that no scan found the ring that was added.
        assertEquals(0, rings(activity).size)                          // no scan without the permission

        shadowOf(Phone.app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION)
        // A second activity starts in the same process with location granted but Bluetooth off;
        // its page header changes to BLUETOOTH.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false)
        val second = start()
        second.findViewById<View>(R.id.connectImageView).performClick()
        idle(1500)
        assertEquals("BLUETOOTH", permissionHeader(second))
        assertEquals(0, rings(second).size)
    }

    @Test
    fun aLowBatteryRingIsPutAwayWithThePlugInNoticeAndOneLostInPlayShowsTheDisconnectedNotice() {
        // SD-0001 is added with battery value 2 and SD-0002 with 1; only connecting the first
        // brings up the plug-in notice and leaves it disconnected.
        RingCore.addRing("SD-0001", "1.6.0", 2)
        RingCore.addRing("SD-0002", "1.6.0", 1)
        val activity = start()
        connect(activity, "SD-0001")
        assertTrue(shown<PlugRingInDialogFragment>(activity) != null)
        assertEquals(Ring.State.DISCONNECTED, rings(activity).first { it.name == "SD-0001" }.state)

        connect(activity, "SD-0002")
        // Done closes the rings manager before the battery change, so the loss happens outside it.
        shown<RingsManagerDialog>(activity)!!.view!!.findViewById<View>(R.id.doneButton).performClick()
        idle()
        // Changing SD-0002's battery value to 3 while it is connected leads to the disconnected
        // notice and state.
        RingCore.setBattery("SD-0002", 3)
        idle(500)
        assertTrue(shown<RingDisconnectedFragment>(activity) != null)
        assertEquals(Ring.State.DISCONNECTED, rings(activity).first { it.name == "SD-0002" }.state)
    }

    @Test
    fun twoRingsConnectOneDisconnectsTheOtherShowsItsInfoAndPowersOff() {
        RingCore.addRing("SD-0001", "1.6.0", 1)
        RingCore.addRing("SD-0002", "1.6.0", 1)
        val activity = start()
        connect(activity, "SD-0001")
        connect(activity, "SD-0002")
        assertEquals(listOf(Ring.State.CONNECTED, Ring.State.CONNECTED), rings(activity).map { it.state })

        row(activity, "SD-0001").findViewById<View>(R.id.disconnectButton).performClick()
        idle(1000)
        assertEquals(View.VISIBLE, row(activity, "SD-0001").findViewById<View>(R.id.connectButton).visibility)
        assertEquals(Ring.State.DISCONNECTED, rings(activity).first { it.name == "SD-0001" }.state)
        // The list is reordered so that connected rings come first, which puts SD-0002 ahead.
        assertEquals(listOf("SD-0002", "SD-0001"), rings(activity).map { it.name })    // the connected ring first
        assertFalse(RingCore.tap("SD-0001", 116, 192, 67, 1, 100))     // its link is down

        row(activity, "SD-0002").findViewById<View>(R.id.infoButton).performClick()
        idle()
        val info = shown<RingInfoDialogFragment>(activity)!!.view!!
        assertEquals("SD-0002", info.findViewById<TextView>(R.id.ringNameTextView).text)
        assertEquals("1.6.0", info.findViewById<TextView>(R.id.firmwareVersionTextView).text)
        // The MAC address shown must equal the one RingCore holds for the ring.
        assertEquals(RingCore.ring("SD-0002").mac, info.findViewById<TextView>(R.id.macAddressTextView).text)
        info.findViewById<View>(R.id.powerOffButton).performClick()
        // Three seconds of looper time let the power-off finish and the ring leave the list.
        idle(3000)
        assertEquals(listOf("SD-0001"), rings(activity).map { it.name })
        assertFalse(RingCore.tap("SD-0002", 116, 192, 67, 1, 100))     // deep asleep
    }

    /**
     * Returns the view model's current list; the !! fails if no list was ever set.
     */
    private fun rings(activity: MainActivity) = ViewModelProviders.of(activity).get(RingsViewModel::class.java).rings.value!!

    private fun permissionHeader(activity: MainActivity) =
        shown<PermissionFragment>(activity)!!.view!!.findViewById<TextView>(R.id.permissionHeader).text.toString()

    /**
     * Widens to Double because JUnit's delta overload takes doubles, so Ints are compared within
     * delta.
     */
    private fun assertEquals(expected: Int, actual: Int, delta: Int) = assertEquals(expected.toDouble(), actual.toDouble(), delta.toDouble())
}
