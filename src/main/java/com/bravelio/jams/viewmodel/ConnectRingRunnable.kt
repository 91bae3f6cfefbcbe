/*
 * Holds one deferred call that passes the stored name to readyToy on the shared ToyBox instance.
 */
package com.bravelio.jams.viewmodel

import com.bravelio.android.convenience.ToyBox

internal class ConnectRingRunnable(private val name: String) : Runnable {
    override fun run() {
        ToyBox.getToyBox().readyToy(name)
    }
}
