/*
 * Holds the age-gate number and the country, both null if the reply omits them.
 */
package com.bravelio.jams.service.response

import com.google.gson.annotations.SerializedName

class AgeValidationResponse {
    @SerializedName("AgeGate")
    var ageGate: Int? = null
    @SerializedName("Country")
    var country: String? = null
}
