/*
 * Fetches the minimum age for the user's country and publishes it through two LiveData fields.
 * requestAgeGate builds a Retrofit client with a Gson converter and enqueues one request; the
 * callback posts either the gate to ageGate or a message to error, so observers read the outcome
 * from whichever field changes.
 */
package com.bravelio.jams.viewmodel

import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel
import com.bravelio.jams.service.AgeValidationService
import com.bravelio.jams.service.response.AgeValidationResponse
import com.bravelio.jams.utils.Constants
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/** Asks the age-gate service for the minimum age of the user's country **/
class AgeValidationViewModel : ViewModel() {
    var ageGate = MutableLiveData<Int>()
    var error = MutableLiveData<String>()

    /**
     * On the JVM the ageGate property already has a getter named getAgeGate, so this method is
     * renamed to requestAgeGate for Java callers to avoid a clash.
     */
    @JvmName("requestAgeGate")
    fun getAgeGate() {
        val retrofit = Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(Constants.AGE_VALIDATION_URL)
                .build()
        val call = retrofit.create(AgeValidationService::class.java).getAgeVerification()
        call.enqueue(object : Callback<AgeValidationResponse> {
            override fun onFailure(call: Call<AgeValidationResponse>, t: Throwable) {
                error.postValue(t.localizedMessage)
            }

            override fun onResponse(call: Call<AgeValidationResponse>, response: Response<AgeValidationResponse>) {
                val gate = response.body()?.ageGate
                // A successful reply with an empty body or no ageGate value is reported as an
                // error carrying the HTTP status message.
                if (response.isSuccessful && gate != null) {
                    ageGate.postValue(gate)
                } else {
                    error.postValue(response.message())
                }
            }
        })
    }
}
