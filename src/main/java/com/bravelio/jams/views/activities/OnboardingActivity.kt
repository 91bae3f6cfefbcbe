/*
 * Routes the launch: a user who finished onboarding goes straight to the main screen, anyone else
 * sees the onboarding layout with its back button.
 */
package com.bravelio.jams.views.activities

import android.content.Intent
import android.os.Bundle
import android.view.View

import com.bravelio.jams.R
import com.bravelio.jams.core.SessionManager

import kotlinx.android.synthetic.main.activity_onboarding.*

/** The launcher: the onboarding steps (res/xml/nav_onboarding) on a first launch, else straight to the main screen **/
class OnboardingActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (SessionManager(this).userPassedOnboarding) {
            startActivity(Intent(this, MainActivity::class.java))
            // finish removes this screen from the back stack, and return skips setContentView, so
            // the layout's views are never touched.
            finish()
            return
        }
        setContentView(R.layout.activity_onboarding)
        backImageView.setOnClickListener { onBackPressed() }
    }

    fun setBackButtonVisible(visible: Boolean) {
        backImageView.visibility = if (visible) View.VISIBLE else View.GONE
    }
}
