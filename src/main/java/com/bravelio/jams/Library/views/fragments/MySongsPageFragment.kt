/*
 * Shows the user's saved songs in a horizontally scrolling grid. onCreate builds the view model
 * and an adapter whose click handler opens a play dialog; deleting a song in that dialog calls
 * removeSong on the view model. initViews starts loading, subscribes to songList and configures
 * the recycler. Each non-null list that is emitted hides the progress bar and replaces the
 * adapter's contents.
 */
package com.bravelio.jams.Library.views.fragments

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.widget.ProgressBar
import com.bravelio.jams.R
import com.bravelio.jams.extensions.gone
import com.bravelio.jams.models.Song
import com.bravelio.jams.utils.CoreUtils
import com.bravelio.jams.utils.FragmentHelper
import com.bravelio.jams.viewmodel.MySongsViewModel
import com.bravelio.jams.views.adapters.recyclers.SongsRecyclerAdapter
import com.bravelio.jams.views.adapters.recyclers.SpacesItemDecoration
import com.bravelio.jams.views.fragments.BaseFragment
import com.bravelio.jams.views.fragments.dialogs.PlaySongDialogFragment

class MySongsPageFragment : BaseFragment() {

    private lateinit var mySongsViewModel: MySongsViewModel
    private lateinit var mySongsAdapter: SongsRecyclerAdapter


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Scoping the view model to this fragment keeps it, and its loaded list, across
        // configuration changes.
        mySongsViewModel = ViewModelProviders.of(this).get(MySongsViewModel::class.java)
        mySongsAdapter = SongsRecyclerAdapter { selectedSong: Song ->
            fragmentManager?.let {
                val dialogFragment = PlaySongDialogFragment.newInstance(selectedSong)
                dialogFragment.onSongDeleted = { song: Song -> mySongsViewModel.removeSong(song) }
                FragmentHelper.showDialogFragment(it, dialogFragment)
            }
        }
    }

    override fun getLayoutId() = R.layout.fragment_page_library

    override fun initViews() {
        // Loading before observing loses nothing, because LiveData hands its latest value to a new
        // observer.
        mySongsViewModel.loadMySongs()
        initObservers()
        initRecycler()
    }

    private fun initObservers() {
        // Updates arrive only while this fragment's lifecycle is at least started.
        mySongsViewModel.songList.observe(this, Observer { songs ->
            songs?.let {
                view!!.findViewById<ProgressBar>(R.id.mainProgressBar).gone()
                mySongsAdapter.submitList(it)
            }
        })
    }

    private fun initRecycler() {
        // With horizontal orientation the span count is the number of rows: 3 on a tablet and 2
        // otherwise, including when context is null.
        val gridSize = if (context != null && CoreUtils.isTablet(context!!))
            3
        else
            2

        val itemSpacing = resources.getDimensionPixelSize(R.dimen.spacing)
        val gridLayoutManager =
            GridLayoutManager(context, gridSize, GridLayoutManager.HORIZONTAL, false)

        view!!.findViewById<RecyclerView>(R.id.libraryRecyclerView).run {
            setHasFixedSize(true)
            adapter = mySongsAdapter
        }

        view!!.findViewById<RecyclerView>(R.id.libraryRecyclerView).setHasFixedSize(true)

        view!!.findViewById<RecyclerView>(R.id.libraryRecyclerView).layoutManager =
                gridLayoutManager

        view!!.findViewById<RecyclerView>(R.id.libraryRecyclerView)
            .addItemDecoration(
                SpacesItemDecoration(
                    gridSize,
                    itemSpacing
                )
            )
    }
}
