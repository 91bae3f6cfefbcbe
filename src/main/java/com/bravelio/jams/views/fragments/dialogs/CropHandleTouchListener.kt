/*
 * Wraps a lambda as a View.OnTouchListener and returns its result, which decides whether the touch
 * is consumed.
 */
package com.bravelio.jams.views.fragments.dialogs

import android.view.MotionEvent
import android.view.View

internal class CropHandleTouchListener(private val function: (View, MotionEvent) -> Boolean):View.OnTouchListener {
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        return function(v, event)
    }
}
