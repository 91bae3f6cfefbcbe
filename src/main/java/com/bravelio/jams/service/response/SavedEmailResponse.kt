/*
 * Reply to an email signup, carrying an sid and a message, both nullable.
 */
package com.bravelio.jams.service.response

import com.google.gson.annotations.SerializedName

class SavedEmailResponse {

    @SerializedName("sid")
    var sid: String? = null
    @SerializedName("message")
    var message: String? = null

}
