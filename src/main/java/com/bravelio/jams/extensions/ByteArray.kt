/*
 * Decodes bytes as little-endian 16-bit values; an odd trailing byte is dropped by size / 2.
 */
package com.bravelio.jams.extensions

import java.nio.ByteBuffer
import java.nio.ByteOrder

fun ByteArray.toShortArray(): ShortArray {
	val result = ShortArray(size / 2)
	ByteBuffer.wrap(this).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(result)
	return result
}
