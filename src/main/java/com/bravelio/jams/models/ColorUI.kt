/*
 * Holds one mutable red, green and blue triple as shorts.
 */
package com.bravelio.jams.models

class ColorUI(var red: Short, var green: Short, var blue: Short) {
}
