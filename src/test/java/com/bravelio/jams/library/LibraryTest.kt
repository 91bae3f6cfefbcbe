/*
 * Exercises the Library tab of the main screen under the French locale, against the Firebase
 * catalog in the directory given by FirebaseDatabase.DATA_DIR. Before each test, the app's SDK
 * state is reset, onboarding is marked done, an AudioTrack listener starts collecting every
 * written byte, and the test waits until the list shows three packs. The helpers read the
 * TabLayout and the RecyclerView's attached rows and find a row by its title. A single waitFor
 * loop advances the main looper and real time together, so downloads and decoding on other threads
 * can finish. The tests download, play and remove a pack; cut a download short and resume it;
 * check the Recent order; and save and remove a custom pack.
 */
package com.bravelio.jams.library

import com.bravelio.jams.resetSdk
import android.arch.lifecycle.ViewModelProviders
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.os.SystemClock
import android.support.design.widget.TabLayout
import android.support.v7.widget.RecyclerView
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.bravelio.jams.R
import com.bravelio.jams.core.SessionManager
import com.bravelio.jams.viewmodel.SoundPacksViewModel
import com.bravelio.jams.views.activities.MainActivity
import com.bravelio.jams.views.customViews.CircleProgressbar
import com.bravelio.jams.views.customViews.PadView
import com.google.firebase.database.FirebaseDatabase
import java.io.ByteArrayOutputStream
import java.io.File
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
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowAudioTrack
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPopupMenu

