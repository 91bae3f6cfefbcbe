/*
 * A named firmware variant and the assets that belong to it.
 */
package com.bravelio.jams.service.response

import java.util.ArrayList

class FirmwareVersionVariant {
    var name: String? = null
    var assets: ArrayList<FirmwareVersionAsset>? = null
}
