/*
 * Launches the app through its manifest launcher entry with onboarding marked as passed, follows
 * it to MainActivity and opens the settings dialog, checking the version and the two audio-feature
 * answers it shows. Each web page button then puts a page under the same "dialog" tag; the page
 * loads its URL, hides its progress bar at 100% and, on close, hands the tag back to the settings
 * dialog, which is still showing. Device features and the onboarding flag are set before any
 * activity is built, so every screen reads them from the start.
 */
package com.bravelio.jams.settings

import com.bravelio.jams.resetSdk
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import com.bravelio.jams.R
import com.bravelio.jams.core.SessionManager
import com.bravelio.jams.views.activities.MainActivity
import com.bravelio.jams.views.fragments.WebViewFragment
import com.bravelio.jams.views.fragments.dialogs.SettingsDialogFragment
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

/** Settings from the main screen: the app's and the device's audio facts, and its web pages. */
@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun newProcess() {
        resetSdk()
    }

    @Test
    fun settingsShowTheAudioFactsAndEachPageClosesBackToThem() {
        // These are set before launch so the dialog reads them: low latency true is expected to
        // show as "yes", and pro audio false as "no".
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_AUDIO_LOW_LATENCY, true)
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_AUDIO_PRO, false)
        SessionManager(app).userPassedOnboarding = true
        val main = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
        // single() fails the test unless exactly one activity in the manifest answers MAIN with
        // LAUNCHER.
        val name = app.packageManager.queryIntentActivities(main, 0).single().activityInfo.name
        @Suppress("UNCHECKED_CAST")
        val launcher = Robolectric.buildActivity(Class.forName(name) as Class<Activity>, main.setClassName(app, name)).setup().get()
        // The launcher is expected to start MainActivity at once; a null here means nothing was
        // started, and the !! below throws.
        val next = shadowOf(launcher).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        val activity = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
        // Runs the main-looper tasks posted during setup, such as fragment transactions, before
        // the test looks for views.
        idle()

        activity.findViewById<View>(R.id.settingsImageView).performClick()
        idle()
        // The cast throws if another fragment holds the tag.
        val settings = activity.fragmentManager.findFragmentByTag("dialog") as SettingsDialogFragment
        assertTrue(settings.dialog.isShowing)
        val view = settings.requireView()
        assertEquals("1.2.1", view.findViewById<TextView>(R.id.appVersionTextView).text)
        assertEquals("yes", view.findViewById<TextView>(R.id.lowLatencyTextView).text)
        assertEquals("no", view.findViewById<TextView>(R.id.proLatencyTextView).text)

        val pages = mapOf(R.id.termOfServiceButton to R.string.terms_of_service_url, R.id.privacyPolicyButton to R.string.privacy_policy_url,
                R.id.gettingStartedButton to R.string.getting_started_url, R.id.supportButton to R.string.support_url)
        for ((button, url) in pages) {
            view.findViewById<View>(button).performClick()
            idle()
            // Each page takes the same tag, so the lookup finds the page while it is open.
            val page = activity.fragmentManager.findFragmentByTag("dialog") as WebViewFragment
            val webView = page.requireView().findViewById<WebView>(R.id.webView)
            assertEquals(app.getString(url), shadowOf(webView).lastLoadedUrl)
            assertTrue(page.requireView().findViewById<View>(R.id.progressBar).isShown)
            // Calls the page's chrome client as the WebView would at full progress; this throws if
            // the page set no client.
            shadowOf(webView).webChromeClient.onProgressChanged(webView, 100)
            assertFalse(page.requireView().findViewById<View>(R.id.progressBar).isShown)

            page.requireView().findViewById<View>(R.id.closeImageView).performClick()
            idle()
            assertFalse(page.isAdded)
            assertTrue(settings.dialog.isShowing)
            // This checks identity, not equality: the same settings instance must own the tag
            // again, not a recreated one.
            assertTrue(activity.fragmentManager.findFragmentByTag("dialog") === settings)
        }

        view.findViewById<View>(R.id.closeImageView).performClick()
        idle()
        assertFalse(settings.isAdded)
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
}
