/*
 * Holds a tab's name, its selected and showDialog flags, and an optional container view.
 */
package com.bravelio.jams.models

import android.view.ViewGroup

class Tab(var name: String,
          var selected: Boolean,
          var showDialog: Boolean,
          var containerButton: ViewGroup?) {
    /**
     * Creates a tab with both flags false.
     */
    constructor(name: String, containerButton: ViewGroup?) : this(name, false, false, containerButton)
}
