/*
 * Takes a new user through onboarding from the manifest's launcher activity, following one forward
 * to the activity it starts. The helpers find the current page as the fragment in a
 * navHostContainer nested inside another one. They click views and idle the main looper by 500 ms.
 * waitFor polls for up to 10 s while the age-gate server, the sign-up store and the internet check
 * answer on other threads. System properties choose the country, the connection-test address and
 * the sign-up file, and each test's @After resets country and address. The tests walk through
 * terms, age, e-mail and how-to-play, then cover an underage or unknown-country answer, an invalid
 * address followed by No thanks, and a failed internet check.
 */
package com.bravelio.jams.onboarding

import com.bravelio.jams.resetSdk
import android.app.Activity
import android.app.Fragment
import android.content.Intent
import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.SeekBar
import android.widget.TextView
import com.bravelio.jams.R
import com.bravelio.jams.core.SessionManager
import com.bravelio.jams.views.activities.MainActivity
import com.bravelio.jams.views.fragments.onboarding.AgeFragment
import com.bravelio.jams.views.fragments.onboarding.EmailFragment
import com.bravelio.jams.views.fragments.onboarding.HowToPlayFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import java.io.File
import java.time.Duration

/** Onboarding as a new user goes through it, from the launcher: terms, age gate, e-mail sign-up, how to play. */
@RunWith(RobolectricTestRunner::class)
class OnboardingTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var activity: Activity

    @Before
    fun newProcess() {
        resetSdk()
    }

    @After
    fun defaultSettings() {
        // Settings changed by a test are set back after it, so the next test starts with no
        // country set and the loopback connection-test address.
        System.clearProperty("jams.country")
        System.setProperty("jams.connectionTestUrl", "127.0.0.1")
    }

    @Test
    fun newUserGoesFromTheTermsToTheMainScreenAndNextTimeStraightThere() {
        activity = launch()
        val webView = activity.findViewById<WebView>(R.id.webview)
        click(R.id.termOfServiceButton)
        // Each link button loads its URL into the shared web view; the last URL loaded must be
        // that button's string resource.
        assertEquals(app.getString(R.string.terms_of_service_url), shadowOf(webView).lastLoadedUrl)
        click(R.id.privacyPolicyButton)
        assertEquals(app.getString(R.string.privacy_policy_url), shadowOf(webView).lastLoadedUrl)
        click(R.id.closeWebView)
        assertFalse(activity.findViewById<View>(R.id.webViewContainer).isShown)

        acceptAndEnterAge(30)
        assertTrue(SessionManager(app).userAcceptedTOU)
        // The age check answers on another thread, so the test waits for the e-mail page and only
        // then reads ageGatePassed.
        waitFor { page() is EmailFragment }
        assertTrue(SessionManager(app).ageGatePassed)

        // nanoTime makes the address unique on each run, so finding it in the sign-ups file shows
        // this run's sign-up was recorded.
        val email = "player${System.nanoTime()}@example.com"
        activity.findViewById<EditText>(R.id.emailEditText).setText(email)
        click(R.id.continueButton)
        waitFor { page() is HowToPlayFragment }
        // The sign-up store's file path is read from the jams.signUps property.
        assertTrue(File(System.getProperty("jams.signUps")).readText().contains(email))

        // Each of the three how-to-play texts is shown in turn; the third Next leaves onboarding.
        for (text in listOf(R.string.demo_text_1, R.string.demo_text_2, R.string.demo_text_3)) {
            assertEquals(app.getString(text), activity.findViewById<TextView>(R.id.howToPlayTextView).text.toString())
            click(R.id.nextButton)
        }
        assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertTrue(activity.isFinishing)
        assertTrue(SessionManager(app).userPassedOnboarding)

        // Once onboarding has been passed, launching follows the launcher's forward straight to
        // MainActivity.
        assertTrue(launch() is MainActivity)
    }

    @Test
    fun underTheGateOrOnAServerErrorTheUserGoesToHowToPlay() {
        activity = launch()
        acceptAndEnterAge(10)
        waitFor { page() is HowToPlayFragment }
        // An age of 10 does not pass the gate, yet onboarding still goes on to how to play.
        assertFalse(SessionManager(app).ageGatePassed)

        System.setProperty("jams.country", "XX") // a country the age-gate server does not know: it answers 404
        // Launched again in the same test, with the country set to XX.
        activity = launch()
        acceptAndEnterAge(30)
        waitFor { page() is HowToPlayFragment }
        assertFalse(SessionManager(app).ageGatePassed)
    }

    @Test
    fun anInvalidEmailShowsTheAlertAndStaysAndNoThanksGoesOn() {
        activity = launch()
        acceptAndEnterAge(30)
        waitFor { page() is EmailFragment }
        activity.findViewById<EditText>(R.id.emailEditText).setText("player@example")
        click(R.id.continueButton)
        val alert = ShadowAlertDialog.getLatestAlertDialog()
        assertTrue(alert.isShowing)
        assertEquals(app.getString(R.string.enter_valid_email), shadowOf(alert).message.toString())
        // Lets the looper run so that any navigation the click might trigger would happen before
        // the page is checked.
        idle()
        assertTrue(page() is EmailFragment)

        // The alert is dismissed first, so the click below reaches the page beneath it.
        alert.dismiss()
        click(R.id.noThanksTextView)
        assertTrue(page() is HowToPlayFragment)
        // Skipping counts as an answer, just as an entered address does.
        assertTrue(SessionManager(app).emailWasEnteredOrSkipped)
    }

    @Test
    fun withoutInternetAcceptGoesToHowToPlay() {
        System.setProperty("jams.connectionTestUrl", "127.0.0.2") // nothing listens there
        activity = launch()
        click(R.id.acceptButton)
        // Without a working connection, the flow goes from Accept straight to how to play.
        waitFor { page() is HowToPlayFragment }
    }

    private fun acceptAndEnterAge(age: Int) {
        click(R.id.acceptButton)
        waitFor { page() is AgeFragment }
        activity.findViewById<SeekBar>(R.id.ageSeekBar).progress = age
        click(R.id.continueButton)
    }

    private fun click(id: Int) {
        // performClick returns false when the view has no click listener, so this also checks that
        // the view is clickable.
        assertTrue(activity.findViewById<View>(id).performClick())
        idle()
    }

    /**
     * The page sits in a second navHostContainer inside the fragment held by the activity's own
     * one; this is null until both exist.
     */
    private fun page(): Fragment? = activity.fragmentManager.findFragmentById(R.id.navHostContainer)
            ?.childFragmentManager?.findFragmentById(R.id.navHostContainer)

    /** Lets the main looper run while the servers and the internet check answer on their own threads. */
    private fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        // The condition is checked before each round; once 10 s have gone by the assert fails,
        // naming the page shown at that point.
        while (!condition()) {
            assertTrue("timed out on ${page()}", System.currentTimeMillis() < end)
            Thread.sleep(20)
            idle()
        }
    }

    /**
     * Advances the main looper by 500 ms of clock time, running whatever falls due in that span.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))

    /** The launcher intent of the manifest, and the activity it forwards to. */
    private fun launch(): Activity {
        val main = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
        // Fails unless exactly one activity in the manifest answers the launcher intent.
        val launcher = app.packageManager.queryIntentActivities(main, 0).single().activityInfo
        var started = start(main.setClassName(app, launcher.name))
        // Only one forward is followed: if the launcher starts another activity, that one is built
        // and returned in its place.
        shadowOf(started).nextStartedActivity?.let { started = start(it) }
        idle()
        return started
    }

    @Suppress("UNCHECKED_CAST")
    private fun start(intent: Intent): Activity =
        Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()
}
