/*
 * A dialog that lets the user pick a sound for the current pad from the current sound pack, sorted
 * into Samples, Loops and Recordings tabs. The pack and the recorded clips come from
 * activity-scoped view models. Each change to either, and each tab the user selects, rebuilds the
 * tab strip and the adapter's item list through refreshSoundList. One MediaPlayer serves onPreview
 * and onStopPreview and is released on dismiss. Picking a sound hands it to PadsViewModel and
 * tells editPadListener before the dialog closes; deleting a recording goes through a confirmation
 * dialog first.
 */
package com.bravelio.jams.views.fragments.dialogs

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.DialogInterface
import android.media.MediaPlayer
import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.LinearSmoothScroller
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView

import com.bravelio.jams.R
import com.bravelio.jams.models.Sound
import com.bravelio.jams.models.SoundCategory
import com.bravelio.jams.models.SoundPack
import com.bravelio.jams.models.SoundType
import com.bravelio.jams.utils.FileUtils
import com.bravelio.jams.utils.FragmentHelper
import com.bravelio.jams.utils.SoundPacksFileUtils
import com.bravelio.jams.viewmodel.PadsViewModel
import com.bravelio.jams.viewmodel.SoundPacksViewModel
import com.bravelio.jams.views.activities.MainActivity
import com.bravelio.jams.views.adapters.recyclers.ChangeSoundsRecyclerAdapter
import com.bravelio.jams.views.customViews.EndOffsetItemDecoration
import com.bravelio.jams.views.fragments.BaseDialogFragment

import java.io.File

