/*
 * Feeds a pager a fixed set of three pages, each a new page fragment handed one text-and-image
 * pair. The pairs are loaded once from application resources when the adapter is built, and
 * getCount reports the list size, so getItem's position stays within 0..2.
 */
package com.bravelio.jams.views.adapters.viewpagers

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentStatePagerAdapter

import com.bravelio.jams.JamsApplication
import com.bravelio.jams.R
import com.bravelio.jams.views.fragments.onboarding.HowToPlayPageFragment

class HowToPlayAdapter(fm: FragmentManager?) : FragmentStatePagerAdapter(fm) {

    private var howToPlay: List<HowToPlay>

    /**
     * Resources are read through the application-wide context at construction, so that context
     * must be ready before this adapter is created.
     */
    init {
        howToPlay = listOf(
                HowToPlay(
                        JamsApplication.context.getString(R.string.demo_text_1),
                        JamsApplication.context.getDrawable(R.drawable.how_to_play_1)),
                HowToPlay(
                        JamsApplication.context.getString(R.string.demo_text_2),
                        JamsApplication.context.getDrawable(R.drawable.how_to_play_2)),
                HowToPlay(
                        JamsApplication.context.getString(R.string.demo_text_3),
                        JamsApplication.context.getDrawable(R.drawable.how_to_play_3)))
    }

    /**
     * A fresh fragment is built on every call; nothing is cached here.
     */
    override fun getItem(position: Int): Fragment? {
        val fragment = HowToPlayPageFragment()
        fragment.setHowToPlay(howToPlay[position])
        return fragment
    }

    override fun getCount(): Int {
        return howToPlay.size
    }

}
