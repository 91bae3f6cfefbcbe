/*
 * Adds connect and settings clicks to the navigation bar callbacks.
 */
package com.bravelio.jams.interfaces

interface MainActivityListener : NavigationBarListener {
    fun onConnectClicked()

    fun onSettingsClicked()
}