class EditPadSoundDialogFragment : BaseDialogFragment(),
        ChangeSoundsRecyclerAdapter.OnSoundEditListener, TabLayout.OnTabSelectedListener {

    private lateinit var smoothScroller: RecyclerView.SmoothScroller
    private var padsViewModel: PadsViewModel? = null
    private var soundPacksViewModel: SoundPacksViewModel? = null
    var soundPack: SoundPack? = null
    /**
     * Kind index, not tab position: 0 is samples, 1 is loops, 2 is recordings. Tab positions shift
     * when an earlier kind has no tab.
     */
    private var selectedTab: Int = 0
    /**
     * True while refreshSoundList removes, adds and selects tabs. onTabSelected skips those events
     * instead of starting another rebuild.
     */
    private var isUpdatingTab: Boolean = false
    var adapter: ChangeSoundsRecyclerAdapter? = null
    private var recordedClips = ArrayList<Sound>()
    /**
     * Mixed list handed to the adapter: String category headers followed by their Sound entries.
     * It is cleared and refilled in place on every refresh.
     */
    val items: ArrayList<Any> = ArrayList()
    /**
     * Created once with the fragment and released in onDismiss, so it is only used while the
     * dialog is showing.
     */
    private val mediaPlayer = MediaPlayer()
    var editPadListener: OnPadEditedListener? = null


    override fun getLayoutId(): Int = R.layout.dialog_change_audio_file

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.findViewById<TabLayout>(R.id.tabs).addOnTabSelectedListener(this)
        initObservers()
        view.findViewById<ImageView>(R.id.closeImageView).setOnClickListener {
            editPadListener?.padEditingFinished()
            dismiss()
        }


        // Snapping to start makes a tab reselect scroll the first item to the very top of the
        // list.
        smoothScroller = object : LinearSmoothScroller(context) {
            override fun getVerticalSnapPreference(): Int {
                return LinearSmoothScroller.SNAP_TO_START
            }
        }

        val bottomOffset = resources.getDimensionPixelSize(R.dimen.change_audio_recycler_bottom_offset)
        view.findViewById<RecyclerView>(R.id.soundsRecyclerView)
            .addItemDecoration(EndOffsetItemDecoration(bottomOffset))
    }


    private fun initObservers() {
        activity?.let { activity ->
            padsViewModel = ViewModelProviders.of(activity).get(PadsViewModel::class.java)
            soundPacksViewModel = ViewModelProviders.of(activity).get(SoundPacksViewModel::class.java)
            // Seeds soundPack with the current value so it is set before the observer first
            // delivers.
            soundPack = soundPacksViewModel?.currentSoundPack?.value

            soundPacksViewModel?.currentSoundPack?.observe(this, Observer {
                this.soundPack = it
                refreshSoundList()
            })

            soundPacksViewModel?.recordedClips?.observe(this, Observer { list: ArrayList<Sound>? ->
                recordedClips.clear()
                // Sorted by name here, so the Recordings tab needs no sorting later. A null list
                // leaves it empty, which hides that tab.
                list?.let { recordedClips.addAll(it.sortedBy { sound -> sound.name }) }
                refreshSoundList()
            })

            // Only starts the load; the clips arrive through the recordedClips observer above.
            soundPacksViewModel?.loadLocalRecordedClips()
        }
    }

    /**
     * Does nothing while soundPack is null. Tabs are added in the fixed order samples, loops,
     * recordings, each only when its kind has sounds, and only the selected kind fills items.
     * Example: no samples, some loops and clips, selectedTab 2. The tabs are Loops at 0 and
     * Recordings at 1, and one earlier kind is empty, so position 2 - 1 = 1 is selected.
     */
    private fun refreshSoundList() {
        soundPack?.apply {
            items.clear()
            // Clearing the strip first lets each call rebuild it from scratch.
            view!!.findViewById<TabLayout>(R.id.tabs).removeAllTabs()
            isUpdatingTab = true

            // The recordings tab disappears when there are no clips left, so fall back to samples
            if (recordedClips.isEmpty() && selectedTab == 2) {
                selectedTab = 0
            }

            // sounds is a map; its values are split by type and sorted by name.
            val allSamples = sounds?.values?.filter {
                it.type == SoundType.SAMPLE.value
            }?.sortedBy { it.name }

            val allLoops = sounds?.values?.filter {
                it.type == SoundType.LOOP.value
            }?.sortedBy { it.name }


            if (!allSamples.isNullOrEmpty()) {
                view!!.findViewById<TabLayout>(R.id.tabs)
                    .newTab()
                    .let {
                        it.text = getString(R.string.samples)
                        view!!.findViewById<TabLayout>(R.id.tabs).addTab(it)

                        if (selectedTab == 0) {
                            addListByCategory(allSamples)
                        }

                    }
            }

            if (!allLoops.isNullOrEmpty()) {
                view!!.findViewById<TabLayout>(R.id.tabs)
                    .newTab()
                    .let {
                        it.text = getString(R.string.loops)
                        view!!.findViewById<TabLayout>(R.id.tabs).addTab(it)

                        if (selectedTab == 1) {
                            addListByCategory(allLoops)
                        }

                    }
            }

            if (recordedClips.isNotEmpty()) {
                with(view!!.findViewById<TabLayout>(R.id.tabs).newTab()) {
                    text = getString(R.string.recordings)
                    this@EditPadSoundDialogFragment.view!!.findViewById<TabLayout>(R.id.tabs).addTab(this)
                    if (selectedTab == 2) {
                        // Recordings are listed flat, with no category headers.
                        recordedClips.forEach { items.add(it) }
                    }
                }
            }



            // a tab's position is its kind's index less the tabs left out before it
            view!!.findViewById<TabLayout>(R.id.tabs).getTabAt(selectedTab - listOf(allSamples, allLoops).take(selectedTab).count { it.isNullOrEmpty() })?.select()
            (activity as? MainActivity)?.let { activity ->
                adapter = ChangeSoundsRecyclerAdapter(activity, items, this@EditPadSoundDialogFragment)
                // A new adapter is built on each refresh. This fragment is both its edit listener
                // and its playback listener.
                adapter?.soundPlaybackListener = this@EditPadSoundDialogFragment
                view!!.findViewById<RecyclerView>(R.id.soundsRecyclerView).adapter = adapter
                view!!.findViewById<RecyclerView>(R.id.soundsRecyclerView).layoutManager =
                    LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
            }
            // Cleared only after select() has run, so later taps by the user reach onTabSelected.
            isUpdatingTab = false
        }
    }

    /**
     * Categories are added in this fixed order. A sound whose category matches none of these six
     * is not listed.
     */
    private fun addListByCategory(allSamples: List<Sound>) {
        addCategoryInList(allSamples, SoundCategory.DRUMS.value, R.string.category_drums)
        addCategoryInList(allSamples, SoundCategory.BASS.value, R.string.category_bass)
        addCategoryInList(allSamples, SoundCategory.MELODIC.value, R.string.category_melodic)
        addCategoryInList(allSamples, SoundCategory.PERCUSSION.value, R.string.category_percussion)
        addCategoryInList(allSamples, SoundCategory.VOCALS.value, R.string.category_vocals)
        addCategoryInList(allSamples, SoundCategory.FX.value, R.string.category_fx)

    }

    /**
     * Adds the header string, then that category's sounds. Nothing is added when the category is
     * empty or the fragment has no activity.
     */
    private fun addCategoryInList(allSamples: List<Sound>, category: Int, categoryString: Int) {
        val categorySamples = allSamples.filter { it.category == category }
        if (categorySamples.isNotEmpty()) {
            activity?.getString(categoryString)?.let { it ->
                items.add(it)
                categorySamples.forEach { items.add(it) }
            }
        }
    }

    /**
     * A sound bundled as an asset is first copied to the file system; otherwise its path is used
     * as a file directly. Any current playback is stopped, then the player is reset and prepared
     * asynchronously. The adapter highlights the sound only once playback starts and clears it on
     * completion. Exceptions are printed and swallowed, so a failed preview leaves no highlight.
     */
    override fun onPreview(sound: Sound) {
        context?.apply {
            val assetFilePath = SoundPacksFileUtils.getSoundPath(sound, this)
            val assetOldFileKey = sound.soundPath
            if (assetFilePath != null && assetOldFileKey != null) {
                try {
                    val file = if (SoundPacksFileUtils.assetExists(this, assetFilePath))
                        FileUtils.copyAssetToFileSystem(this, assetFilePath)
                    else
                        File(assetFilePath)

                    if (mediaPlayer.isPlaying)
                        mediaPlayer.stop()

                    file?.apply {
                        // Returns the player to its idle state, which setDataSource requires after
                        // an earlier prepare or stop.
                        mediaPlayer.reset()
                        mediaPlayer.setDataSource(file.absolutePath)
                        mediaPlayer.prepareAsync()
                        mediaPlayer.setOnPreparedListener {
                            mediaPlayer.start()
                            adapter?.setPlayingPreviewSound(sound)
                        }
                        mediaPlayer.setOnCompletionListener {
                            adapter?.setPlayingPreviewSound(null)
                        }
                    }

                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    override fun onStopPreview() {

        // stop() is called only while playing, so an idle or prepared player is left alone.
        if (mediaPlayer.isPlaying)
            mediaPlayer.stop()

        adapter?.setPlayingPreviewSound(null)
    }

    override fun onSoundSelected(sound: Sound) {
        // The pad gets the new sound before the listener is told and the dialog closes.
        padsViewModel?.setCurrentPadSound(sound)
        editPadListener?.padSoundChanged()
        dismiss()
    }

    override fun onDismiss(dialog: DialogInterface?) {
        super.onDismiss(dialog)
        mediaPlayer.release()
    }

    override fun onTabSelected(tab: TabLayout.Tab?) {
        // Events fired by removeAllTabs, addTab or select during a rebuild are ignored here.
        if (!isUpdatingTab) {
            tab?.text?.let { text ->
                selectedTab = when (text) {
                    // The tab's label text maps back to a kind index. Any label other than samples
                    // or loops counts as recordings.
                    getString(R.string.samples) -> 0
                    getString(R.string.loops) -> 1
                    else -> 2
                }
            }

            // Rebuilds the list so it shows only the newly selected kind.
            refreshSoundList()
        }

    }


    override fun onTabReselected(tab: TabLayout.Tab?) {
        // Reselecting a tab scrolls back to the first item with the snap-to-start scroller.
        smoothScroller.targetPosition = 0
        view!!.findViewById<RecyclerView>(R.id.soundsRecyclerView).layoutManager?.startSmoothScroll(smoothScroller)
    }

    override fun onTabUnselected(tab: TabLayout.Tab?) {

    }

    override fun onDeleteRecord(view: View, sound: Sound) {
        // The sound is stored on the adapter so the confirmation callback can read it after the
        // user answers. Any preview is stopped first.
        adapter?.sampleSelected = sound
        onStopPreview()
        fragmentManager?.let {
            val confirmDialogFragment = ConfirmDialogFragment()
            confirmDialogFragment.negativeButtonText = getString(R.string.no)
            confirmDialogFragment.positiveButtonText = getString(R.string.yes)
            confirmDialogFragment.title = getString(R.string.changes_lost)
            confirmDialogFragment.message = getString(R.string.are_you_sure)
            confirmDialogFragment.confirmDialogListener = (object : ConfirmDialogFragment.ConfirmDialogListener {
                override fun onPositiveButtonClicked() {
                    // Read when the user clicks, not when the dialog was opened.
                    adapter?.sampleSelected?.let {
                        removeRecord(it)
                        (parentFragment as? EditPadSoundDialogFragment)?.refreshSoundList()
                    }
                }

                override fun onNegativeClicked() {
                }
            })
            FragmentHelper.showDialogFragment(it, confirmDialogFragment)
        }
    }

    private fun removeRecord(sample: Sound) {
        // Removes the recording through the view model, then resets the pads' colour
        // configuration.
        soundPacksViewModel?.removeRecord(sample)
        padsViewModel?.resetColorsConfiguration()
    }

}
