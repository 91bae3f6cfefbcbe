package com.bravelio.jams.models

import com.google.gson.annotations.SerializedName

/**
 * "events": ["com.bravelio.jams"],
 * "thirteen_or_over": true
 *
 */
class EmailSignUp(@SerializedName("email") val email: String,
                  @SerializedName("events") val events: Array<String>,
                  @SerializedName("thirteen_or_over") val isOverThirteen: Boolean
)
