/*
 * GONE hides a view and frees its layout space, while VISIBLE shows it again.
 */
package com.bravelio.jams.extensions

import android.view.View

fun View.gone() {
	this.visibility = View.GONE
}

fun View.visible() {
	this.visibility = View.VISIBLE
}
