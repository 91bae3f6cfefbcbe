// Stand-in for Anko Commons (org.jetbrains.anko, not served here): resource setters on views.
package org.jetbrains.anko

import android.widget.ImageView
import android.widget.TextView

var ImageView.imageResource: Int
    get() = throw UnsupportedOperationException("imageResource has no getter")
    set(value) = setImageResource(value)

fun TextView.setTextResource(id: Int) = setText(id)
