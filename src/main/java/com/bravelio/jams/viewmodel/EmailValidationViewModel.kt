/*
 * Posts an e-mail sign-up to the registration service with Retrofit and reports the outcome
 * through LiveData: the saved address lands in email, any failure message in error.
 */
package com.bravelio.jams.viewmodel

import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel
import com.bravelio.jams.models.EmailSignUp
import com.bravelio.jams.service.EmailRegistrationService
import com.bravelio.jams.service.response.SavedEmailResponse
import com.bravelio.jams.utils.Constants
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/** Signs the user's e-mail up; [email] is set once it is saved **/
class EmailValidationViewModel : ViewModel() {
    var email = MutableLiveData<String?>()
    var error = MutableLiveData<String>()
    var age = MutableLiveData<Int>()

    fun register(email: String) {
        // A new Retrofit client is built on every call.
        val retrofit = Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(Constants.SAVE_USER_EMAIL_URL)
                .build()
        // An unset age counts as 0, so the flag is true only when an age of 13 or more was set
        // before registering.
        val signUp = EmailSignUp(email, arrayOf("com.bravelio.jams"), (age.value ?: 0) >= 13)
        val call = retrofit.create(EmailRegistrationService::class.java).postUserEmail(signUp)
        call.enqueue(object : Callback<SavedEmailResponse> {
            override fun onFailure(call: Call<SavedEmailResponse>, t: Throwable) {
                error.postValue(t.localizedMessage)
            }

            override fun onResponse(call: Call<SavedEmailResponse>, response: Response<SavedEmailResponse>) {
                // Non-2xx responses count as failures and report the HTTP reason phrase; postValue
                // lets the callbacks update the values from any thread.
                if (response.isSuccessful) {
                    this@EmailValidationViewModel.email.postValue(email)
                } else {
                    error.postValue(response.message())
                }
            }
        })
    }
}
