/*
 * Drives MainActivity end to end under Robolectric, with a paused Choreographer and a scripted
 * microphone, then checks the resulting files, database rows, pad sounds and dialogs. Each test
 * starts from newProcess, which installs a source that feeds three seconds of stepped sample
 * values in real time, so every take has known content. The helpers open dialogs by clicking and
 * touching views and idle the main looper after each action. await alternates real sleeps with
 * looper idling because recording, saving and decoding run off the main thread and post their
 * results back to it.
 */
package com.bravelio.jams.recording

import com.bravelio.jams.resetSdk
import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.media.MediaPlayer
import android.os.Looper
import android.view.DragEvent
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import com.bravelio.jams.JamsApplication
import com.bravelio.jams.R
import com.bravelio.jams.core.AudioRecorder
import com.bravelio.jams.core.SessionManager
import com.bravelio.jams.persistence.SongRepository
import com.bravelio.jams.utils.FileUtils
import com.bravelio.jams.views.activities.MainActivity
import com.bravelio.jams.views.customViews.PadView
import com.bravelio.jams.views.fragments.dialogs.EditPlayableColorDialogFragment
import com.bravelio.jams.views.fragments.dialogs.PermissionFragment
import com.bravelio.jams.views.fragments.dialogs.RecordOptionsDialogFragment
import com.bravelio.jams.views.fragments.dialogs.SaveDialogFragment
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertArrayEquals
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
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAudioRecord
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter

/** Recording a sample onto a pad from its edit dialog, and a song from playing the pads (a phone-sized screen). */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "xxhdpi")
class RecordingTest {
    private val app = RuntimeEnvironment.getApplication() as JamsApplication
    /**
     * These are samples per second of the recorder; the fake source and the length checks are all
     * expressed in this unit.
     */
    private val rate = AudioRecorder.RECORDER_SAMPLERATE

