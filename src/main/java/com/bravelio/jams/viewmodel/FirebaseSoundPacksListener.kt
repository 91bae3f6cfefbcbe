/*
 * Turns a database snapshot of sound packs into a list sorted by name and publishes it to the view
 * model's LiveData. Parsing runs on a background thread through doAsync, so every value is sent
 * with postValue. A cancelled read clears the loading flag and posts the error message.
 */
package com.bravelio.jams.viewmodel

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.GenericTypeIndicator
import com.google.firebase.database.ValueEventListener
import com.bravelio.jams.models.SoundPack
import org.jetbrains.anko.doAsync

class FirebaseSoundPacksListener(private val viewModel: SoundPacksViewModel) : ValueEventListener {

    override fun onDataChange(dataSnapshot: DataSnapshot) {

        doAsync {
            // The anonymous GenericTypeIndicator subclass keeps the map's generic types at
            // runtime, so the snapshot can be read as a map of packs.
            val soundPacks = dataSnapshot.getValue<HashMap<String, SoundPack>>(object : GenericTypeIndicator<HashMap<String, SoundPack>>() {})
            val packList = ArrayList<SoundPack>()
            if (soundPacks != null) {
                for ((index, pack) in soundPacks.values.withIndex()) {
                    viewModel.loadDownloadState(pack)
                    // IDs follow map iteration order and are set before sorting, so three packs
                    // get 0, 1 and 2 whatever their names.
                    pack.autoSoundPackID = index
                    packList.add(pack)
                }
                packList.sortBy {
                    it.name
                }

                viewModel.soundPacks.postValue(packList)
            }
            // Runs even for an empty snapshot, when no list is posted.
            viewModel.loading.postValue(false)
            viewModel.errorMessage.postValue(null)
        }

    }

    override fun onCancelled(error: DatabaseError) {
        viewModel.loading.postValue(false)
        viewModel.errorMessage.postValue(error.message)
    }
}
