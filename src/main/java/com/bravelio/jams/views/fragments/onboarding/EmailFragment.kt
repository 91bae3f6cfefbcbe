/*
 * Collects an optional email during onboarding and registers it together with the age passed in by
 * AgeFragment. The age is read from the fragment arguments in onViewCreated. Continue checks the
 * email format and shows an alert on failure; otherwise it sets the view model's age and calls
 * register. A non-null email result, a view model error and the "no thanks" link all lead to
 * showNextScreen. That method marks the email step done in SessionManager and opens how-to-play.
 */
package com.bravelio.jams.views.fragments.onboarding

import android.arch.lifecycle.Observer
import android.os.Bundle
import android.text.TextUtils
import android.util.Patterns
import android.view.View

import androidx.navigation.Navigation

import com.bravelio.jams.R
import com.bravelio.jams.core.SessionManager
import com.bravelio.jams.viewmodel.EmailValidationViewModel
import com.bravelio.jams.views.activities.OnboardingActivity
import com.bravelio.jams.views.fragments.BaseFragment

import kotlinx.android.synthetic.main.fragment_email.view.*

import org.jetbrains.anko.alert
import org.jetbrains.anko.yesButton

class EmailFragment : BaseFragment() {

    var emailValidationViewModel: EmailValidationViewModel = EmailValidationViewModel()
    var age: Int = 0


    companion object {
        /**
         * Argument keys and values that AgeFragment writes into the navigation bundle for this
         * screen.
         */
        const val MODE_REGISTER = 1
        const val PARAM_MODE = "mode"
        const val AGE_PARAM = "age"
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Falls back to 0 when there are no arguments or the age key is absent.
        age = arguments?.getInt(AGE_PARAM, 0) ?: 0
    }


    override fun initViews() {

        requireView().continueButton.setOnClickListener {
            registerEmail()
        }

        requireView().noThanksTextView.setOnClickListener {
            showNextScreen(isOnboarding = true)
        }

        if (activity is OnboardingActivity) {
            (activity as OnboardingActivity).setBackButtonVisible(false)
        }


        emailValidationViewModel.email.observe(this, Observer { email ->

            if (email != null) {
                showNextScreen(isOnboarding = true)
            }
        })

        emailValidationViewModel.error.observe(this, Observer {
            showNextScreen(isOnboarding = false)
        })
    }

    private fun registerEmail() {

        if (!isValidEmail(requireView().emailEditText.text.toString())) {

            // show error message
            requireActivity().alert(R.string.enter_valid_email) {
                yesButton { }
            }.show()

        } else {
            // The age is set before register, so the registration call can read it from the view
            // model.
            emailValidationViewModel.age.value = age
            emailValidationViewModel.register(requireView().emailEditText.text.toString())

        }

    }

    // continues to the how-to-play screen whether or not the registration succeeded
    private fun showNextScreen(isOnboarding: Boolean) {
        // Nothing is saved or navigated when either the view or the context is gone.
        view?.let { view ->
            context?.let {
                SessionManager(it).emailWasEnteredOrSkipped = true
                Navigation.findNavController(view).navigate(R.id.showHowToPlayFragment)
            }
        }
    }

    private fun isValidEmail(target: CharSequence): Boolean {
        return !TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches()
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_email
    }
}
