/*
 * One downloadable firmware file, given by its url, which may be null.
 */
package com.bravelio.jams.service.response

class FirmwareVersionAsset {
    var url: String? = null
}
