/*
 * Before each test, seeds one saved song: a WAV file under filesDir/SONGS plus its repository row.
 * Each test then drives that song through MainActivity's My Music tab and the play dialog,
 * covering playback and seeking, deletion of the file, the row and the list entry, and sharing
 * once the age gate is passed. The choreographer is paused with 16 ms frames, so frames and timed
 * playback advance only as idle() moves the main looper's clock. await mixes real sleeps with
 * looper time, so it sees work that finishes on either side.
 */
package com.bravelio.jams.songs

import com.bravelio.jams.resetSdk
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.media.MediaPlayer
import android.net.Uri
import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.view.MotionEvent
import android.view.View
import android.widget.SeekBar
import android.widget.TextView
import com.bravelio.jams.JamsApplication
import com.bravelio.jams.R
import com.bravelio.jams.core.SessionManager
import com.bravelio.jams.models.Song
import com.bravelio.jams.persistence.SongRepository
import com.bravelio.jams.viewmodel.PlaySongViewModel
import com.bravelio.jams.views.activities.MainActivity
import com.bravelio.jams.views.fragments.dialogs.PlaySongDialogFragment
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.util.ReflectionHelpers

/** My Songs: a song saved earlier (its file in SONGS and its row), listed, played, deleted and shared. */
@RunWith(RobolectricTestRunner::class)
class MySongsTest {
    private val app = RuntimeEnvironment.getApplication() as JamsApplication
    private val file by lazy { File(app.filesDir, "SONGS/jam.m4a") }

