package com.bravelio.android.convenience;

import com.bravelio.android.convenience.enums.ToyType;

/**
 * Contract every toy fulfils. getName is not unique, so key toys by getIdentifier. The deliver
 * methods are the inbound path. Toy routes API responses and failures by the (deviceId, commandId)
 * pair to at most one handler per pair. Anything without a handler is dropped. init should run
 * before use and destroy after it, and Toy's destroy clears the registered command handlers.
 */
public interface HasToy
{
    /**
     * Get the type of this toy
     *
     * @return Type of the object
     */
    ToyType getToyType();

    /**
     * Returns a human readable name for this toy.
     * Note that this is not a *unique identifier*. Use
     * getIdentifier to get an identifier that uniquely
     * identifies the object.
     *
     * @return Human readable name of this toy
     */
    String getName();

    /**
     * Get the current signal strength of this toy
     *
     * @return Strength of this toy in dbm.
     */
    int getRssi();

    /**
     * Get the address of this object.
     *
     * @return Machine identifier of object (for example, BLE Address, MACc address, etc)
     */
    String getIdentifier();

    /**
     * Gets the current state of the toy.
     *
     * @return the native state of the toy
     */
    int getState();


    /**
     * Load any settings, perform scans for additional device support classes, enable data streaming.
     */
    void init();

    /**
     * Destroy any allocated data as well as perform any cleanup
     */
    void destroy();

    /**
     * Handle sistr from JNI layer
     *
     * @param sistr Sistr to handle
     */
    void deliverSistr(Sistr sistr);

    /**
     * Handle receipt of API command response, including payloads.
     *
     * @param deviceId  Device ID associated with command
     * @param commandId Command ID to run on the device
     * @param data      All data received plus request header
     * @param seq       Seq # of request
     */
    void deliverApiCommandResponse(byte deviceId, byte commandId, byte[] data, byte seq);

    /**
     * Handle receipt of API command failure
     *
     * @param deviceId     Device ID associated with command
     * @param commandId    Command ID to run on the device
     * @param responseCode Response received in MRSP
     * @param responseInfo Error string if any received in MRSP
     * @param seq          Seq # of request
     */
    void deliverApiCommandFailure(byte deviceId, byte commandId, byte responseCode, String responseInfo, byte seq);
}
