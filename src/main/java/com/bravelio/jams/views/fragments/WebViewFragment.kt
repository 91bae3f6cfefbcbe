/*
 * Dialog that loads a URL from its arguments into a WebView, hides the progress bar once loading
 * passes 90 percent, and closes when the close icon is tapped.
 */
package com.bravelio.jams.views.fragments

import android.os.Bundle
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.ProgressBar
import com.bravelio.jams.R

class WebViewFragment : BaseDialogFragment() {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // With no PARAM_URL argument nothing is loaded, but the clients and the close button below
        // are still attached.
        arguments?.getString(PARAM_URL)?.let {
            val webView = requireView().findViewById<WebView>(R.id.webView)
            webView.loadUrl(it)
            webView.settings.javaScriptEnabled = true
        }

        requireView().findViewById<WebView>(R.id.webView).webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
                // Progress runs from 0 to 100, so the bar disappears at 91 or more, slightly
                // before the page reports completion.
                if (newProgress > 90) {
                    requireView().findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.GONE
                }
            }
        }

        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // an external browser.
        requireView().findViewById<WebView>(R.id.webView).webViewClient = WebViewClient()

        requireView().findViewById<ImageView>(R.id.closeImageView).setOnClickListener {
            this.dismiss()
        }
    }

    override fun getLayoutId() = R.layout.fragment_web_view

    companion object {
        /**
         * Argument key under which callers pass the page address.
         */
        const val PARAM_URL = "url"
    }
}
