/*
 * Holds an optional index and confidence pair, both null until assigned.
 */
package com.bravelio.jams.models

class ColorIdentificationReportItem {
    var index: Short? = null
    var confidence: Short? = null
}
