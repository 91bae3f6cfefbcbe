/*
 * Wraps support-library FragmentManager transactions for two cases: swapping a fragment into a
 * container with a fade, and showing a BaseDialogFragment.
 */
package com.bravelio.jams.utils

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager

import com.bravelio.jams.views.fragments.BaseDialogFragment

class FragmentHelper {
    companion object {
        fun showFragment(fm: FragmentManager, fragment: Fragment, intoLayout: Int) {
            val transaction = fm.beginTransaction()
            transaction.setCustomAnimations(
                android.R.anim.fade_in,
                android.R.anim.fade_out
            )
            // replace removes whatever fragment currently sits in intoLayout before adding the new
            // one.
            transaction.replace(intoLayout, fragment)
            // Allowing state loss lets this commit run after the activity has saved its state, but
            // the change may then be missing after a restore.
            transaction.commitAllowingStateLoss()
        }

        /**
         *
         * Similar to [showFragment] but shows the given [BaseDialogFragment]
         */
        fun showDialogFragment(
            fm: FragmentManager,
            dialogFragment: BaseDialogFragment
        ) {
            val transaction = fm.beginTransaction()
            // show adds the dialog to this transaction and commits it; every dialog shown here
            // uses the same "dialog" tag.
            dialogFragment.show(transaction, "dialog")
        }
    }
}
