/*
 * Shows one page of the sound pack library as a horizontal grid, filled from SoundPacksViewModel
 * according to libraryType. initViews registers the observers, builds the recycler and restores
 * the scroll position stored in SessionManager, and onPause writes that position back. Each
 * observer builds the list for its page and hands it to updateSoundPackList, which runs
 * SoundPackListUpdateTask off the main thread. Clicking a pack either selects it and stamps its
 * access time into a JSON list of SoundPackHistory kept in SessionManager, or starts its download;
 * the RECENTS page reads that same JSON. Removing a pack goes from a popup menu to a confirm
 * dialog, with the chosen pack held in adapter.selectedSoundPack between the two.
 */
package com.bravelio.jams.views.fragments

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.PopupMenu
import android.support.v7.widget.RecyclerView
import android.view.MenuItem
import android.view.View
import android.widget.ProgressBar

import com.google.gson.Gson
import com.bravelio.jams.JamsApplication
import com.bravelio.jams.R
import com.bravelio.jams.core.SessionManager
import com.bravelio.jams.extensions.gone
import com.bravelio.jams.extensions.visible
import com.bravelio.jams.interfaces.ClickLibraryListener
import com.bravelio.jams.models.DownloadState
import com.bravelio.jams.models.SoundPack
import com.bravelio.jams.models.SoundPackHistory
import com.bravelio.jams.utils.CoreUtils
import com.bravelio.jams.utils.FragmentHelper
import com.bravelio.jams.utils.SoundPacksFileUtils
import com.bravelio.jams.viewmodel.PadsViewModel
import com.bravelio.jams.viewmodel.SoundPacksViewModel
import com.bravelio.jams.views.activities.MainActivity
import com.bravelio.jams.views.adapters.recyclers.LibraryAdapter
import com.bravelio.jams.views.fragments.dialogs.ConfirmDialogFragment

import java.util.Calendar
import java.util.Collections

import org.jetbrains.anko.doAsync

/**
 * Acts as its own adapter click listener and popup menu listener, so every pack click and menu
 * choice comes back to this fragment.
 */
class LibraryPageFragment : BaseFragment(), ClickLibraryListener, PopupMenu.OnMenuItemClickListener {

    var adapter: LibraryAdapter? = null
    /**
     * Read by refreshList and by the scroll save and restore, so it must be set before initViews
     * runs.
     */
    var libraryType = LibraryType.ALL
    private var listSoundPack: ArrayList<SoundPack>? = null
    internal var soundPacksViewModel: SoundPacksViewModel? = null
    private var padsViewModel: PadsViewModel? = null
    internal var sessionManager: SessionManager? = null
    /**
     * Scroll state read from SessionManager in initViews; getCurrentItem overwrites offset as a
     * side effect.
     */
    private var position: Int = 0
    private var offset: Int = 0

    override fun getLayoutId(): Int {
        return R.layout.fragment_page_library
    }

    override fun initViews() {
        // Outside MainActivity nothing is set up, so adapter and both view models stay null.
        if (activity !is MainActivity) return

        initObservers()
        initRecycler()

        sessionManager = SessionManager(JamsApplication.context)

        if (sessionManager == null) return

        // The !! throws if SessionManager returns null for the stored position.
        position = (sessionManager?.currentLibraryPosition)!!
        offset = (sessionManager?.currentLibraryOffset)!!

        if (position > 0 && libraryType == LibraryType.ALL) {     // only the all-packs page saves its position
            scrollToPosition(position, offset)
        }
    }

    private fun initObservers() {
        activity?.let {
            soundPacksViewModel = ViewModelProviders.of(it).get(SoundPacksViewModel::class.java)
            padsViewModel = ViewModelProviders.of(it).get(PadsViewModel::class.java)
            // Observers are registered only when the fragment has an activity to scope the view
            // models to.
            refreshList()
        }
    }

