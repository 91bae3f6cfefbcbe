/*
 * Reloads the download state for copies of the current store and custom pack lists, then
 * republishes them. The work runs in an Anko async context. Packs are updated in place through
 * loadDownloadState, and a missing list is posted back as an empty one.
 */
package com.bravelio.jams.viewmodel

import com.bravelio.jams.models.SoundPack
import org.jetbrains.anko.AnkoAsyncContext
import org.jetbrains.anko.uiThread

internal class RefreshDownloadStatesTask(private val viewModel: SoundPacksViewModel) : (AnkoAsyncContext<SoundPacksViewModel>) -> Unit {

    override fun invoke(context: AnkoAsyncContext<SoundPacksViewModel>) {
        val soundPacks = ArrayList<SoundPack>()
        val packs = viewModel.soundPacks.value
        if (packs != null) {
            soundPacks.addAll(packs)
        }
        // The copy holds the same pack objects, so the state is written onto the instances that
        // observers already hold.
        soundPacks.forEach {
            viewModel.loadDownloadState(it)
        }

        val customPacks = ArrayList<SoundPack>()
        val cPacks = viewModel.customSoundPacks.value
        if (cPacks != null) {
            customPacks.addAll(cPacks)
        }
        customPacks.forEach {
            viewModel.loadDownloadState(it)
        }

        context.uiThread {
            viewModel.customSoundPacks.postValue(customPacks)
            viewModel.soundPacks.postValue(soundPacks)
        }
    }
}