    @Before
    fun newProcess() {
        resetSdk()
        ShadowChoreographer.setPaused(true)
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16))
        SessionManager(app).userPassedOnboarding = true
        // two seconds of 32-bit stereo, as a song is saved (the converter keeps the WAV data in the .m4a)
        val size = 2 * 44100 * 8
        file.parentFile!!.mkdirs()
        // Writes a 44-byte RIFF/WAVE header (PCM format 1, 2 channels, 44100 Hz, byte rate 352800,
        // block align 8, 32 bits) followed by zeroed data. The 705600 data bytes at 352800 bytes
        // per second play for 2 s, which matches the 2000 ms bar.max checked later.
        file.writeBytes(ByteBuffer.allocate(44 + size).order(ByteOrder.LITTLE_ENDIAN)
            .put("RIFF".toByteArray()).putInt(36 + size).put("WAVEfmt ".toByteArray()).putInt(16).putShort(1).putShort(2)
            .putInt(44100).putInt(44100 * 8).putShort(8).putShort(32).put("data".toByteArray()).putInt(size).array())
        // The amplitudes run 0 to 59 and then 0 to 39, giving 100 values, the count the waveform
        // view must end up holding.
        SongRepository.insertSong(app, Song("rs-jam", file.path, "jam", "soundPacks/starterKit/artwork.png", FloatArray(100) { it % 60f }))
        await { SongRepository.getAllSongs(app).isNotEmpty() }
    }

    /**
     * Moves the looper clock forward by ms and runs everything due in that time, including the 16
     * ms frames.
     */
    private fun idle(ms: Long = 100) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    private fun await(done: () -> Boolean) {
        // Sets a 20 s wall-clock limit. Each round sleeps 20 ms of real time and advances the
        // looper 20 ms, and the final check fails the test if done never held.
        val deadline = System.currentTimeMillis() + 20000
        while (!done() && System.currentTimeMillis() < deadline) { Thread.sleep(20); idle(20) }
        assertTrue(done())
    }

    /**
     * performClick returns true only when the view has a click listener, so tapping a view without
     * one fails here; a null view throws. Each click is followed by 100 ms of looper time.
     */
    private fun click(view: View?) = assertTrue(view!!.performClick()).also { idle() }

    /** The player's finger down and up at [fraction] of the bar's width. */
    private fun drag(bar: SeekBar, fraction: Float) {
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, bar.width * fraction, bar.height / 2f, 0))
        }
    }

    /**
     * Matches any TextView under the pager whose text contains name, ignoring case, so a longer
     * text holding it also counts.
     */
    private fun listed(activity: MainActivity, name: String) =
        ArrayList<View>().also { activity.findViewById<View>(R.id.mySongsViewPager).findViewsWithText(it, name, View.FIND_VIEWS_WITH_TEXT) }.isNotEmpty()

    /** The My Music tab, then the first song listed. */
    private fun openSong(activity: MainActivity): View {
        click(activity.findViewById(R.id.tab_mysongs))
        await { listed(activity, "jam") }
        click(activity.findViewById<View>(R.id.mySongsViewPager).findViewById<RecyclerView>(R.id.libraryRecyclerView).getChildAt(0))
        // last() picks the newest play dialog and throws if none was added.
        return activity.fragmentManager.fragments.filterIsInstance<PlaySongDialogFragment>().last().view
    }

    @Test
    fun aSavedSongIsListedPlayedAndDeleted() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get().also { idle() }
        val song = openSong(activity)
        val fragment = activity.fragmentManager.fragments.filterIsInstance<PlaySongDialogFragment>().last()
        // The player is captured now so its state can still be read after the dialog has closed.
        val player = ReflectionHelpers.getField<MediaPlayer>(ViewModelProviders.of(fragment).get(PlaySongViewModel::class.java), "mediaPlayer")
        assertEquals(100, ReflectionHelpers.getField<List<Float>>(song.findViewById(R.id.waveFormView), "amplitudeValues").size)

        click(song.findViewById(R.id.playContainer))
        assertEquals(app.getString(R.string.stop), song.findViewById<TextView>(R.id.playTextView).text)
        // Runs one second of looper time: with the 2000 ms song playing, progress is expected near
        // 1000, within 100 either way; the assertion message shows the actual value on failure.
        idle(1000)
        val bar = song.findViewById<SeekBar>(R.id.playBar)
        assertEquals(View.VISIBLE, bar.visibility)
        assertEquals(2000, bar.max)
        assertTrue("${bar.progress}", bar.progress in 900..1100)
        drag(bar, 0.75f)    // seeking moves the song on and the bar follows it from there
        // Plays 300 ms more from the sought position, in three 100 ms steps.
        repeat(3) { idle(100) }
        assertTrue("${bar.progress}", bar.progress in 1650..1750)
        click(song.findViewById(R.id.playContainer))
        assertEquals(app.getString(R.string.play), song.findViewById<TextView>(R.id.playTextView).text)

        click(song.findViewById(R.id.deleteContainer))
        click(activity.fragmentManager.fragments.last().view.findViewById(R.id.positiveButton))
        // The file is already gone once the click and its 100 ms of looper time return, while the
        // row and the list entry have to be awaited.
        assertFalse(file.exists())
        await { SongRepository.getAllSongs(app).isEmpty() && !listed(activity, "jam") }
        // END is the state a MediaPlayer enters after release().
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).state)     // released with its closed dialog
    }

    @Test
    fun shareIsOfferedOnlyOnceTheAgeGateWasPassedAndSendsTheFileThroughTheProvider() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get().also { idle() }
        val song = openSong(activity)
        assertEquals(View.GONE, song.findViewById<View>(R.id.shareContainer).visibility)
        click(song.findViewById(R.id.closeImageView))

        // The flag is set only after the first dialog has closed, so the second dialog opened
        // below reads it afresh.
        SessionManager(app).ageGatePassed = true
        click(activity.findViewById<View>(R.id.mySongsViewPager).findViewById<RecyclerView>(R.id.libraryRecyclerView).getChildAt(0))
        val shared = activity.fragmentManager.fragments.filterIsInstance<PlaySongDialogFragment>().last().view
        assertEquals(View.VISIBLE, shared.findViewById<View>(R.id.shareContainer).visibility)
        click(shared.findViewById(R.id.shareContainer))
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The chooser wraps the send intent in EXTRA_INTENT, which carries the file as
        // EXTRA_STREAM; if either is missing, this line throws.
        val uri = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        // the provider's "songs" root is filesDir/SONGS
        assertEquals("content://com.bravelio.jams.provider/songs/jam.m4a", uri.toString())
    }
}
