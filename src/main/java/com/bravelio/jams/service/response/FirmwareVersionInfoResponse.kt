/*
 * Details of one firmware version; its fields are internal, so only this module can read them.
 */
package com.bravelio.jams.service.response

import java.util.ArrayList

class FirmwareVersionInfoResponse {
    internal var version: String? = null
    internal var variants: ArrayList<FirmwareVersionVariant>? = null
}