/** The sound-pack library as a French-speaking player sees it, from the main screen's Library tab (catalog in stubs/firebase). */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "fr")
class LibraryTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Read when the test object is built, so restore() can put the property back after a test that
     * points the catalog at a partial copy.
     */
    private val catalog = System.getProperty(FirebaseDatabase.DATA_DIR)
    private val heard = ByteArrayOutputStream()
    /**
     * Audio is written on the player's own thread, so every write into heard, and every read of
     * it, holds the lock on heard.
     */
    private val listener = ShadowAudioTrack.OnAudioDataWrittenListener { _, bytes, _ -> synchronized(heard) { heard.write(bytes) } }
    private lateinit var activity: MainActivity

    @Before
    fun openTheLibrary() {
        resetSdk()
        // Marks onboarding as done, which is meant to bring MainActivity straight to the main
        // screen.
        SessionManager(app).userPassedOnboarding = true
        // Registered before the activity is built, so no sound the screen writes is missed.
        ShadowAudioTrack.addAudioDataListener(listener)
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        activity.findViewById<View>(R.id.tab_library).performClick()
        // The three catalog packs must be laid out before a test starts reading rows.
        waitFor { items().size == 3 }
    }

    @After
    fun restore() {
        ShadowAudioTrack.removeAudioDataListener(listener)
        System.setProperty(FirebaseDatabase.DATA_DIR, catalog)
    }

    /** Lets the app run (downloads, decoding and the main looper) until [what] is seen, for up to 5 s. */
    private fun waitFor(what: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        // A check that throws counts as not yet seen. For example, single() finding no row of that
        // title just keeps the loop going. Each round advances the main looper 20 ms of clock time
        // and sleeps 20 ms of real time, so threads off the main looper can progress too.
        while (!runCatching(what).getOrDefault(false) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(20)
        }
        // After the deadline the check runs once more outside runCatching, so an exception thrown
        // then fails the test itself, and the message lists the titles shown.
        assertTrue("not seen; the list shows ${titles()}", what())
    }

    private fun tabs(): List<String> {
        val tabs = activity.findViewById<TabLayout>(R.id.libraryTabLayout)
        // Counts up from tab 0 until getTabAt returns null, which marks the end of the tabs.
        return generateSequence(0) { it + 1 }.map { tabs.getTabAt(it) }.takeWhile { it != null }.map { it!!.text.toString() }.toList()
    }

    private fun showTab(index: Int) = activity.findViewById<TabLayout>(R.id.libraryTabLayout).getTabAt(index)!!.select()

    /**
     * Only the rows the RecyclerView currently has as children are returned, not every item of its
     * adapter; an absent list gives an empty result.
     */
    private fun items(): List<View> = activity.findViewById<RecyclerView>(R.id.libraryRecyclerView)?.let { list -> (0 until list.childCount).map { list.getChildAt(it) } }.orEmpty()

    private fun titles() = items().map { it.findViewById<TextView>(R.id.titleTextView).text.toString() }

    /**
     * Throws unless exactly one row has that title, which waitFor treats as not seen.
     */
    private fun item(title: String) = items().single { it.findViewById<TextView>(R.id.titleTextView).text == title }

    private fun View.shows(id: Int) = findViewById<View>(id).visibility == View.VISIBLE

    /** The pack's ⋮ menu, Remove, then Yes in the confirmation. */
    private fun removeWithItsMenu(title: String) {
        item(title).findViewById<View>(R.id.optionsMenuButton).performClick()
        val menu = ShadowPopupMenu.getLatestPopupMenu()
        // Calls the menu's click listener with the Remove item, just as a tap on that entry would.
        shadowOf(menu).onMenuItemClickListener.onMenuItemClick(menu.menu.findItem(R.id.removesoundpack))
        // The confirmation dialog may appear a little later, so its Yes button is only pressed
        // once the dialog is showing.
        waitFor { ShadowDialog.getLatestDialog()?.isShowing == true }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.positiveButton).performClick()
    }

    /**
     * The names are sorted so comparisons do not depend on the order in which the file system
     * lists them.
     */
    private fun packFiles(prefix: String) = app.filesDir.list()!!.filter { it.startsWith(prefix) }.sorted()

    @Test
    fun aPackIsDownloadedChosenPlayedOnThePadsAndRemoved() {
        assertEquals(listOf("All", "Recent", "Downloaded"), tabs())
        // new packs first, then by name
        assertEquals(listOf("Funk Cuivré", "Touches Calmes", "Rythmes de Base"), titles())
        // At the start no pack is downloaded: each row shows the download icon and hides its
        // options menu.
        assertTrue(items().all { it.shows(R.id.downloadImageView) && !it.shows(R.id.optionsMenuButton) })
        // the artwork, fetched from storage: Chill Keys' is blue
        waitFor { (item("Touches Calmes").findViewById<ImageView>(R.id.mainPackImage).drawable as? BitmapDrawable) != null }
        // Compares the exact ARGB value of the pixel at (4, 4) of the decoded bitmap.
        assertEquals(0xFF007BC2.toInt(), (item("Touches Calmes").findViewById<ImageView>(R.id.mainPackImage).drawable as BitmapDrawable).bitmap.getPixel(4, 4))

        // A tap on a pack that is not yet downloaded starts its download; the options menu appears
        // once the download completes.
        item("Touches Calmes").performClick()
        waitFor { item("Touches Calmes").shows(R.id.optionsMenuButton) }
        assertFalse(item("Touches Calmes").shows(R.id.downloadImageView))
        assertEquals(listOf("ck-bell.m4a", "ck-chord.m4a", "ck-pad.m4a", "ck-vox.m4a"), packFiles("ck-"))
        // Tab 2 is Downloaded.
        showTab(2)
        waitFor { titles() == listOf("Touches Calmes") }

        // A tap on a pack that is already downloaded makes it the current pack, which loads its
        // sounds onto the pads.
        item("Touches Calmes").performClick()
        val pads = activity.findViewById<LinearLayout>(R.id.bottomPadsContainer)
        val top = activity.findViewById<LinearLayout>(R.id.topPadsContainer)
        val preset = listOf("chord", "bell", "pad", "vox", "chord-2", "bell-2", "pad-2", "vox-2", "keys", "glock", "chord-loop", "pad-loop").map { "ck-$it" }
        // Pads 0-7 are the bottom container's children and 8-11 the top container's; their sound
        // ids, taken in that order, must equal the preset list.
        waitFor { (0 until 12).map { ((if (it < 8) pads.getChildAt(it) else top.getChildAt(it - 8)) as PadView).playableColor?.sound?.id } == preset }
        // Tab 1 is Recent; choosing the pack puts it there.
        showTab(1)
        waitFor { titles() == listOf("Touches Calmes") }

        // the first pad plays the pack's chord: a square wave at a quarter of full scale (8191)
        val pad = pads.getChildAt(0) as PadView
        // Both events share one down time, with the up stamped 50 ms after the down.
        val now = SystemClock.uptimeMillis()
        pad.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
        pad.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1f, 1f, 0))
        // The sound plays on its own thread in real time, so the test sleeps rather than idling
        // the looper.
        Thread.sleep(500)
        // The collected bytes are read as little-endian 16-bit samples.
        val samples = ByteBuffer.wrap(synchronized(heard) { heard.toByteArray() }).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer()
        // The loudest sample must be within 1 of 8191.
        assertEquals(8191f, (0 until samples.limit()).maxOf { samples[it].toFloat() }, 1f)

        removeWithItsMenu("Touches Calmes")
        // Removal deletes the pack's files, and then it drops out of Downloaded and shows the
        // download icon again under All.
        waitFor { packFiles("ck-").isEmpty() }
        showTab(2)
        waitFor { titles().isEmpty() }
        showTab(0)
        waitFor { item("Touches Calmes").shows(R.id.downloadImageView) }
        // it was the current pack: the pads are back on the embedded one
        waitFor { (pads.getChildAt(0) as PadView).playableColor?.sound?.id == "kick" }
    }

    @Test
    fun anInterruptedDownloadShowsItsProgressAndTouchingAgainFinishesIt() {
        // the bass file (3 of Starter Beats' 12 sounds) cannot be had for now: 9 of 12 sounds are down
        val partial = File(app.cacheDir, "firebase")
        // Copies the whole catalog into the cache so one file can be deleted without touching the
        // shared stub data.
        File(catalog).copyRecursively(partial)
        File(partial, "storage/m4aSoundPacks/starterBeats/sb-bass.wav").delete()
        // From here on the app reads the damaged copy; restore() points the property back when the
        // test ends.
        System.setProperty(FirebaseDatabase.DATA_DIR, partial.path)

        item("Rythmes de Base").performClick()
        waitFor { item("Rythmes de Base").shows(R.id.downloadProgressBar) && packFiles("sb-").size == 3 }
        // With 9 of 12 sounds down, the progress is 9 / 12 = 0.75, shown as 75.
        waitFor { item("Rythmes de Base").findViewById<CircleProgressbar>(R.id.downloadProgressBar).progress == 75f }
        assertFalse(item("Rythmes de Base").shows(R.id.downloadImageView))
        showTab(2)
        // A pack whose download stopped partway does not count as downloaded.
        waitFor { titles().isEmpty() }

        // The full catalog is back, so the missing file can now be fetched.
        System.setProperty(FirebaseDatabase.DATA_DIR, catalog)
        showTab(0)
        // Returning to All lists the packs again before the interrupted pack is tapped.
        waitFor { items().size == 3 }
        item("Rythmes de Base").performClick()
        waitFor { item("Rythmes de Base").shows(R.id.optionsMenuButton) }
        assertFalse(item("Rythmes de Base").shows(R.id.downloadProgressBar))
    }

    @Test
    fun recentPacksAreListedLatestFirstOnceEach() {
        // Both packs are downloaded first, so the taps below choose them rather than download
        // them.
        for (pack in listOf("Rythmes de Base", "Funk Cuivré")) {
            item(pack).performClick()
            waitFor { item(pack).shows(R.id.optionsMenuButton) }
        }
        // the history keeps times to the second
        for (pack in listOf("Rythmes de Base", "Funk Cuivré", "Rythmes de Base")) {
            item(pack).performClick()
            // Sleeping a little over a second gives each choice its own second in the history, so
            // the order between them is decided.
            Thread.sleep(1100)
        }
        showTab(1)
        // Rythmes de Base was chosen twice; it shows once, at the top, for its later choice.
        waitFor { titles() == listOf("Rythmes de Base", "Funk Cuivré") }
    }

    @Test
    fun savedCustomPacksHaveTheirOwnTabUntilTheLastIsRemoved() {
        // The view model is scoped to the activity, so it is the same one the screen uses.
        val soundPacks = ViewModelProviders.of(activity).get(SoundPacksViewModel::class.java)
        // Saves the current pack as a custom pack called Ma soirée.
        soundPacks.saveChanges(soundPacks.currentSoundPack.value!!, "Ma soirée")
        activity.findViewById<View>(R.id.tab_library).performClick()
        activity.findViewById<View>(R.id.tab_library).performClick()
        // A fourth tab, My packs, appears once a custom pack exists.
        waitFor { tabs() == listOf("All", "Recent", "Downloaded", "My packs") }
        showTab(3)
        waitFor { titles() == listOf("Ma soirée") && item("Ma soirée").shows(R.id.optionsMenuButton) }

        removeWithItsMenu("Ma soirée")
        // Removing the only custom pack takes its tab away, and the list falls back to the three
        // catalog packs.
        waitFor { tabs() == listOf("All", "Recent", "Downloaded") && titles().size == 3 }
        // The removed pack's directory under m4aSoundPacks is gone from filesDir.
        assertFalse(File(app.filesDir, "m4aSoundPacks/Ma soirée").exists())
    }
}
