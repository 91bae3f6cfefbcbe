/*
 * Shows the terms screen before onboarding continues. The terms and privacy buttons each load a
 * string-resource URL into an embedded web view and show its container, and the close button hides
 * it again. Accept stores userAcceptedTOU and then chooses the next screen from an internet check:
 * the age screen when online, how-to-play otherwise.
 */
package com.bravelio.jams.views.fragments.onboarding

import android.content.Intent
import android.view.View

import androidx.navigation.Navigation

import com.bravelio.jams.R
import com.bravelio.jams.core.SessionManager
import com.bravelio.jams.utils.CoreUtils
import com.bravelio.jams.views.activities.MainActivity
import com.bravelio.jams.views.activities.OnboardingActivity
import com.bravelio.jams.views.fragments.BaseFragment

import kotlinx.android.synthetic.main.fragment_signup.view.*

class AgreementFragment : BaseFragment() {


    override fun initViews() {


        if (activity is OnboardingActivity) {
            (activity as OnboardingActivity).setBackButtonVisible(false)
        }

        requireView().closeWebView.setOnClickListener {
            requireView().webViewContainer.visibility = View.GONE
        }

        requireView().termOfServiceButton.setOnClickListener {
            requireView().webViewContainer.visibility = View.VISIBLE
            requireView().webview.loadUrl(getString(R.string.terms_of_service_url))
        }

        requireView().privacyPolicyButton.setOnClickListener {
            // The view?.let only guards against a destroyed view; the body still reads the view
            // through requireView.
            view?.let {
                requireView().webViewContainer.visibility = View.VISIBLE
                requireView().webview.loadUrl(getString(R.string.privacy_policy_url))
            }
        }

        requireView().acceptButton.setOnClickListener {

            // Inside the InternetCheck callback, it still means this view, because the callback
            // names its own argument internet.
            view?.let {

                context?.let {
                    val sessionManager = SessionManager(it)
                    // The flag is written before the connection check, so it is stored whichever
                    // screen comes next.
                    sessionManager.userAcceptedTOU = true
                }

                // the age screen is only shown when an internet connection is available
                CoreUtils.Companion.InternetCheck { internet ->
                    if (internet) {
                        Navigation.findNavController(it)
                                .navigate(R.id.showAgeScreen)
                    } else {
                        Navigation.findNavController(it)
                                .navigate(R.id.showHowToPlayFragment)
                    }
                }
            }
        }
    }

    private fun openMainActivity() {
        // Starts MainActivity without finishing the current activity.
        startActivity(Intent(activity, MainActivity::class.java))
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_signup
    }
}