    @Before
    fun newProcess() {
        resetSdk()
        // A paused Choreographer with a 16 ms frame delay makes frame callbacks advance only as
        // the looper's clock is idled, so animations and progress follow idleFor time.
        ShadowChoreographer.setPaused(true)
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16))
        // The flag is set before any activity is built, so every activity in the test reads it at
        // start.
        SessionManager(app).userPassedOnboarding = true
        // the microphone hears 1000, then 2000, then 3000, one second each, in real time
        var fed = 0
        ShadowAudioRecord.setSource(object : ShadowAudioRecord.AudioRecordSource {
            override fun readInShortArray(data: ShortArray, offset: Int, size: Int, blocking: Boolean): Int {
                // After 3 * rate samples, this and every later read returns -1 instead of data.
                if (fed == 3 * rate) return -1
                val n = minOf(size, 3 * rate - fed)
                // Integer division picks the second: an index in [rate, 2 * rate) gives (index /
                // rate) = 1, so 1 * 1000 + 1000 = 2000.
                for (i in 0 until n) data[offset + i] = ((fed + i) / rate * 1000 + 1000).toShort()
                fed += n
                // Sleeping n / rate seconds keeps the source no faster than real time, so
                // wall-clock waits in the tests correspond to audio length.
                Thread.sleep(n * 1000L / rate)
                return n
            }
        })
    }

    @After
    fun clearMicrophone() = ShadowAudioRecord.clearSource()

    /**
     * Advances the main looper's clock by ms (100 by default) and runs everything that falls due
     * within it.
     */
    private fun idle(ms: Long = 100) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /** Lets the background work run until [done]. */
    private fun await(done: () -> Boolean) {
        // The limit is 20 seconds of wall time; the final assertTrue fails the test if done never
        // became true.
        val deadline = System.currentTimeMillis() + 20000
        // Sleeping lets background threads progress, and idling delivers what they posted to the
        // main thread.
        while (!done() && System.currentTimeMillis() < deadline) { Thread.sleep(20); idle(20) }
        assertTrue(done())
    }

    /**
     * Searches the framework FragmentManager, where the latest matching fragment wins; a missing
     * one fails with the list of fragments present.
     */
    private inline fun <reified T> dialog(activity: Activity): T = activity.fragmentManager.fragments.filterIsInstance<T>().lastOrNull()
        ?: throw AssertionError("${T::class.java.simpleName} not in ${activity.fragmentManager.fragments}")

    /**
     * performClick returns true only when a click listener ran, so the assert also checks that the
     * view is wired; the !! fails on a missing view.
     */
    private fun click(view: View?) = assertTrue(view!!.performClick()).also { idle() }

    private fun pad(activity: Activity, index: Int) = activity.findViewById<LinearLayout>(R.id.bottomPadsContainer).getChildAt(index) as PadView

    /**
     * Every touch lands at (1, 1) with time 0; only the action differs between calls.
     */
    private fun touch(view: View, action: Int) = view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 1f, 1f, 0)).also { idle() }

    /** In edit mode, pad 0's edit dialog, then its Record button. */
    private fun openRecorder(activity: MainActivity): RecordOptionsDialogFragment {
        // The editor tab puts the pads in edit mode, where touching pad 0 opens its edit dialog
        // instead of playing it.
        click(activity.findViewById(R.id.tab_editor))
        touch(pad(activity, 0), MotionEvent.ACTION_DOWN)
        click(dialog<EditPlayableColorDialogFragment>(activity).view.findViewById(R.id.recordButton))
        return dialog(activity)
    }

    private fun saveAs(activity: Activity, name: String) {
        val save = dialog<SaveDialogFragment>(activity).view
        save.findViewById<EditText>(R.id.editText).setText(name)
        click(save.findViewById(R.id.positiveButton))
    }

    /** Records a song of pad [index] tapped once (Record tab, the pad, Record again); the song dialog, ready to save. */
    private fun recordSong(activity: Activity, index: Int): View {
        click(activity.findViewById(R.id.tab_record))
        touch(pad(activity, index), MotionEvent.ACTION_DOWN)
        touch(pad(activity, index), MotionEvent.ACTION_UP)
        // The 600 ms of real time between the tap and stopping gives the song its length.
        Thread.sleep(600)
        click(activity.findViewById(R.id.tab_record))
        val song = dialog<RecordOptionsDialogFragment>(activity).view
        // Save becomes enabled only after the take has been processed in the background.
        await { song.findViewById<View>(R.id.saveContainer).isEnabled }
        return song
    }

    /** Drags a crop handle to [fraction] of the waveform's width, as the system delivers a drag. */
    private fun drag(frame: View, handle: View, fraction: Float) {
        // The four actions come in the order a system drag delivers them; the location is
        // frame.width * fraction, so 0.6 of a 1000 px frame gives x = 600.
        for (action in listOf(DragEvent.ACTION_DRAG_STARTED, DragEvent.ACTION_DRAG_LOCATION, DragEvent.ACTION_DROP, DragEvent.ACTION_DRAG_ENDED)) {
            // DragEvent.obtain is called reflectively, and the parameter list must match its
            // signature exactly; the dragged handle is passed as the event's local-state object.
            val event = ReflectionHelpers.callStaticMethod<DragEvent>(DragEvent::class.java, "obtain",
                ClassParameter.from(Int::class.java, action), ClassParameter.from(Float::class.java, frame.width * fraction),
                ClassParameter.from(Float::class.java, frame.height / 2f), ClassParameter.from(Float::class.java, 0f),
                ClassParameter.from(Float::class.java, 0f), ClassParameter.from(Int::class.java, 0),
                ClassParameter.from(Any::class.java, handle), ClassParameter.from(android.content.ClipDescription::class.java, null),
                ClassParameter.from(android.content.ClipData::class.java, null), ClassParameter.from(android.view.SurfaceControl::class.java, null),
                ClassParameter.from(Class.forName("com.android.internal.view.IDragAndDropPermissions"), null),
                ClassParameter.from(Boolean::class.java, true))
            frame.dispatchDragEvent(event)
        }
        idle()
    }

    /** The 16-bit samples of a WAV file. */
    private fun samples(file: File): List<Short> {
        val data = ByteBuffer.wrap(file.readBytes()).order(ByteOrder.LITTLE_ENDIAN)
        // Skips the 44-byte header and reads each pair of little-endian bytes as one 16-bit
        // sample.
        return (44 until data.limit() step 2).map { data.getShort(it) }
    }

    @Test
    fun aSampleRecordedFromTheMicrophoneCroppedAndSavedBecomesThePadsSound() {
        // setup takes the activity through create, start and resume; the idle then lets posted
        // startup work finish.
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get().also { idle() }
        val recorder = openRecorder(activity).view
        // The player is taken by reflection while the dialog still exists, so its state can be
        // checked after the dialog has closed.
        val player = ReflectionHelpers.getField<MediaPlayer>(dialog<RecordOptionsDialogFragment>(activity).recordingViewModel, "mediaPlayer")
        val record = recorder.findViewById<View>(R.id.resetButtonContainer)

        // the microphone permission is asked for first; allowed, the recording starts
        click(record)
        // The explanation page comes before the system request; continuing starts the request
        // activity, which Robolectric records instead of showing.
        click(dialog<PermissionFragment>(activity).view.findViewById(R.id.continueButton))
        // Granted before the result arrives, so a permission check made while handling the result
        // sees the grant.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        val request = shadowOf(activity).nextStartedActivityForResult.intent
        // The result carries the permission names and grant codes in matching arrays, as the
        // system permission screen returns them.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, Intent()
            .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", arrayOf(Manifest.permission.RECORD_AUDIO))
            .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", intArrayOf(PackageManager.PERMISSION_GRANTED)))
        idle()
        assertEquals(app.getString(R.string.stop), recorder.findViewById<TextView>(R.id.recordTextView).text)
        // About 3.5 s of real time (70 × 50 ms) is longer than the three seconds the source
        // supplies, so the whole take is captured; idle(0) runs only what is already due.
        repeat(70) { Thread.sleep(50); idle(0) }
        click(record)
        assertEquals(app.getString(R.string.record), recorder.findViewById<TextView>(R.id.recordTextView).text)
        // one level every 50 ms of the three seconds heard
        val levels = ReflectionHelpers.getField<List<Float>>(recorder.findViewById(R.id.waveFormView), "amplitudeValues").size
        // Three seconds at one level per 50 ms gives 60; the range allows for timing at start and
        // stop.
        assertTrue("$levels", levels in 40..60)

        // play it back: the bar and the waveform's position line follow, then it stops by itself
        click(recorder.findViewById(R.id.playContainer))
        assertEquals(app.getString(R.string.stop), recorder.findViewById<TextView>(R.id.playTextView).text)
        // Playback follows looper time: after 1000 ms the bar must read at least 900.
        idle(1000)
        assertTrue(recorder.findViewById<SeekBar>(R.id.playBar).progress >= 900)
        // After about 1 s of the three-second take the position is near 0.33, so more than 0.2
        // shows the line moved.
        assertTrue(ReflectionHelpers.getField<Float>(recorder.findViewById(R.id.waveFormView), "playingPercent") > 0.2f)
        // A further 2.5 s passes the 3 s end, by which time playback has stopped by itself.
        idle(2500)
        assertEquals(app.getString(R.string.play), recorder.findViewById<TextView>(R.id.playTextView).text)

        // keep the middle of the take, save it as "clap"
        val frame = recorder.findViewById<View>(R.id.waveFrameLayout)
        // Start at 0.6 and end at 0.9 of 3 s keep roughly 1.8 s to 2.7 s, which falls in the
        // second and third seconds of the source.
        drag(frame, recorder.findViewById(R.id.cropImageView), 0.6f)
        drag(frame, recorder.findViewById(R.id.cropImageView2), 0.9f)
        click(recorder.findViewById(R.id.saveContainer))
        saveAs(activity, "clap")
        val clap = File(app.filesDir, "RECORDINGS/clap.wav")
        await { pad(activity, 0).playableColor?.sound?.name == "clap" }
        val kept = samples(clap)
        // distinct keeps order, so 2000 must come before 3000: the crop begins in the second
        // second and ends in the third.
        assertEquals(listOf<Short>(2000, 3000), kept.distinct())
        // The kept span is 0.3 of the take, about 0.9 s; the bounds of half a second to two
        // seconds allow for timing.
        assertTrue("${kept.size}", kept.size in rate / 2 until 2 * rate)
        assertEquals(clap.path, pad(activity, 0).playableColor?.sound?.soundPath)
        await { activity.fragmentManager.fragments.none { it is RecordOptionsDialogFragment } }
        // The player taken earlier must be in END, the state after release, once its dialog is
        // gone.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).state)     // released with its closed dialog
        assertTrue(FileUtils.getRecordedSounds().any { it.name == "clap" })
    }

    @Test
    fun aTakenNameIsRefusedAndDeleteDiscardsTheTake() {
        // A file that already holds the name clap must survive the refused save unchanged.
        File(app.filesDir, "RECORDINGS").mkdirs()
        val earlier = File(app.filesDir, "RECORDINGS/clap.wav").apply { writeText("an earlier clap") }
        // Granted before start, so the first click records without the permission page.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get().also { idle() }
        val recorder = openRecorder(activity).view
        click(recorder.findViewById(R.id.resetButtonContainer))
        // About half a second of real time is enough for this take.
        repeat(10) { Thread.sleep(50); idle(0) }
        click(recorder.findViewById(R.id.resetButtonContainer))

        click(recorder.findViewById(R.id.saveContainer))
        saveAs(activity, "clap")
        // The refusal arrives after background work, so real sleep plus looper time lets the toast
        // appear.
        Thread.sleep(500)
        idle(500)
        assertEquals(app.getString(R.string.file_already_exists), ShadowToast.getTextOfLatestToast())
        assertEquals("an earlier clap", earlier.readText())
        // Pad 0 keeps Kick, the sound it starts with, after the refused save.
        assertEquals("Kick", pad(activity, 0).playableColor?.sound?.name)

        // The unsaved take stays in the cache as recording.wav until it is deleted.
        val take = File(app.cacheDir, "recording.wav")
        assertTrue(take.exists())
        click(recorder.findViewById(R.id.deleteContainer))
        // The last fragment is the confirmation that delete opened.
        click(activity.fragmentManager.fragments.last().view.findViewById(R.id.positiveButton))
        assertFalse(take.exists())
        assertFalse(activity.fragmentManager.fragments.any { it is RecordOptionsDialogFragment })
        assertEquals("Kick", pad(activity, 0).playableColor?.sound?.name)
    }

    @Test
    fun aSongPlayedOnThePadsIsSavedAndListedInMySongs() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get().also { idle() }
        // the song dialog shows the waveform of what was played
        val song = recordSong(activity, 0)
        // The song dialog's waveform has 100 levels, and the saved row below also holds 100
        // decibel values.
        assertEquals(100, ReflectionHelpers.getField<List<Float>>(song.findViewById(R.id.waveFormView), "amplitudeValues").size)
        click(song.findViewById(R.id.saveContainer))
        saveAs(activity, "first jam")

        val file = File(app.filesDir, "SONGS/first jam.m4a")
        await { file.exists() && SongRepository.getAllSongs(app).isNotEmpty() }
        val row = SongRepository.getAllSongs(app).single()
        // src, name and artwork are compared together; the artwork comes from the sound pack of
        // the pads.
        assertEquals(listOf(file.path, "first jam", "soundPacks/starterKit/artwork.png"), listOf(row.src, row.name, row.artworkPath))
        assertEquals(100, row.decibels?.size)
        // the kick is in the song: its peak, as 32-bit PCM
        val pcm = ByteBuffer.wrap(file.readBytes()).order(ByteOrder.LITTLE_ENDIAN)
        // Reads 32-bit little-endian values after the 44-byte header; a peak above half of
        // Int.MAX_VALUE shows the tap was mixed in at strength, and widening to Long before abs
        // keeps Int.MIN_VALUE positive.
        assertTrue((44 until pcm.limit() step 4).maxOf { Math.abs(pcm.getInt(it).toLong()) } > Int.MAX_VALUE / 2)

        // My Songs is shown, listing it
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.mySongsViewPager).visibility)
        // The idle inside the condition lets the pager's list bind its rows between checks.
        await {
            idle()
            ArrayList<View>().also { activity.findViewById<View>(R.id.mySongsViewPager).findViewsWithText(it, "first jam", View.FIND_VIEWS_WITH_TEXT) }.isNotEmpty()
        }

        // a second take saved under the same name is refused: the first song and its row stay
        val saved = file.readBytes()
        click(recordSong(activity, 1).findViewById(R.id.saveContainer))
        saveAs(activity, "first jam")
        Thread.sleep(500)
        idle(500)
        assertEquals(app.getString(R.string.file_already_exists), ShadowToast.getTextOfLatestToast())
        // The file must be byte-for-byte what it was before the refused save.
        assertArrayEquals(saved, file.readBytes())
        assertEquals(1, SongRepository.getAllSongs(app).size)
    }
}