    /**
     * Each call adds new observers tied to this fragment's lifecycle; the branch chosen depends on
     * libraryType at call time.
     */
    fun refreshList() {
        when (libraryType) {
            LibraryType.ALL -> {
                // Only the ALL page follows the loading flag; the other pages just hide the
                // progress bar once their first list arrives.
                soundPacksViewModel?.loading?.observe(this, object : Observer<Boolean> {
                    override fun onChanged(loading: Boolean?) {
                        loading?.let {
                            if (it) {
                                view!!.findViewById<ProgressBar>(R.id.mainProgressBar).visible()
                            } else {
                                view!!.findViewById<ProgressBar>(R.id.mainProgressBar).gone()
                            }
                        }
                    }
                })
                soundPacksViewModel?.soundPacks?.observe(this, object : Observer<ArrayList<SoundPack>> {
                    override fun onChanged(list: ArrayList<SoundPack>?) {
                        listSoundPack = list
                        // Sorts the LiveData's own list object in place, so listSoundPack and the
                        // list passed on share that order.
                        Collections.sort(listSoundPack, NewSoundPacksFirstComparator())
                        updateSoundPackList(list)
                    }
                })
            }
            LibraryType.RECENTS -> {
                soundPacksViewModel?.soundPacks?.observe(this, object : Observer<ArrayList<SoundPack>> {
                    override fun onChanged(list: ArrayList<SoundPack>?) {
                        val gson = Gson()
                        val recentsString: String? = sessionManager?.libraryRecents
                        val recents: MutableList<SoundPackHistory>
                        // With no saved history the page starts from an empty list instead of
                        // parsing null.
                        recents = if (recentsString == null)
                            mutableListOf()
                        else
                            gson.fromJson(sessionManager?.libraryRecents, Array<SoundPackHistory>::class.java).toMutableList()

                        val listPackRecents = mutableListOf<SoundPack>()

                        // A pack is added once per matching history entry and takes that entry's
                        // lastUsage as dateOpened; updateSoundPackAccess keeps one entry per pack
                        // id.
                        list?.forEach{ soundPack ->
                            recents.forEach { soundPackHistory ->
                                if (soundPackHistory.soundPackId == soundPack.id) {
                                    soundPack.dateOpened = soundPackHistory.lastUsage
                                    listPackRecents.add(soundPack)
                                }
                            }
                        }

                        // sort uses SoundPack's own Comparable ordering, reverse flips it to
                        // descending, and take keeps at most ten, so fourteen matches show ten and
                        // three show three.
                        listPackRecents.sort()
                        listPackRecents.reverse()
                        listSoundPack = ArrayList(listPackRecents.take(10))
                        view!!.findViewById<ProgressBar>(R.id.mainProgressBar).gone()
                        updateSoundPackList(listSoundPack)
                    }
                })
            }
            LibraryType.DOWNLOADED -> {
                soundPacksViewModel?.soundPacks?.observe(this, object : Observer<ArrayList<SoundPack>> {
                    override fun onChanged(list: ArrayList<SoundPack>?) {
                        // A null list yields an empty page rather than null.
                        listSoundPack = ArrayList(list?.filter { it.state == DownloadState.DOWNLOADED } ?: listOf())
                        view!!.findViewById<ProgressBar>(R.id.mainProgressBar).gone()
                        updateSoundPackList(listSoundPack)
                    }
                })
            }
            LibraryType.CUSTOM -> {
                soundPacksViewModel?.customSoundPacks?.observe(this, object : Observer<ArrayList<SoundPack>> {
                    override fun onChanged(list: ArrayList<SoundPack>?) {
                        listSoundPack = list
                        view!!.findViewById<ProgressBar>(R.id.mainProgressBar).gone()
                        // A null list leaves the adapter showing its previous contents.
                        list?.let {
                            updateSoundPackList(list)
                        }
                    }
                })
                // Loading is started after the observer is attached so the observer receives the
                // result.
                soundPacksViewModel?.loadCustomSoundPacks()
            }
        }
    }

    private fun updateSoundPackList(soundPacks: ArrayList<SoundPack>?) {
        doAsync(task = SoundPackListUpdateTask(this, soundPacks))
    }

    private fun initRecycler() {
        adapter = LibraryAdapter(clickLibraryListener = this)
        // Stable ids let RecyclerView match items by id across list updates, and the null item
        // animator turns off change animations.
        adapter?.setHasStableIds(true)
        view!!.findViewById<RecyclerView>(R.id.libraryRecyclerView).setHasFixedSize(true)
        view!!.findViewById<RecyclerView>(R.id.libraryRecyclerView).itemAnimator = null
        // The grid scrolls horizontally, so a span count of 2 on tablets means two rows rather
        // than two columns.
        view!!.findViewById<RecyclerView>(R.id.libraryRecyclerView).layoutManager =
                GridLayoutManager(context, if (CoreUtils.isTablet(activity!!.applicationContext)) 2 else 1, GridLayoutManager.HORIZONTAL, false)
        view!!.findViewById<RecyclerView>(R.id.libraryRecyclerView).adapter = adapter
    }

    override fun onPause() {
        super.onPause()
        // Only the ALL page saves its position, matching the restore in initViews.
        if (sessionManager != null && libraryType == LibraryType.ALL) {
            val currentItemPair = getCurrentItem()
            sessionManager?.currentLibraryPosition = currentItemPair.first
            sessionManager?.currentLibraryOffset = currentItemPair.second
        }
    }

