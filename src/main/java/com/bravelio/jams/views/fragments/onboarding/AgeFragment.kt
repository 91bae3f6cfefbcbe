/*
 * Asks the user's age with a seek bar, fetches an age threshold from AgeValidationViewModel and
 * routes the user onward. Pressing continue calls validateAge, which hides the inputs behind a
 * progress bar and requests the threshold. The ageGate observer then restores the inputs, compares
 * the seek bar value with the threshold, and opens the email screen, MainActivity or how-to-play.
 * A view model error goes straight to how-to-play. SessionManager flags record that an age was
 * entered and whether the gate was passed.
 */
package com.bravelio.jams.views.fragments.onboarding

import android.arch.lifecycle.Observer
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.SeekBar

import androidx.navigation.Navigation

import com.bravelio.jams.R
import com.bravelio.jams.core.SessionManager
import com.bravelio.jams.viewmodel.AgeValidationViewModel
import com.bravelio.jams.views.activities.MainActivity
import com.bravelio.jams.views.activities.OnboardingActivity
import com.bravelio.jams.views.fragments.BaseFragment

import kotlinx.android.synthetic.main.fragment_age.view.*

class AgeFragment : BaseFragment() {

    var sessionManager: SessionManager? = null
    val ageValidationViewModel: AgeValidationViewModel = AgeValidationViewModel()

    override fun initViews() {

        if (activity is OnboardingActivity) {
            (activity as OnboardingActivity).setBackButtonVisible(false)
        }

        context?.let {
            // Stays null when the fragment has no context, and every later use goes through ?. so
            // the flags are then not written.
            sessionManager = SessionManager(it)
        }

        // Fires on each non-null threshold the view model publishes while this fragment's
        // lifecycle is active.
        ageValidationViewModel.ageGate.observe(this, Observer { ageGate ->
            if (ageGate != null) {
                hideProgress()
                // Example: seek bar at 25 with a gate of 21 passes and opens the email screen; 16
                // against 18 fails.
                val isAgeValid = requireView().ageSeekBar.progress >= ageGate
                if (isAgeValid) {

                    sessionManager?.ageGatePassed = true
                    showEmailScreen()
                } else {
                    // Comparing with true treats a null sessionManager the same as a user who has
                    // not finished onboarding.
                    if(sessionManager?.userPassedOnboarding == true){
                        openMainActivity()
                    }else{
                        showHowToPlay()
                    }
                }
            }
        })

        ageValidationViewModel.error.observe(this, Observer {
            showHowToPlay()
        })

        requireView().continueButton.setOnClickListener {
            validateAge()
        }

        requireView().ageSeekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onStartTrackingTouch(seekBar: SeekBar?) {
                // Clears the label when a drag begins, so a touch that ends back at 0 leaves it
                // empty and continue does nothing.
                requireView().ageValueTextView.text = ""
            }

            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // Progress 0 shows an empty label, which validateAge treats as no age chosen.
                requireView().ageValueTextView.text = if (progress == 0) "" else progress.toString()
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {

            }

        })
    }

    private fun validateAge() {

        // The label text is the only guard, so continue is ignored until the seek bar has moved to
        // a nonzero value.
        if (requireView().ageValueTextView.text != "") {

            showProgress()
            // requests the age gate; the result arrives through the ageGate observer
            ageValidationViewModel.getAgeGate()
            // Clearing the label makes a repeated press do nothing until the seek bar is moved
            // again.
            requireView().ageValueTextView.text = ""
            sessionManager?.ageWasEntered = true
        }
    }

    private fun openMainActivity() {
        if(context != null){
            startActivity(Intent(activity, MainActivity::class.java))
            activity?.finish()
        }
    }

    private fun showHowToPlay() {
        view?.let {
            Navigation.findNavController(it)
                    .navigate(R.id.showHowToPlayFragment)
        }
    }

    private fun showEmailScreen() {
        view?.let {
            val bundle = Bundle()
            bundle.putInt(EmailFragment.PARAM_MODE, EmailFragment.MODE_REGISTER)
            // The value is non-null here because this method runs only from the ageGate observer
            // after its null check, and it is sent to EmailFragment under AGE_PARAM.
            bundle.putInt(EmailFragment.AGE_PARAM, ageValidationViewModel.ageGate.value!!)
            Navigation.findNavController(it)
                    .navigate(R.id.showEmailScreen, bundle)
        }
    }

    override fun getLayoutId() = R.layout.fragment_age

    private fun showProgress() {
        // The bar's value is kept; validateAge has already cleared the label.
        requireView().progressBar.visibility = View.VISIBLE
        requireView().ageTextViewText.visibility = View.GONE
        requireView().ageTextView.visibility = View.GONE
        requireView().ageSeekBar.visibility = View.GONE
        requireView().continueButton.visibility = View.GONE
        requireView().ageValueTextView.visibility = View.GONE
    }

    private fun hideProgress() {
        requireView().progressBar.visibility = View.GONE
        requireView().ageTextViewText.visibility = View.VISIBLE
        requireView().ageTextView.visibility = View.VISIBLE
        requireView().ageSeekBar.visibility = View.VISIBLE
        requireView().continueButton.visibility = View.VISIBLE
        requireView().ageValueTextView.visibility = View.VISIBLE
    }
}
