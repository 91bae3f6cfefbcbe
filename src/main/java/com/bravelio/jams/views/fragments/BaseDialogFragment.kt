/*
 * Sets a no-title style with the app's DialogTheme in onCreate, before the dialog is built, and
 * inflates the layout a subclass names through getLayoutId as the dialog's content.
 */
package com.bravelio.jams.views.fragments

import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.bravelio.jams.R

/** A full-screen dialog showing [getLayoutId] **/
abstract class BaseDialogFragment : DialogFragment() {

    abstract fun getLayoutId(): Int

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.DialogTheme)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(getLayoutId(), container, false)
    }
}
