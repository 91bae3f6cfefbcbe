/*
 * Drives the pad editor end to end through MainActivity: colouring a pad by tapping a ring,
 * picking a sound from the list, saving or discarding the changed pack, and previewing, using and
 * deleting a recording. Each test starts as a new process through Phone.newProcess and opens the
 * app with Phone.start. Every click or touch is followed by idling the main looper, so dialogs
 * open and view models update before the next step. Pad state is read from PadsViewModel's
 * playableColors, and dialogs are looked up with Phone.shown, which the tests expect to give null
 * once a dialog is gone. Downloads and audio output run beside the looper, so waitFor and short
 * sleeps give them time.
 */
package com.bravelio.jams.editing

import android.arch.lifecycle.ViewModelProviders
import android.support.v7.widget.RecyclerView
import android.view.MotionEvent
import android.view.View
import android.widget.LinearLayout
import android.widget.EditText
import android.widget.TextView
import android.support.design.widget.TabLayout
import com.bravelio.jams.views.fragments.dialogs.SaveDialogFragment
import com.bravelio.jams.views.fragments.dialogs.SavePendingChangesConfirmDialog
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import java.io.File
import com.bravelio.jams.R
import com.bravelio.jams.models.ColorUI
import com.bravelio.jams.rings.Phone
import com.bravelio.jams.rings.Phone.connect
import com.bravelio.jams.rings.Phone.idle
import com.bravelio.jams.rings.Phone.shown
import com.bravelio.jams.rings.Phone.start
import com.bravelio.jams.viewmodel.PadsViewModel
import com.bravelio.jams.views.activities.MainActivity
import com.bravelio.jams.views.fragments.dialogs.ChangeColorDialogFragment
import com.bravelio.jams.views.fragments.dialogs.ConfirmDialogFragment
import com.bravelio.jams.views.fragments.dialogs.EditPadSoundDialogFragment
import com.bravelio.jams.views.fragments.dialogs.EditPlayableColorDialogFragment
import com.bravelio.jams.views.fragments.dialogs.RingsManagerDialog
import com.bravelio.stub.RingCore
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.util.ReflectionHelpers
import android.media.MediaPlayer
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAudioTrack
import org.robolectric.shadows.ShadowMediaPlayer
import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer
import java.nio.ByteOrder

@RunWith(RobolectricTestRunner::class)
class EditingTest {
    @Before
    fun newProcess() = Phone.newProcess()

    /**
     * Uses the activity's ViewModelProvider, so it sees the PadsViewModel scoped to that activity;
     * !! fails the test if no pad list has been loaded.
     */
    private fun pads(activity: MainActivity) = ViewModelProviders.of(activity).get(PadsViewModel::class.java).playableColors.value!!

    /**
     * Channels as ints, so a list such as 110, 190, 70 compares directly whatever numeric type
     * ColorUI stores.
     */
    private fun rgb(color: ColorUI?) = listOf(color!!.red.toInt(), color.green.toInt(), color.blue.toInt())

    /**
     * Half a second of idling after each click lets the resulting dialogs and fragment changes be
     * processed.
     */
    private fun click(activity: MainActivity, id: Int) { activity.findViewById<View>(id).performClick(); idle(500) }

    /**
     * The pad's edit dialog must be showing; the click goes to a view inside it.
     */
    private fun editDialogClick(activity: MainActivity, id: Int) {
        shown<EditPlayableColorDialogFragment>(activity)!!.view!!.findViewById<View>(id).performClick()
        idle(500)
    }

