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

    var fragments: Array<LibraryPageFragment?> = arrayOfNulls(4)

    override fun getItem(position: Int): Fragment {
        if(fragments[position] == null) {
            val fragment = LibraryPageFragment()
            fragment.libraryType = when (position) {
                0 -> LibraryType.ALL
                1 -> LibraryType.RECENTS
                2 -> LibraryType.DOWNLOADED
                3 -> LibraryType.CUSTOM
                else -> LibraryType.ALL
            }
            fragments[position] = fragment
        }
        return fragments[position]!!
    }

    override fun getCount(): Int {
        val num = if (existsCustomPack) NUM_PAGES_CUSTOM else NUM_PAGES
        return num
    }

    override fun getPageTitle(position: Int): CharSequence? {
        val context = JamsApplication.context
        var s = ""
        if(position == POSITION_ALL) {
            s  = context.resources.getString(R.string.all_packs)
        }else if(position == POSITION_RECENTS) {
            s = context.resources.getString(R.string.recent_packs)
        }else if(position == POSITION_DOWNLOADED) {
            s = context.resources.getString(R.string.downloaded_packs)
        }else if(position== POSITION_CUSTOM) {
            s = context.resources.getString(R.string.my_packs)
        }
        return s
    }

    fun refreshFragments() {
        for(fragment in fragments) {
            fragment?.let{ lf ->
                lf.refreshList()
            }
        }
    }
}
