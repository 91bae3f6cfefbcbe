/*
 * Holds session LiveData for the current user, anonymity and error text, and can record in
 * Firebase Realtime Database that a user met the age gate.
 */
package com.bravelio.jams.viewmodel

import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.database.FirebaseDatabase
import com.bravelio.jams.models.User

class SessionViewModel : ViewModel() {
    var currentUser: MutableLiveData<User> = MutableLiveData()
    var isAnonymous: MutableLiveData<Boolean> = MutableLiveData()
    var error: MutableLiveData<String> = MutableLiveData()

    private fun storeAgeValidation(user: FirebaseUser) {
        val ref = FirebaseDatabase.getInstance().getReference("users/" + user.uid)
        val initialData = HashMap<String, Any>()
        initialData["age_gate_met"] = true
        // setValue replaces the whole users/<uid> node with this one-entry map, which removes any
        // other children stored there.
        ref.setValue(initialData)
    }
}
