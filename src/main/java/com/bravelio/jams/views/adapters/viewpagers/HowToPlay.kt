/*
 * Pairs a nullable help text with a nullable drawable; both stay mutable.
 */
package com.bravelio.jams.views.adapters.viewpagers

import android.graphics.drawable.Drawable

class HowToPlay(var helpText: String?, var helpImage: Drawable?) {}
