/*
 * Holds a user's id and email, both null until they are set.
 */
package com.bravelio.jams.models

class User {
    var userId: String? = null
    var email: String? = null
}
