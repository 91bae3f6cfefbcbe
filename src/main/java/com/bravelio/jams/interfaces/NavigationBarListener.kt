/*
 * Callbacks for choosing a tab or cancelling a pending tab change.
 */
package com.bravelio.jams.interfaces

import com.bravelio.jams.models.Tab

interface NavigationBarListener {
    fun onClickNavigationItem(tab: Tab)

    fun onCancelPendingTab()
}
