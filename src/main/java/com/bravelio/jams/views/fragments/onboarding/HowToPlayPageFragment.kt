/*
 * Fills one page's image and text views from the HowToPlay handed over through setHowToPlay, which
 * has to be called before the view is created.
 */
package com.bravelio.jams.views.fragments.onboarding

import com.bravelio.jams.R
import com.bravelio.jams.views.adapters.viewpagers.HowToPlay
import com.bravelio.jams.views.fragments.BaseFragment

import kotlinx.android.synthetic.main.fragment_how_to_play_page.view.*

/** One how-to-play page: its image and text **/
class HowToPlayPageFragment : BaseFragment() {

    // If this is still null when the view is created, initViews clears the image and the text.
    private var howToPlay: HowToPlay? = null

    fun setHowToPlay(howToPlay: HowToPlay) {
        this.howToPlay = howToPlay
    }

    override fun initViews() {
        requireView().howToPlayImageView.setImageDrawable(howToPlay?.helpImage)
        requireView().howToPlayTextView.text = howToPlay?.helpText
    }

    override fun getLayoutId() = R.layout.fragment_how_to_play_page
}
