/*
 * Inflates the layout a subclass names through getLayoutId, unattached to the container, then
 * calls initViews from onViewCreated, so inside initViews requireView already returns that layout.
 */
package com.bravelio.jams.views.fragments

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

/** A fragment showing [getLayoutId], set up by [initViews] once its view exists **/
abstract class BaseFragment : Fragment() {

    abstract fun getLayoutId(): Int

    abstract fun initViews()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(getLayoutId(), container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()
    }
}
