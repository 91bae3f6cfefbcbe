/*
 * One mutable colour entry with RGB channels, an index and an enabled flag.
 */
package com.bravelio.jams.models

class RingColor {
    var red: Short = 0
    var blue: Short = 0
    var green: Short = 0
    var index: Short = 0
    var isEnabled = true
}
