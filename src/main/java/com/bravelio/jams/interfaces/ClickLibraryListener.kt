/*
 * Callbacks for tapping a sound pack or removing one from a view.
 */
package com.bravelio.jams.interfaces

import android.view.View
import com.bravelio.jams.models.SoundPack

interface ClickLibraryListener {
    fun onClickPack(pack: SoundPack)

    fun onRemovePack(view: View, pack: SoundPack)
}
