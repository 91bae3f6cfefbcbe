/*
 * Holds optional text for each language code, with one nullable string per language. Languages
 * that are never set stay null.
 */
package com.bravelio.jams.models

class Localization {

    var en : String? = null
    var es : String? = null
    var fr : String? = null
    var ja : String? = null
    var de : String? = null
    var ko : String? = null
    var it : String? = null
    var ptBR : String? = null
    var zhCN : String? = null
    var zhTW : String? = null

}
