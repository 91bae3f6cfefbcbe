/*
 * Supplies a library pager with three tabs, or four when existsCustomPack is set, each a
 * LibraryPageFragment tagged with a LibraryType chosen by position. Fragments are created lazily
 * and cached in a four-slot array so refreshFragments can reach them. Titles come from string
 * resources through the application context.
 */
package com.bravelio.jams.views.adapters.viewpagers

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentStatePagerAdapter

import com.bravelio.jams.JamsApplication
import com.bravelio.jams.R
import com.bravelio.jams.views.fragments.LibraryPageFragment
import com.bravelio.jams.views.fragments.LibraryType

class LibraryViewPagerAdapter(fm: FragmentManager?, var existsCustomPack : Boolean = false) : FragmentStatePagerAdapter(fm) {

    companion object {
        const val NUM_PAGES : Int = 3
        const val NUM_PAGES_CUSTOM : Int = 4

        const val POSITION_ALL : Int = 0
        const val POSITION_RECENTS : Int = 1
        const val POSITION_DOWNLOADED : Int = 2
        const val POSITION_CUSTOM : Int = 3
    }

    /**
     * Sized for the larger count so the custom slot exists even when only three pages show; the
     * slot index equals the position.
     */
    var fragments: Array<LibraryPageFragment?> = arrayOfNulls(NUM_PAGES_CUSTOM)

    override fun getItem(position: Int): Fragment {
        // Reusing the cached fragment means refreshFragments reaches the same instance the pager
        // was given.
        if(fragments[position] == null) {
            val fragment = LibraryPageFragment()
            fragment.libraryType = when (position) {
                POSITION_ALL -> LibraryType.ALL
                POSITION_RECENTS -> LibraryType.RECENTS
                POSITION_DOWNLOADED -> LibraryType.DOWNLOADED
                POSITION_CUSTOM -> LibraryType.CUSTOM
                else -> LibraryType.ALL
            }
            fragments[position] = fragment
        }
        return fragments[position]!!
    }

    override fun getCount(): Int {
        // The fourth slot may stay filled even when it is not counted.
        return if (existsCustomPack) NUM_PAGES_CUSTOM else NUM_PAGES
    }

    override fun getPageTitle(position: Int): CharSequence? {
        val context = JamsApplication.context
        // Positions outside 0..3 fall through to an empty title.
        var title = ""
        if(position == POSITION_ALL) {
            title = context.resources.getString(R.string.all_packs)
        }else if(position == POSITION_RECENTS) {
            title = context.resources.getString(R.string.recent_packs)
        }else if(position == POSITION_DOWNLOADED) {
            title = context.resources.getString(R.string.downloaded_packs)
        }else if(position== POSITION_CUSTOM) {
            title = context.resources.getString(R.string.my_packs)
        }
        return title
    }

    /**
     * Only fragments that getItem has already created are refreshed; empty slots are skipped by
     * the safe call.
     */
    fun refreshFragments() {
        for(fragment in fragments) {
            fragment?.refreshList()
        }
    }
}
