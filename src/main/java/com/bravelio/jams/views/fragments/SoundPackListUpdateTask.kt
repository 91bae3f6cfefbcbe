/*
 * Builds a fresh list of sound packs and hands it to the fragment's list adapter on the UI thread;
 * its signature matches the block Anko's async helpers take, so the copying can run off the main
 * thread.
 */
package com.bravelio.jams.views.fragments

import com.bravelio.jams.models.SoundPack
import org.jetbrains.anko.AnkoAsyncContext
import org.jetbrains.anko.uiThread

class SoundPackListUpdateTask internal constructor(private val fragment: LibraryPageFragment, private val soundPacks: ArrayList<SoundPack>?) : (AnkoAsyncContext<LibraryPageFragment>) -> Unit {

    override fun invoke(asyncContext: AnkoAsyncContext<LibraryPageFragment>) {
        val newList = ArrayList<SoundPack>()
        // A new SoundPack is made from each entry; a null source list submits an empty list.
        soundPacks?.forEach { soundPack -> newList.add(SoundPack(soundPack)) }
        asyncContext.uiThread {
            // If the adapter is null, the new list is dropped.
            fragment.adapter?.submitList(newList)
        }
    }
}
