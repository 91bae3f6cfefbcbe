package com.bravelio.jams.extensions

/**
 * The shift is arithmetic on the Int value, so negative numbers keep their sign before being
 * truncated back to Short.
 */
infix fun Short.shr(bitCount: Int): Short {
	return toInt().shr(bitCount).toShort()
}
