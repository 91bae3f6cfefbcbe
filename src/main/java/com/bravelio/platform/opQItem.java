/*
 * Describes one queued operation by type code (write, read or set option), target UUID, byte data
 * and option value.
 */
package com.bravelio.platform;

class opQItem {
    public static final int OPQITEMTYPE_WRITECHARACTERISTIC = 1;
    public static final int OPQITEMTYPE_READCHARACTERISTIC = 2;
    public static final int OPQITEMTYPE_SETCHARACTERISTICOPTION = 3;
    String uuid;
    int opQItemType;
    byte[] byteData;
    int opt;
}
