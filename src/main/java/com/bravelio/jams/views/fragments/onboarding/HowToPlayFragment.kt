/*
 * The next button moves the how-to-play pager forward one page per press; a press on the final
 * page stores in SessionManager that onboarding was passed, starts MainActivity and finishes the
 * current activity.
 */
package com.bravelio.jams.views.fragments.onboarding

import android.content.Intent

import com.bravelio.jams.R
import com.bravelio.jams.core.SessionManager
import com.bravelio.jams.views.activities.MainActivity
import com.bravelio.jams.views.adapters.viewpagers.HowToPlayAdapter
import com.bravelio.jams.views.fragments.BaseFragment

import kotlinx.android.synthetic.main.fragment_how_to_play.view.*

/** The last onboarding step: the how-to-play pages, then the main screen **/
class HowToPlayFragment : BaseFragment() {

    override fun initViews() {
        val pager = requireView().howToPlayViewPager
        pager.adapter = HowToPlayAdapter(childFragmentManager)

        requireView().nextButton.setOnClickListener {
            // With three pages, presses on pages 0 and 1 advance the pager; a press on page 2 ends
            // onboarding.
            if (pager.currentItem < pager.adapter!!.count - 1) {
                pager.currentItem = pager.currentItem + 1
            } else {
                SessionManager(requireContext()).userPassedOnboarding = true
                startActivity(Intent(activity, MainActivity::class.java))
                activity?.finish()
            }
        }
    }

    override fun getLayoutId() = R.layout.fragment_how_to_play
}
