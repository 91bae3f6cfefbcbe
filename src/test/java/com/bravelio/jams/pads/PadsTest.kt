/*
 * Plays the main screen's pads and buttons in Robolectric, checking the audio written to
 * AudioTrack along with the views and the saved settings. One listener collects written bytes, but
 * only from tracks that first write after setup has slept 100 ms. Tracks still playing from
 * earlier tests are set aside, so every sample read comes from this test. Choreographer frames are
 * paused at 16 ms so looper idling can end during a loop's animation. Each launched screen is
 * recorded and destroyed afterwards so its loops stop. The helpers read the output as interleaved
 * 16-bit stereo, take its left channel, find where the first sound starts and ends, and compare
 * peaks with the default pack's WAV assets.
 */
package com.bravelio.jams.pads

import com.bravelio.jams.resetSdk
import android.media.AudioTrack
import android.os.Bundle
import android.os.Looper
import android.preference.PreferenceManager
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import com.bravelio.jams.R
import com.bravelio.jams.core.SessionManager
import com.bravelio.jams.models.ColorUI
import com.bravelio.jams.viewmodel.PadsViewModel
import com.bravelio.jams.viewmodel.SoundPacksViewModel
import com.bravelio.jams.views.activities.MainActivity
import com.bravelio.jams.views.customViews.LoopIndicatorView
import com.bravelio.jams.views.customViews.PadView
import com.google.gson.Gson
import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.time.Duration
import org.junit.After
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
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAudioTrack
import org.robolectric.shadows.ShadowChoreographer

/** The pads on the main screen, played by touch with the embedded default pack (120 bpm, 2 s loops on pads 8 and 9). */
@RunWith(RobolectricTestRunner::class)
class PadsTest {
    private val app = RuntimeEnvironment.getApplication()
    private val output = ByteArrayOutputStream()
    /** The tracks of screens left open by earlier tests, which write all along: not this test's output. */
    private val earlier = HashSet<AudioTrack>()
    /**
     * Written and read only while holding the lock on output, which is the same lock the audio
     * listener takes.
     */
    private var listening = false
    /**
     * Before listening is set, every track that writes is marked as earlier. After that, bytes are
     * kept only from tracks not marked earlier, so a loop still running from a previous test
     * cannot mix into this test's output.
     */
    private val listener = ShadowAudioTrack.OnAudioDataWrittenListener { track, bytes, _ ->
        synchronized(output) { if (!listening) earlier.add(track) else if (track !in earlier) output.write(bytes) }
    }

