/*
 * Checks the byte conversions of PrivateUtilities: single bytes widen as unsigned values,
 * multi-byte integers and floats are read big-endian, and a value narrowed to one byte survives a
 * round trip through a byte list.
 */
package com.bravelio.android.convenience;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

/** The byte rules every API command is built and read with. */
public class PrivateUtilitiesTest {
    @Test
    public void singleBytesAreReadUnsigned() {
        assertEquals(255, PrivateUtilities.toShort(new byte[]{(byte) 0xFF}));
        assertEquals(128, PrivateUtilities.toShort(new byte[]{(byte) 0x80}));
        // 0xFF then 0xFE must give 0xFFFE, 65534, with no sign carried over from the high byte.
        assertEquals(0xFFFE, PrivateUtilities.toInt(new byte[]{(byte) 0xFF, (byte) 0xFE}));
    }

    @Test
    public void multiByteFieldsAreBigEndian() {
        assertEquals(0x0102, PrivateUtilities.toInt(new byte[]{1, 2}));
        assertEquals(1.5f, PrivateUtilities.toFloat(new byte[]{0x3F, (byte) 0xC0, 0, 0}), 0f);
    }

    @Test
    public void requestsCarryOneBytePerValue() {
        byte value = PrivateUtilities.convertShortToByte((short) 230);
        byte[] payload = PrivateUtilities.unwrapByteList(PrivateUtilities.toByteList(value));
        assertArrayEquals(new byte[]{(byte) 230}, payload);
    }
}
