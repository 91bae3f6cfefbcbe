/*
 * Retrofit endpoint that fetches an age-gate value and a country; the absolute URL overrides any
 * base URL.
 */
package com.bravelio.jams.service

import com.bravelio.jams.service.response.AgeValidationResponse

import retrofit2.Call
import retrofit2.http.GET

interface AgeValidationService {
        @GET("https://agecheck.toyco.example/")
        fun getAgeVerification(): Call<AgeValidationResponse>
}