    @Before
    fun newProcess() {
        resetSdk()
        ShadowChoreographer.setPaused(true) // frames come every 16 ms of the clock, so that idling ends while a loop indicator turns
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16))
        SessionManager(app).userPassedOnboarding = true
        ShadowAudioTrack.addAudioDataListener(listener)
        // Gives tracks left playing by earlier tests 100 ms to write, so they are marked as
        // earlier before listening starts.
        Thread.sleep(100)
        synchronized(output) { listening = true }
    }

    /**
     * Every screen a test launches, so close() can destroy whatever the test left open.
     */
    private val screens = ArrayList<ActivityController<MainActivity>>()

    /** Closing the screens releases their audio, whose loops would otherwise go on into the next test. */
    @After
    fun close() {
        // Screens a test already destroyed are skipped, since a controller cannot take a destroyed
        // activity through pause, stop and destroy again.
        screens.filter { !it.get().isDestroyed }.forEach { it.pause().stop().destroy() }
        ShadowAudioTrack.removeAudioDataListener(listener)
    }

    private fun launch(): ActivityController<MainActivity> =
        Robolectric.buildActivity(MainActivity::class.java).setup().also { screens.add(it); idle(100) }

    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /** Pads 0-7 are the bottom row, 8-11 the top row. */
    private fun pad(activity: MainActivity, index: Int): PadView =
        if (index < 8) activity.findViewById<LinearLayout>(R.id.bottomPadsContainer).getChildAt(index) as PadView
        else activity.findViewById<LinearLayout>(R.id.topPadsContainer).getChildAt(index - 8) as PadView

    /**
     * Event times are 0 and the touch lands at (1, 1), inside the pad.
     */
    private fun touch(view: View, action: Int) = view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 1f, 1f, 0))

    /** The sound plays in real time. */
    private fun play(ms: Long) = Thread.sleep(ms)

    /** The left channel of what reached the audio output, from the [from]th frame on. */
    private fun heard(from: Int = 0): ShortArray {
        val samples = ByteBuffer.wrap(synchronized(output) { output.toByteArray() }).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer()
        // Output frames are interleaved stereo, so frame n's left sample sits at short index 2n.
        // For example, 16 bytes make 8 shorts, or 4 frames; with from = 1 the result reads shorts
        // 2, 4 and 6.
        return ShortArray(samples.limit() / 2 - from) { samples[2 * (from + it)] }
    }

    /**
     * Each frame is 4 bytes: two channels of 16 bits.
     */
    private fun frames() = synchronized(output) { output.size() } / 4

    /** The samples of one of the default pack's sounds. */
    private fun pcm(name: String): ShortArray {
        val bytes = app.assets.open("defaultSoundPack/Sounds/$name").readBytes()
        // Skips the 44-byte header of a canonical WAV file and reads the rest as little-endian
        // 16-bit samples.
        val samples = ByteBuffer.wrap(bytes, 44, bytes.size - 44).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer()
        return ShortArray(samples.limit()) { samples[it] }
    }

    /** The first and last frame of the first sound heard (up to a silence of 2000 frames). */
    private fun ShortArray.audible(): Pair<Int, Int> {
        val first = indexOfFirst { it != 0.toShort() }
        // The sound ends at the first run of 2000 zero samples after its start; with no such run,
        // it runs to the end of the array.
        val silence = (first until size - 2000).firstOrNull { i -> (i until i + 2000).all { this[it] == 0.toShort() } } ?: size
        return first to (silence - 1)
    }

    /**
     * The largest absolute sample in the range from to to, end excluded.
     */
    private fun ShortArray.peak(from: Int = 0, to: Int = size) = (from until to).maxOf { Math.abs(this[it].toInt()) }

    @Test
    fun touchingAPadPlaysItsSampleAndAnimatesThePad() {
        val activity = launch().get()
        val kick = pad(activity, 0)
        assertEquals("Kick", kick.playableColor?.sound?.name)
        // The kick pad's colour must be red 255, green 80, blue 93.
        assertEquals(listOf<Short>(255, 80, 93), kick.playableColor?.padColors?.run { listOf(red, green, blue) })
        // All 12 pads hold different sound files.
        assertEquals(12, (0 until 12).map { pad(activity, it).playableColor?.sound?.soundPath }.distinct().size)

        touch(kick, MotionEvent.ACTION_DOWN)
        touch(kick, MotionEvent.ACTION_UP)
        // The pad's animation starts on release.
        assertTrue(kick.padAnimation!!.isStarted)
        play(500)

        // the 22.05 kHz kick is heard once at 44.1 kHz: its peak and its length
        val kickPcm = pcm("kick.wav")
        val heard = heard()
        val (first, last) = heard.audible()
        // The asset's peak is scaled by 32767 / 32768 and truncated. For example, a peak of 16384
        // gives 0.5 × 32767 = 16383.5, which truncates to 16383, and the output must peak at
        // exactly that.
        assertEquals((kickPcm.peak() / 32768f * Short.MAX_VALUE).toInt(), heard.peak())
        // Going from 22.05 kHz to 44.1 kHz doubles the number of frames, so the sound must last
        // twice the asset's sample count, give or take 8 frames.
        assertEquals(2.0 * kickPcm.size, (last - first).toDouble(), 8.0)
    }

    @Test
    fun afterThePhoneTurnsThePadsPlayAndTheScreenCloses() {
        val turned = Bundle()
        // Stores the first screen's state in the Bundle before destroying it, as happens when the
        // phone turns.
        launch().saveInstanceState(turned).pause().stop().destroy()
        // The new screen is set up from the saved Bundle.
        val again = Robolectric.buildActivity(MainActivity::class.java).setup(turned).also { screens.add(it); idle(500) }
        val kick = pad(again.get(), 0)
        touch(kick, MotionEvent.ACTION_DOWN)
        touch(kick, MotionEvent.ACTION_UP)
        play(500)
        assertTrue(heard().peak() > 0)
        again.pause().stop().destroy()
    }

    @Test
    fun aLoopPadLoopsEachMeasureInTimeUntilTouchedAgain() {
        val activity = launch().get()
        val drums = pad(activity, 8)
        touch(drums, MotionEvent.ACTION_DOWN)
        touch(drums, MotionEvent.ACTION_UP)
        // Frames written before this point are not read when counting hits.
        val start = frames()
        // Looper time advances so the loop indicator starts animating.
        idle(500)
        val indicator = drums.findViewById<LoopIndicatorView>(R.id.loopsIndicatorProgressBar)
        assertTrue(indicator.isAnimating)
        play(4000)

        // the drum loop's kick, every other beat (1 s at 120 bpm), goes on past its 2 s measure, never early or late
        val heard = heard(start)
        // A hit is a non-zero sample preceded by 2000 zero samples; samples in the first 2000
        // frames are not counted.
        val hits = heard.indices.filter { i -> heard[i] != 0.toShort() && i >= 2000 && (i - 2000 until i).all { heard[it] == 0.toShort() } }
        assertTrue("${hits.size}", hits.size >= 3)
        // Consecutive hits must come 44100 frames apart, 1 s at 44.1 kHz, within 1500 frames.
        hits.zipWithNext { a, b -> assertEquals(44100.0, (b - a).toDouble(), 1500.0) }

        touch(drums, MotionEvent.ACTION_DOWN)
        touch(drums, MotionEvent.ACTION_UP)
        // The 2048 frames written after the stop touch are left out of the silence check.
        val stop = frames() + 2048
        play(1000)
        assertEquals(0, heard(stop).peak())
        assertFalse(indicator.isAnimating)
    }

    @Test
    fun aSustainedSoundFadesOutOnRelease() {
        val activity = launch().get()
        val synth = pad(activity, 6)
        assertTrue(synth.playableColor!!.sound!!.sustainable)
        touch(synth, MotionEvent.ACTION_DOWN)
        // A sustainable sound's pad does not start its animation while held down; it starts on
        // release.
        assertFalse(synth.padAnimation!!.isStarted)
        play(100)
        touch(synth, MotionEvent.ACTION_UP)
        assertTrue(synth.padAnimation!!.isStarted)
        play(1200)

        // the one-second synth is cut short, and fades before it stops
        val heard = heard()
        val (first, last) = heard.audible()
        // The output would be twice the asset's length in frames, so the cut-short sound must stay
        // under 90% of that. For example, an asset of 22050 samples gives a limit of 39690 frames.
        assertTrue("${last - first}", last - first < 2 * pcm("synth_pad.wav").size * 9 / 10)
        // Fading means the last 2000 frames peak at less than half the peak of the first 8000.
        assertTrue(heard.peak(last - 2000, last) < heard.peak(first, first + 8000) / 2)
    }

    @Test
    fun muteSilencesTheLoopsUnmuteRestoresThemAndTheStateOutlivesTheScreen() {
        val controller = launch()
        val activity = controller.get()
        val mute = activity.findViewById<ImageView>(R.id.muteImage)
        // Pad 9 is only pressed down here, so the loop keeps playing through mute and unmute.
        touch(pad(activity, 9), MotionEvent.ACTION_DOWN)
        play(500)

        mute.performClick()
        // Mute is stored in SessionManager, and that stored value is what the new screen reads
        // later.
        assertTrue(SessionManager(app).getMuteAudio())
        assertEquals(R.drawable.ic_muted, shadowOf(mute.drawable).createdFromResId)
        // The 2048 frames written right after the click are skipped before checking for silence;
        // the same applies after unmuting.
        val muted = frames() + 2048
        play(500)
        assertEquals(0, heard(muted).peak())

        mute.performClick()
        assertFalse(SessionManager(app).getMuteAudio())
        val unmuted = frames() + 2048
        play(500)
        assertTrue(heard(unmuted).peak() > 0)

        // muted when the screen closes, it shows muted when it opens again, and unmutes from there
        mute.performClick()
        controller.pause().stop().destroy()
        // A fresh launch reads the muted state stored by the screen that was closed.
        val again = launch().get().findViewById<ImageView>(R.id.muteImage)
        assertEquals(R.drawable.ic_muted, shadowOf(again.drawable).createdFromResId)
        again.performClick()
        assertEquals(R.drawable.ic_unmuted, shadowOf(again.drawable).createdFromResId)
        assertFalse(SessionManager(app).getMuteAudio())
    }

    @Test
    fun theButtonsStillAnswerOnceTheAppIsLeftAndReturnedTo() {
        val controller = launch()
        // Takes the screen through a full leave-and-return cycle before the buttons are tried.
        controller.pause().stop().restart().start().resume()
        idle(100)
        val activity = controller.get()
        activity.findViewById<ImageView>(R.id.muteImage).performClick()
        assertTrue(SessionManager(app).getMuteAudio())
        activity.findViewById<View>(R.id.helpImage).performClick()
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.helpOverlay).visibility)
    }

    @Test
    fun helpShowsTheOverlayAndResetRestoresThePacksColoursInEditMode() {
        // pad 0 was given another colour in an earlier session
        val colours = SoundPacksViewModel.getDefaultPlayableColors().apply { this[0].padColors = ColorUI(10, 20, 30) }
        // commit() writes the preferences synchronously, before the screen that reads them is
        // launched.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(PadsViewModel.COLOR_CONFIG, Gson().toJson(colours)).commit()
        val activity = launch().get()
        assertEquals(10.toShort(), pad(activity, 0).playableColor?.padColors?.red)

        activity.findViewById<View>(R.id.helpImage).performClick()
        val overlay = activity.findViewById<View>(R.id.helpOverlay)
        assertEquals(View.VISIBLE, overlay.visibility)
        overlay.performClick()
        assertEquals(View.GONE, overlay.visibility)

        val reset = activity.findViewById<View>(R.id.resetColorsButton)
        // Reset is hidden until the editor tab is opened.
        assertEquals(View.INVISIBLE, reset.visibility)
        activity.findViewById<View>(R.id.tab_editor).performClick()
        idle(100)
        assertEquals(View.VISIBLE, reset.visibility)
        reset.performClick()
        idle(100)
        assertEquals(listOf<Short>(255, 80, 93), pad(activity, 0).playableColor?.padColors?.run { listOf(red, green, blue) })
        // Reset deletes the stored colour setting rather than saving the defaults under it.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).contains(PadsViewModel.COLOR_CONFIG))
    }
}
