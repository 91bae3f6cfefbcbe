/*
 * Launches the app the way a phone's launcher does and checks which first screen appears,
 * depending on whether onboarding has been passed. Before each test resetSdk clears the SDK's
 * statics. launch finds the single launcher activity in the manifest, starts it, follows the one
 * activity it forwards to if any, lets the main looper run for a second, then draws the window
 * into a bitmap and writes it as a PNG named after the activity. GraphicsMode NATIVE makes that
 * drawing produce real pixels.
 */
package com.bravelio.jams

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.widget.LinearLayout
import com.bravelio.jams.core.SessionManager
import com.bravelio.jams.views.activities.MainActivity
import com.bravelio.jams.views.activities.OnboardingActivity
import com.bravelio.jams.views.fragments.onboarding.AgreementFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.io.FileOutputStream
import java.time.Duration

/** The start: the app launched as a phone's launcher does it; each first screen is saved to target/screens/. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun newProcess() {
        resetSdk()
    }

    @Test
    fun firstLaunchShowsTheOnboardingAgreement() {
        val activity = launch()
        assertTrue(activity is OnboardingActivity)
        // The agreement sits in a child fragment of the navigation host, so the host is found
        // first and its childFragmentManager is searched with the same container id.
        val host = activity.fragmentManager.findFragmentById(R.id.navHostContainer)
        assertTrue(host.childFragmentManager.findFragmentById(R.id.navHostContainer) is AgreementFragment)
        assertTrue(activity.findViewById<android.view.View>(R.id.acceptButton).isShown)
    }

    @Test
    fun onceOnboardedTheLauncherOpensThePads() {
        // Stored through SessionManager before launch, so the launcher forwards to MainActivity
        // instead of onboarding.
        SessionManager(app).userPassedOnboarding = true
        val activity = launch()
        assertTrue(activity is MainActivity)
        assertEquals(8, activity.findViewById<LinearLayout>(R.id.bottomPadsContainer).childCount)
        assertEquals(4, activity.findViewById<LinearLayout>(R.id.topPadsContainer).childCount)
    }

    /** Resolves the launcher activity from the manifest, starts it, follows the activity it forwards to, saves the screen. */
    private fun launch(): Activity {
        val main = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
        // single throws unless exactly one activity in this package answers MAIN with LAUNCHER.
        val launcher = app.packageManager.queryIntentActivities(main, 0).single().activityInfo
        var activity = start(main.setClassName(app, launcher.name))
        // Only the first forwarded activity is followed; if the launcher started none, the
        // launcher itself is returned.
        shadowOf(activity).nextStartedActivity?.let { activity = start(it) }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

        val root = activity.window.decorView
        // The size comes from the laid-out decor view; without the setup and idle above, width or
        // height could be zero and createBitmap would throw.
        val screen = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(screen))
        File("target/screens").mkdirs()
        FileOutputStream("target/screens/${activity.javaClass.simpleName}.png").use { screen.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return activity
    }

    /**
     * The cast is unchecked because Class.forName returns an untyped class; component!! fails on
     * an intent that names no explicit class.
     */
    @Suppress("UNCHECKED_CAST")
    private fun start(intent: Intent): Activity =
        Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()
}