    /**
     * Returns the first completely visible position paired with a count: last complete minus first
     * complete, plus one if a partly visible item comes before the first complete one. With item 3
     * partly visible and items 4 to 6 complete this gives (4, 3). If no item is fully visible the
     * position is -1, which initViews skips since it restores only positions above zero.
     */
    private fun getCurrentItem(): Pair<Int, Int> {
        val gridLayoutManager = view!!.findViewById<RecyclerView>(R.id.libraryRecyclerView).layoutManager as GridLayoutManager
        offset = gridLayoutManager.findLastCompletelyVisibleItemPosition() - gridLayoutManager.findFirstCompletelyVisibleItemPosition() +
                (if (gridLayoutManager.findFirstCompletelyVisibleItemPosition() == gridLayoutManager.findFirstVisibleItemPosition()) 0 else 1)
        return gridLayoutManager.findFirstCompletelyVisibleItemPosition() to offset
    }

    private fun scrollToPosition(position: Int, offset: Int) {
        (view!!.findViewById<RecyclerView>(R.id.libraryRecyclerView).layoutManager as GridLayoutManager).scrollToPositionWithOffset(position, offset)
    }

    private fun removeSoundPack(soundPack: SoundPack) {
        soundPacksViewModel?.remove(soundPack)
    }

    /**
     * Without a context the click is ignored.
     */
    override fun onClickPack(pack: SoundPack) {
        context?.let {
            // A pack with all its files downloaded becomes the current and default pack and is
            // stamped as used; any other pack only starts downloading.
            if (SoundPacksFileUtils.hasFinishedDownloading(it, pack)) {
                soundPacksViewModel?.setCurrentSoundPack(pack)
                updateSoundPackAccess(pack)
                soundPacksViewModel?.saveDefaultSoundPack(pack)
            } else {
                soundPacksViewModel?.downloadSoundFiles(pack = pack)
            }
        }
    }

    /**
     * Read-modify-write of the JSON history in SessionManager: an existing entry for the pack gets
     * the current time, otherwise a new entry is appended. Nothing is ever removed here; only the
     * RECENTS page limits what it shows to ten.
     */
    private fun updateSoundPackAccess(pack: SoundPack) {
        val gson = Gson()
        val recentsString: String? = sessionManager?.libraryRecents
        val recents: MutableList<SoundPackHistory>
        recents = if (recentsString == null)
            mutableListOf()
        else
            gson.fromJson(sessionManager?.libraryRecents, Array<SoundPackHistory>::class.java).toMutableList()

        val recentPack = recents.find { it.soundPackId == pack.id }

        if (recentPack != null) {
            recents.indexOf(recentPack).also {
                recentPack.lastUsage = Calendar.getInstance().time
                recents.set(it , recentPack)
            }
        } else {
            recents.add(SoundPackHistory(pack.id, Calendar.getInstance().time))
        }

        sessionManager?.libraryRecents = gson.toJson(recents)
    }

    /**
     * The pack is stored on the adapter because onMenuItemClick receives only the MenuItem.
     */
    override fun onRemovePack(view: View, pack: SoundPack) {
        adapter?.selectedSoundPack = pack
        context?.let {
            val popupMenu = PopupMenu(it, view)
            popupMenu.setOnMenuItemClickListener(this)
            popupMenu.menuInflater?.inflate(R.menu.library, popupMenu.menu)
            popupMenu.show()
        }
    }

    /**
     * Returns true only for the remove item, so any other item is reported as not handled.
     */
    override fun onMenuItemClick(item: MenuItem?): Boolean {
        when (item?.itemId) {
            R.id.removesoundpack -> {
                val confirmDialogFragment = ConfirmDialogFragment()
                fragmentManager?.let {
                    confirmDialogFragment.negativeButtonText = getString(R.string.no)
                    confirmDialogFragment.positiveButtonText = getString(R.string.yes)
                    confirmDialogFragment.title = getString(R.string.are_you_sure)
                    confirmDialogFragment.message = getString(R.string.delete_pack_popup)
                    confirmDialogFragment.confirmDialogListener = (object : ConfirmDialogFragment.ConfirmDialogListener {
                        override fun onPositiveButtonClicked() {
                            // Reads the pack when Yes is pressed, so it is whichever pack
                            // onRemovePack stored last.
                            adapter?.selectedSoundPack?.let { soundPack ->
                                removeSoundPack(soundPack)
                                (parentFragment as? LibraryFragment)?.refreshFragments()
                                // A size of one is taken to mean the pack just removed was the
                                // last custom one, so the empty custom page is left for the
                                // all-packs page.
                                if (libraryType == LibraryType.CUSTOM && soundPacksViewModel?.customSoundPacks?.value?.size == 1) {
                                    (parentFragment as? LibraryFragment)?.goToAllPacksFragment()
                                }
                            }
                        }

                        override fun onNegativeClicked() {
                            //not used in this dialog
                        }
                    })

                    FragmentHelper.showDialogFragment(it, confirmDialogFragment)
                }
                return true
            }
        }
        return false
    }
}
