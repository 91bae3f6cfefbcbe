/*
 * Shows two MySongsPageFragment instances that are created once with the adapter and returned
 * unchanged from getItem; both tabs get the same my_songs title.
 */
package com.bravelio.jams.views.adapters.viewpagers

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentStatePagerAdapter

import com.bravelio.jams.JamsApplication
import com.bravelio.jams.Library.views.fragments.MySongsPageFragment
import com.bravelio.jams.R
import com.bravelio.jams.views.fragments.BaseFragment

class MySongsViewPagerAdapter(fm: FragmentManager?) : FragmentStatePagerAdapter(fm) {

    /**
     * The list length sets the page count, so adding a page means adding a fragment here.
     */
    var fragments :  List<BaseFragment> = arrayListOf<BaseFragment>(MySongsPageFragment(), MySongsPageFragment())

    override fun getItem(position: Int): Fragment {
        return fragments[position]
    }

    override fun getCount(): Int {
        return fragments.size
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return JamsApplication.context.getString(R.string.my_songs)
    }
}
