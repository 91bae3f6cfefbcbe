/*
 * Divider-row holder: render writes a String item into the title view and ignores the position.
 */
package com.bravelio.jams.views.adapters.holders

import android.view.View
import android.widget.TextView
import com.bravelio.jams.R
import com.bravelio.jams.interfaces.MainActivityListener
import com.bravelio.jams.views.fragments.BaseDialogFragment

class DivisorSampleViewHolder(itemView: View?, var mainActivityListener: MainActivityListener, var dialogFragment: BaseDialogFragment) : BaseViewHolder(itemView) {

    override fun render(any: Any, position: Int) {

        // Items of any other type leave the title untouched, so a recycled holder keeps the
        // previous row's text.
        if(any is String) {
            itemView.findViewById<TextView>(R.id.titleTextView).text = any
        }

    }

}
