/*
 * Shows a settings dialog with the app version, yes/no audio capability labels, and buttons that
 * each open a page in a WebViewFragment. Each link handler reads its URL from a string resource
 * and passes it to showWebViewFragment. That method puts the URL under WebViewFragment.PARAM_URL
 * and shows the fragment through FragmentHelper on this fragment's manager. The close icon only
 * dismisses.
 */
package com.bravelio.jams.views.fragments.dialogs

import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.view.View

import com.bravelio.jams.R
import com.bravelio.jams.utils.FragmentHelper
import com.bravelio.jams.views.fragments.BaseDialogFragment
import com.bravelio.jams.views.fragments.WebViewFragment

import kotlinx.android.synthetic.main.dialog_settings.view.*

class SettingsDialogFragment : BaseDialogFragment() {

    override fun getLayoutId(): Int {
        return R.layout.dialog_settings
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().termOfServiceButton.setOnClickListener { showTermsOfService() }
        requireView().privacyPolicyButton.setOnClickListener { showPrivacyPolicy() }
        requireView().gettingStartedButton.setOnClickListener { showGettingStarted() }
        requireView().supportButton.setOnClickListener { showSupportFaq() }
        requireView().closeImageView.setOnClickListener { dismiss() }

        // Shown as a fixed literal, not read from the installed package info.
        requireView().appVersionTextView.text = "1.2.1"

        val packageManager = context?.packageManager
        // Without a context both capability labels keep whatever the layout defines.
        if (packageManager != null) {
            val isLowLatencyAudioSupport = packageManager.hasSystemFeature(PackageManager.FEATURE_AUDIO_LOW_LATENCY)
            // FEATURE_AUDIO_PRO exists only from API 23, so the short-circuit skips the lookup on
            // older devices, which then show "no".
            val isProAudioSupport = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && packageManager.hasSystemFeature(PackageManager.FEATURE_AUDIO_PRO)

            requireView().lowLatencyTextView.text = if (isLowLatencyAudioSupport) "yes" else "no"
            requireView().proLatencyTextView.text = if (isProAudioSupport) "yes" else "no"
        }
    }


    private fun showTermsOfService() {
        val url = getString(R.string.terms_of_service_url)
        showWebViewFragment(url)
    }

    private fun showPrivacyPolicy() {
        val url = getString(R.string.privacy_policy_url)
        showWebViewFragment(url)
    }

    private fun showGettingStarted() {
        val url = getString(R.string.getting_started_url)
        showWebViewFragment(url)
    }

    private fun showSupportFaq() {
        val url = getString(R.string.support_url)
        showWebViewFragment(url)
    }

    private fun showWebViewFragment(url: String) {
        val args = Bundle()
        args.putString(WebViewFragment.PARAM_URL, url)

        val fragment = WebViewFragment()
        fragment.arguments = args

        // When the fragment is detached the manager is null and no page is shown.
        fragmentManager?.also {
            FragmentHelper.showDialogFragment(it, fragment)
        }
    }
}
