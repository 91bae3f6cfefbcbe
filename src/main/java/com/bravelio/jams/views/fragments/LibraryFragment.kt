/*
 * Shows the library screen as tabbed pages held by a LibraryViewPagerAdapter. initViews builds the
 * adapter with a flag telling whether the app's m4aSoundPacks folder holds any files.
 * goToAllPacksFragment swaps in an adapter built without that flag and returns to the first page.
 */
package com.bravelio.jams.views.fragments

import android.support.design.widget.TabLayout
import android.support.v4.view.ViewPager

import com.bravelio.jams.R
import com.bravelio.jams.views.adapters.viewpagers.LibraryViewPagerAdapter

import java.io.File

class LibraryFragment : BaseFragment() {

    companion object {
        const val TAG = "LibraryFragment"
    }

    /**
     * Set in initViews; calling refreshFragments before it throws because the property is
     * lateinit.
     */
    private lateinit var pagerAdapter: LibraryViewPagerAdapter

    override fun initViews() {
        pagerAdapter = LibraryViewPagerAdapter(childFragmentManager, existsCustomPack())
        view!!.findViewById<ViewPager>(R.id.libraryViewPager).apply {
            adapter = pagerAdapter
            currentItem = 0
        }
        // The tabs take their titles and count from the adapter set on the pager just above.
        view!!.findViewById<TabLayout>(R.id.libraryTabLayout).setupWithViewPager(view!!.findViewById(R.id.libraryViewPager))

    }

    fun refreshFragments() {
        pagerAdapter.refreshFragments()
    }

    private fun existsCustomPack(): Boolean {
        val path = File(context?.filesDir,"m4aSoundPacks")
        val list = path.listFiles()
        // listFiles gives null when the folder is missing, which counts as no custom pack.
        return list?.isNotEmpty() ?: false
    }

    fun goToAllPacksFragment() {
        pagerAdapter = LibraryViewPagerAdapter(childFragmentManager)
        view!!.findViewById<ViewPager>(R.id.libraryViewPager).apply {
            adapter = pagerAdapter
            currentItem = 0
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_library
    }
}
