/*
 * Runs the app's firmware updates against a stub ring in RingCore and a firmware server, all
 * inside Robolectric. Every test begins from Phone.newProcess(). Most tests drive the app through
 * the Phone helpers: start, row, connect, idle and shown. The first test waits until the server's
 * 1.6.0 archive lands in filesDir, then connects a 1.5.0 ring and follows the update dialog's
 * progress until the dialog closes. The other tests cover three more cases: a ring lost partway
 * through an update, an activity destroyed before its delayed update begins, and the embedded
 * firmware staying the latest until a newer file is fully downloaded.
 */
package com.bravelio.jams.firmware

import android.arch.lifecycle.ViewModelProviders
import android.view.View
import com.bravelio.jams.R
import com.bravelio.jams.models.Ring
import com.bravelio.jams.rings.Phone
import com.bravelio.jams.rings.Phone.app
import com.bravelio.jams.rings.Phone.connect
import com.bravelio.jams.rings.Phone.idle
import com.bravelio.jams.rings.Phone.row
import com.bravelio.jams.rings.Phone.shown
import com.bravelio.jams.rings.Phone.start
import com.bravelio.jams.viewmodel.FirmwareViewModel
import com.bravelio.jams.viewmodel.RingsViewModel
import com.bravelio.jams.views.activities.MainActivity
import com.bravelio.jams.views.customViews.FirmwareUpdateProgressView
import com.bravelio.jams.views.fragments.dialogs.DialogRingErrorFragment
import com.bravelio.jams.views.fragments.dialogs.FirmwareUpdateDialogFragment
import com.bravelio.stub.RingCore
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class FirmwareTest {
    /**
     * The archive the app stores after fetching the server's newest firmware; the first and last
     * tests watch for it.
     */
    private val downloaded = File(app.filesDir, "1.6.0.zip")

    /**
     * Each test begins from a fresh process so firmware, rings and view models left by an earlier
     * test carry no state over.
     */
    @Before
    fun newProcess() = Phone.newProcess()

    /** Lets the app's requests to the firmware server run until [done], for at most 15 s. */
    private fun waitFor(done: () -> Boolean) = repeat(300) { if (!done()) { Thread.sleep(50); idle(50) } }

    /**
     * Fails if the rings LiveData has no value yet, or if it holds anything other than exactly one
     * ring.
     */
    private fun ring(activity: MainActivity) = ViewModelProviders.of(activity).get(RingsViewModel::class.java).rings.value!!.single()

    @Test
    fun aRingWithOlderFirmwareIsUpdatedToTheServersNewestAndReconnects() {
        // The ring's 1.5.0 is older than the server's 1.6.0 that the assertions below expect after
        // the update.
        RingCore.addRing("SD-0001", "1.5.0", 1)
        val activity = start()
        row(activity, "SD-0001")                    // opening the rings manager asks the firmware server
        waitFor { downloaded.exists() }
        connect(activity, "SD-0001")
        val dialog = shown<FirmwareUpdateDialogFragment>(activity)!!
        val progressView = dialog.view!!.findViewById<FirmwareUpdateProgressView>(R.id.firmwareUpdateProgressView)
        // Reads the progress bar after each of 60 steps of 100 ms, 6 s of looper time in all, so
        // the maximum still catches 100 even if the view moves on or closes afterwards.
        val progress = (0 until 60).map { idle(100); progressView.progress }
        assertEquals(100, progress.maxOrNull())
        assertNull(shown<FirmwareUpdateDialogFragment>(activity))      // closed once the ring is back

        // The stub ring's own version array must now read 1.6.0, not only the version the app
        // reports for the ring.
        assertArrayEquals(intArrayOf(1, 6, 0), RingCore.ring("SD-0001").version)
        assertEquals(Ring.State.CONNECTED, ring(activity).state)
        assertEquals("1.6.0", ring(activity).firmwareVersion?.name)
        // Lets 3 s more pass after reconnection, so a second offer made shortly after it would be
        // caught.
        idle(3000)
        assertNull(shown<FirmwareUpdateDialogFragment>(activity))      // not offered again
    }

    @Test
    fun anUpdateThatStopsTimesOutWithTheErrorDialog() {
        RingCore.addRing("SD-0001", "1.4.0", 1)
        val activity = start()
        connect(activity, "SD-0001")                 // the update starts 2 s after the ring connects
        RingCore.reset()                             // the ring is gone
        // Advances the main looper by 49 s without that much real time passing; the update's
        // failure has to be detected inside this span for the error dialog to be up.
        idle(49000)
        assertNull(shown<FirmwareUpdateDialogFragment>(activity))
        assertNotNull(shown<DialogRingErrorFragment>(activity))
        repeat(40) { Thread.sleep(50); idle(50) }    // the dialog's own request to the server ends in this test
    }

    @Test
    fun leavingTheAppAsTheUpdateDialogOpensStartsNoUpdate() {
        RingCore.addRing("SD-0001", "1.4.0", 1)
        // Built directly rather than through start(), so the controller can later take the
        // activity through pause, stop and destroy.
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup().also { idle(1000) }
        row(controller.get(), "SD-0001").findViewById<View>(R.id.connectButton).performClick()
        idle(500)
        assertNotNull(shown<FirmwareUpdateDialogFragment>(controller.get()))     // its update would start 2 s after it opened
        // The activity is destroyed within the 2 s that separate the dialog from its update.
        controller.pause().stop().destroy()
        // 2.5 s goes past the moment the update would have begun, so a started update would have
        // had time to change the ring's version.
        idle(2500)
        assertArrayEquals(intArrayOf(1, 4, 0), RingCore.ring("SD-0001").version)
    }

    @Test
    fun theEmbeddedFirmwareIsLatestUntilTheServersNewerOneIsDownloaded() {
        // Checked before any activity exists, so only the embedded firmware can answer here, and
        // its file must already be on disk.
        assertEquals("1.5.0", FirmwareViewModel.getLatestFirmwareVersion(app).name)
        assertTrue(FirmwareViewModel.getFirmwareFile(app, FirmwareViewModel.getLatestFirmwareVersion(app)).isFile)

        val activity = start()
        // Asks for the server's newest version directly, without going through the rings manager
        // screen.
        ViewModelProviders.of(activity).get(FirmwareViewModel::class.java).updateLatestFirmwareVersion()
        waitFor { FirmwareViewModel.getLatestFirmwareVersion(app).name != "1.5.0" }
        assertEquals("1.6.0", FirmwareViewModel.getLatestFirmwareVersion(app).name)
        assertTrue(downloaded.isFile)                // never offered before its file exists
        // The stored archive must match the stub server's file byte for byte; the path is relative
        // to the test's working directory.
        assertArrayEquals(File("stubs/servers/firmware/1.6.0.zip").readBytes(), downloaded.readBytes())
    }
}
