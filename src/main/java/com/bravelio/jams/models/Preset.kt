/*
 * Holds a preset's optional name, id and list of sound ID strings.
 */
package com.bravelio.jams.models

import java.util.ArrayList

class Preset {
    var name : String? = null
    var id : String? = null
    var soundIDs : ArrayList<String>? = null
}
