package com.bravelio.android.convenience;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Logging and the byte rules of the API commands: requests carry one byte per value,
 * multi-byte fields are big-endian and single bytes are read unsigned.
 */
public class PrivateUtilities {
    private String _logPrefix = null;
    private static boolean _enabled = false;

    public void setLogPrefix(String prefix) {
        _logPrefix = prefix;
    }

    public void log(String message) {
        if(! _enabled) return;
        Log.d(_logPrefix, message);
    }

    public void error(String message) {
        if(! _enabled) return;
        Log.e(_logPrefix, message);
    }

    public void enableLogging(boolean enabled) {
        _enabled = enabled;
    }

    /** Unsigned value of a big-endian field of up to two bytes. */
    public static short toShort(byte[] data) {
        return (short) toInt(data);
    }

    /** Unsigned value of a big-endian field. */
    public static int toInt(byte[] data) {
        int value = 0;
        for (byte b : data) {
            value = (value << 8) | (b & 0xFF);
        }
        return value;
    }

    /** IEEE 754 single from four big-endian bytes. */
    public static float toFloat(byte[] data) {
        return Float.intBitsToFloat(toInt(data));
    }

    public static byte convertShortToByte(short value) {
        return (byte) value;
    }

    public static List<Byte> toByteList(byte value) {
        List<Byte> list = new ArrayList<>();
        list.add(value);
        return list;
    }

    public static byte[] unwrapByteList(List<Byte> list) {
        byte[] bytes = new byte[list.size()];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = list.get(i);
        }
        return bytes;
    }
}