    /** Touches pad [index] of the bottom row. */
    private fun touchPad(activity: MainActivity, index: Int) {
        val pad = activity.findViewById<LinearLayout>(R.id.bottomPadsContainer).getChildAt(index)
        // A down and an up at the same point inside the pad make one touch of it.
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1f, 1f, 0))
        idle(500)
    }

    @Test
    fun aPadsColourIsSetByARingTapAndItsSoundChosenFromTheList() {
        // Two rings, so the test can check that a colour chosen with one ring also reaches the
        // other ring's palette.
        RingCore.addRing("SD-0001", "1.6.0", 1)
        RingCore.addRing("SD-0002", "1.6.0", 1)
        val activity = start()
        connect(activity, "SD-0001")
        connect(activity, "SD-0002")
        // Connecting leaves the rings manager open; it is dismissed so it does not cover the
        // editor.
        shown<RingsManagerDialog>(activity)!!.dismiss()
        click(activity, R.id.tab_editor)
        // The reset-colours button's visibility is how these tests tell edit mode from play mode.
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.resetColorsButton).visibility)

        touchPad(activity, 0)
        editDialogClick(activity, R.id.changeColorButton)
        assertNotNull(shown<ChangeColorDialogFragment>(activity))
        // Although the tap is classified as pad 3, the assertions below expect pad 0, the pad
        // under edit, to take the tapped RGB.
        RingCore.tap("SD-0001", 110, 190, 70, 3, 100)    // near pad 3's green
        idle(500)
        assertNull(shown<ChangeColorDialogFragment>(activity))
        assertEquals(listOf(110, 190, 70), rgb(pads(activity)[0].padColors))
        // Only the first four palette bytes are compared; 190 does not fit a signed byte, hence
        // toByte.
        val palette = ReflectionHelpers.getField<ByteArray>(RingCore.ring("SD-0002"), "palette")
        assertArrayEquals(byteArrayOf(0, 110, 190.toByte(), 70), palette.copyOf(4))   // the other ring's too

        touchPad(activity, 0)
        editDialogClick(activity, R.id.changeAudioClipButton)
        val list = shown<EditPadSoundDialogFragment>(activity)!!.view!!.findViewById<RecyclerView>(R.id.soundsRecyclerView)
        // Rows are matched by their visible name, so only rows the RecyclerView has laid out can
        // be found; ?. skips rows without a name view.
        val cowbell = (0 until list.childCount).map { list.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.tv_sample_name)?.text == "Cowbell" }
        cowbell.findViewById<View>(R.id.selectButton).performClick()
        idle(500)
        // The pad now refers to the embedded sound by its bare file name.
        assertEquals("cowbell.wav", pads(activity)[0].sound!!.soundPath)

        click(activity, R.id.tab_editor)                  // leaving asks to save the changed pack
        // Choosing save opens the name dialog; the typed name becomes the file name under
        // m4aSoundPacks.
        shown<SavePendingChangesConfirmDialog>(activity)!!.view!!.findViewById<View>(R.id.positiveButton).performClick()
        idle(500)
        val save = shown<SaveDialogFragment>(activity)!!.view!!
        save.findViewById<EditText>(R.id.editText).setText("My jam")
        save.findViewById<View>(R.id.positiveButton).performClick()
        idle(500)
        // The pack is saved as text named exactly as typed, and its soundIDs list starts with
        // cowbell for pad 0, then snare.
        val saved = File(Phone.app.filesDir, "m4aSoundPacks/My jam").readText()
        assertTrue(saved.contains("\"soundIDs\":[\"cowbell\",\"snare\""))
        click(activity, R.id.tab_library)                 // another pack, then the saved one chosen again from My packs
        val library = activity.findViewById<TabLayout>(R.id.libraryTabLayout)
        val pack = { title: String -> activity.findViewById<RecyclerView>(R.id.libraryRecyclerView).let { l -> (0 until l.childCount).map { l.getChildAt(it) } }
            .firstOrNull { it.findViewById<TextView>(R.id.titleTextView).text == title } }
        // waitFor { false } never succeeds, so it spends the full two seconds, giving the download
        // and then the switch time to finish.
        repeat(2) { waitFor { pack("Starter Beats") != null }; pack("Starter Beats")!!.performClick(); waitFor { false } }   // downloaded, then chosen
        // Pack sounds loaded this way sit under m4aSoundPacks/starterBeats/, unlike the bare
        // cowbell.wav chosen earlier.
        assertTrue(pads(activity)[0].sound!!.soundPath!!.startsWith("m4aSoundPacks/starterBeats/"))
        // Tab 3 is My packs, where saved packs are listed.
        assertEquals(Phone.app.getString(R.string.my_packs), library.getTabAt(3).text)
        library.getTabAt(3).select()
        waitFor { pack("My jam") != null }
        pack("My jam")!!.performClick()
        // Choosing My jam again must put cowbell back on pad 0.
        waitFor { pads(activity)[0].sound!!.soundPath == "cowbell.wav" }
        assertEquals("cowbell.wav", pads(activity)[0].sound!!.soundPath)

        // A second launch must still show pad 0's ring-chosen colour, so the colour has to be
        // stored beyond the first activity.
        val relaunched = start()
        assertEquals(listOf(110, 190, 70), rgb(pads(relaunched)[0].padColors))
    }

    @Test
    fun discardingTheChangedSoundRestoresThePack() {
        val activity = start()
        click(activity, R.id.tab_editor)
        touchPad(activity, 0)
        editDialogClick(activity, R.id.changeAudioClipButton)
        val list = shown<EditPadSoundDialogFragment>(activity)!!.view!!.findViewById<RecyclerView>(R.id.soundsRecyclerView)
        (0 until list.childCount).map { list.getChildAt(it) }.first { it.findViewById<TextView>(R.id.tv_sample_name)?.text == "Cowbell" }
            .findViewById<View>(R.id.selectButton).performClick()
        idle(500)
        click(activity, R.id.tab_editor)
        // Discarding reverts pad 0 to the pack's kick.wav.
        shown<SavePendingChangesConfirmDialog>(activity)!!.view!!.findViewById<View>(R.id.negativeButton).performClick()
        idle(500)
        assertEquals("kick.wav", pads(activity)[0].sound!!.soundPath)
        // Nothing was saved, so no m4aSoundPacks folder may exist.
        assertFalse(File(Phone.app.filesDir, "m4aSoundPacks").exists())
    }

    @Test
    fun withoutARingChangingColourOffersTheRingsManager() {
        val activity = start()
        click(activity, R.id.tab_editor)
        touchPad(activity, 0)
        editDialogClick(activity, R.id.changeColorButton)
        // With no ring connected, changing colour asks for confirmation first; accepting opens the
        // rings manager while the pad's dialog stays open.
        shown<ConfirmDialogFragment>(activity)!!.view!!.findViewById<View>(R.id.positiveButton).performClick()
        idle(500)
        assertNotNull(shown<RingsManagerDialog>(activity))
        assertNotNull(shown<EditPlayableColorDialogFragment>(activity))
    }

    /** Lets downloads and the main looper run until [what] holds, for up to 2 s. */
    private fun waitFor(what: () -> Boolean) { repeat(40) { if (!what()) { Thread.sleep(50); idle(50) } } }

    /**
     * Largest absolute 16-bit sample from byte offset from, read little-endian; 44 skips a
     * canonical WAV header, and an empty range makes maxOf throw.
     */
    private fun peak(bytes: ByteArray, from: Int) = ByteBuffer.wrap(bytes, from, bytes.size - from).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer()
        .let { b -> (0 until b.limit()).maxOf { Math.abs(b[it].toInt()) } }

    /**
     * Only rows that have a sample name view count, so index 0 is the first sound in the list.
     */
    private fun sounds(activity: MainActivity) = shown<EditPadSoundDialogFragment>(activity)!!.view!!.findViewById<RecyclerView>(R.id.soundsRecyclerView)
        .let { list -> (0 until list.childCount).map { list.getChildAt(it) }.filter { it.findViewById<TextView>(R.id.tv_sample_name) != null } }

    @Test
    fun aRecordingIsPreviewedChosenPlayedOnThePadAndDeleted() {
        // The recording is a copy of the embedded cowbell WAV placed in RECORDINGS, the folder the
        // Recordings tab lists.
        val bell = File(Phone.app.filesDir, "RECORDINGS/bell.wav").apply { parentFile.mkdirs(); writeBytes(Phone.app.assets.open("defaultSoundPack/Sounds/cowbell.wav").readBytes()) }
        val activity = start()
        click(activity, R.id.tab_editor)
        touchPad(activity, 0)
        editDialogClick(activity, R.id.changeAudioClipButton)
        val dialog = shown<EditPadSoundDialogFragment>(activity)!!
        val tabs = dialog.view!!.findViewById<TabLayout>(R.id.tabs)
        // With a file in RECORDINGS the dialog shows a third tab, Recordings; once the file is
        // deleted the tab disappears.
        assertEquals(Phone.app.getString(R.string.recordings), tabs.getTabAt(2)!!.text)
        sounds(activity)[0].findViewById<View>(R.id.playImageView).performClick()   // preview the first sample
        idle()
        // The dialog's private mediaPlayer is read by reflection to check the preview's playback
        // state.
        val player = shadowOf(ReflectionHelpers.getField<MediaPlayer>(dialog, "mediaPlayer"))
        assertEquals(ShadowMediaPlayer.State.STARTED, player.state)
        // Two seconds of idling let the preview play to its end.
        idle(2000)
        assertEquals(ShadowMediaPlayer.State.PLAYBACK_COMPLETED, player.state)

        tabs.getTabAt(2)!!.select()
        idle(100)
        assertEquals(listOf("bell"), sounds(activity).map { it.findViewById<TextView>(R.id.tv_sample_name).text })
        sounds(activity)[0].findViewById<View>(R.id.selectButton).performClick()
        idle(500)
        // A recording is referred to by its absolute path, unlike embedded sounds, which use a
        // bare file name.
        assertEquals(bell.path, pads(activity)[0].sound!!.soundPath)

        click(activity, R.id.tab_editor)
        shown<SavePendingChangesConfirmDialog>(activity)!!.view!!.findViewById<View>(R.id.positiveButton).performClick()
        idle(500)
        // Saving under the name Bells also leaves edit mode, which the next assertion checks.
        shown<SaveDialogFragment>(activity)!!.view!!.run { findViewById<EditText>(R.id.editText).setText("Bells"); findViewById<View>(R.id.positiveButton).performClick() }
        idle(500)
        assertEquals(View.INVISIBLE, activity.findViewById<View>(R.id.resetColorsButton).visibility)   // edit mode left
        val heard = ByteArrayOutputStream()
        // Every buffer written to an AudioTrack is captured while the pad plays; the writes may
        // come from another thread, hence the lock.
        val listener = ShadowAudioTrack.OnAudioDataWrittenListener { _, bytes, _ -> synchronized(heard) { heard.write(bytes) } }
        ShadowAudioTrack.addAudioDataListener(listener)
        touchPad(activity, 0)
        // Half a second of wall time lets the pad's sound reach the track.
        Thread.sleep(500)
        ShadowAudioTrack.removeAudioDataListener(listener)
        // The loudest sample heard must equal the file's loudest scaled by 32767/32768, e.g. a
        // file peak of 16384 gives 16383.5, truncated to 16383.
        assertEquals((peak(bell.readBytes(), 44) / 32768f * Short.MAX_VALUE).toInt(), peak(synchronized(heard) { heard.toByteArray() }, 0))

        click(activity, R.id.tab_editor)
        touchPad(activity, 0)
        editDialogClick(activity, R.id.changeAudioClipButton)
        // Back in edit mode, the recording is deleted from the Recordings tab after confirmation.
        shown<EditPadSoundDialogFragment>(activity)!!.view!!.findViewById<TabLayout>(R.id.tabs).getTabAt(2)!!.select()
        idle(100)
        sounds(activity)[0].findViewById<View>(R.id.deleteSample).performClick()
        idle(100)
        shown<ConfirmDialogFragment>(activity)!!.view!!.findViewById<View>(R.id.positiveButton).performClick()
        idle(500)
        // Deleting removes the file itself from RECORDINGS.
        assertFalse(bell.exists())
        assertNull(shown<EditPadSoundDialogFragment>(activity)!!.view!!.findViewById<TabLayout>(R.id.tabs).getTabAt(2))   // no Recordings tab left

        // The sound dialog is closed first; the pad's edit dialog is still open underneath.
        shown<EditPadSoundDialogFragment>(activity)!!.view!!.findViewById<View>(R.id.closeImageView).performClick()
        editDialogClick(activity, R.id.closeImageView)    // closing the dialogs ends the pad's editing, the Editor tab stays on
        assertNull(shown<EditPlayableColorDialogFragment>(activity))
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.resetColorsButton).visibility)
    }
}
