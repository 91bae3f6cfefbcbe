/*
 * Retrofit endpoint that posts an EmailSignUp as the request body and parses the reply into a
 * SavedEmailResponse.
 */
package com.bravelio.jams.service

import com.bravelio.jams.models.EmailSignUp
import com.bravelio.jams.service.response.SavedEmailResponse

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

interface EmailRegistrationService {
    @POST("https://api.toyco.example/v2/signups/signup/")
    fun postUserEmail(@Body emailSignUp: EmailSignUp): Call<SavedEmailResponse>
}
