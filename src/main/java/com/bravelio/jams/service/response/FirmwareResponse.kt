/*
 * Holds the list of firmware version strings, read from the JSON key versions.
 */
package com.bravelio.jams.service.response

import java.util.ArrayList

class FirmwareResponse {
    var versions: ArrayList<String?>? = null
}
